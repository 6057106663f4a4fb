package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the maker's in-house ("MAD") ad-list server and the store pages it links to, which cannot be reached
 * here. A loopback HTTP server: /api/action/?action_id=... answers with the JSON list in a file (the form AdListLoader
 * parses; "{base}" in it becomes this server's address), /img/NAME with a small solid-colour PNG, /store/... with an
 * empty 200 page. Point AdEndpoints.baseUrl and IntentUtil.storeUrl at it (see configure).
 */
public final class MadAdServer {
    public static final File DEFAULT_LIST = new File("stubs/server/mad-ads.json");

    public final HttpServer server;
    public final String baseUrl;
    public volatile File listFile;

    public MadAdServer(File listFile) throws IOException {
        this.listFile = listFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/action/", exchange -> reply(exchange, "application/json",
                new String(Files.readAllBytes(this.listFile.toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/img/", exchange -> reply(exchange, "image/png", png(exchange.getRequestURI().getPath().hashCode() | 0xFF000000)));
        server.createContext("/store/", exchange -> reply(exchange, "text/html", new byte[0]));
        server.start();
    }

    /** Starts a server on the list file and points the in-house network's settings at it. */
    public static MadAdServer configure(File listFile) throws IOException {
        MadAdServer s = new MadAdServer(listFile);
        unnamed.AdEndpoints.baseUrl = s.baseUrl;
        unnamed.IntentUtil.storeUrl = s.baseUrl + "/store/apps/details?id=";
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 16x16 PNG of one colour. */
    private static byte[] png(int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) z.write(new byte[] { (byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) 0xFF });
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
        chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 6, 0, 0, 0 });
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }
}
