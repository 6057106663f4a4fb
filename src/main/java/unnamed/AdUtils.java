package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Disk cache of the in-house ads' images, one file per URL. */
public final class AdUtils {

    public static File getCacheFile(Context context, String url) {
        return new File(new File(context.getCacheDir(), "mad-images"), FormatUtil.md5(String.valueOf(url)));
    }

    /** True when the image of url is cached, fetching it first if needed. */
    public static boolean cacheFile(Context context, String url) {
        File file = getCacheFile(context, url);
        if (file.exists()) return true;
        if (url == null || !url.startsWith("http")) return false;
        // One part file per thread: two downloads of one url at once must not write or rename each other's.
        File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return part.renameTo(file);
        } catch (IOException e) {
            part.delete();
            return false;
        }
    }

    public static boolean isImageAvailable(Context context, String url) {
        return url != null && url.length() > 0 && getCacheFile(context, url).exists();
    }
}
