package unnamed;

import android.content.Context;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the in-house ad list ({"status":1,"data":[{title, icon, sponsored, body, cover, cta, video, url, packageName,
 * smallCover, isAdaptive}, ...]}) and keeps the last good reply in the cache dir under the given key. The cached
 * copy is used while it is younger than key_request_ttl of "mad-support__preferences"; a failed fetch falls back to it.
 */
public final class AdListLoader {
    public final Context context;
    public final File cacheFile;

    public AdListLoader(Context context, String key) {
        this.context = context;
        cacheFile = new File(context.getCacheDir(), key);
    }

    /** cacheOnly reads the cached copy alone and never the network. */
    public List<NativeMAdDetails> load(String url, boolean cacheOnly) throws IOException {
        long ttl = context.getSharedPreferences("mad-support__preferences", Context.MODE_PRIVATE).getLong("key_request_ttl", 0L);
        boolean fresh = cacheFile.exists() && System.currentTimeMillis() - cacheFile.lastModified() < ttl;
        if (!cacheOnly && !fresh && url != null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String body = read(connection.getInputStream());
                    List<NativeMAdDetails> items = parse(body);
                    if (items != null) {
                        // Written aside and renamed, so a load running at the same time never reads a partial copy.
                        File part = new File(cacheFile.getPath() + "." + Thread.currentThread().getId() + ".part");
                        try (OutputStream out = new FileOutputStream(part)) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                        part.renameTo(cacheFile);
                        return items;
                    }
                }
            } catch (IOException ignored) {
            }
        }
        List<NativeMAdDetails> items = cacheFile.exists() ? parse(read(new FileInputStream(cacheFile))) : null;
        return items != null ? items : new ArrayList<NativeMAdDetails>();
    }

    /** The items of a reply whose status is 1, else null. */
    static List<NativeMAdDetails> parse(String body) {
        try {
            JSONObject reply = new JSONObject(body);
            if (reply.optInt("status") != 1) return null;
            JSONArray data = reply.getJSONArray("data");
            List<NativeMAdDetails> items = new ArrayList<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                items.add(new NativeMAdDetails(o.optString("title"), o.optString("icon"), o.optString("sponsored"), o.optString("body"),
                        o.optString("cover"), o.optString("cta"), o.optString("video"), o.optString("url"), o.optString("packageName"),
                        o.optString("smallCover"), o.optBoolean("isAdaptive")));
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
