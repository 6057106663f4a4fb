package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's remote-config server (update notice and cross-promotion), which cannot be reached here.
 * A loopback HTTP server: /api/action/?action_id=1001&... answers with the JSON in a file, of the form
 * unnamed.JsonCache parses: {"status":1,"data":{"update":{...},"promo":{...},"exit_promo":{...}}}.
 * Point ApiConfig.baseUrl at it (see configure); the system property app.config.url sets it too.
 */
public final class ConfigServer {
    public static final File DEFAULT_CONFIG = new File("stubs/server/config.json");

    public final HttpServer server;
    public final String baseUrl;
    public volatile File configFile;

    public ConfigServer(File configFile) throws IOException {
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/action/", exchange -> MadAdServer.reply(exchange, "application/json; charset=utf-8",
                Files.readAllBytes(this.configFile.toPath())));
        server.start();
    }

    /** Starts a server on the config file and points the app's config API at it. */
    public static ConfigServer configure(File configFile) throws IOException {
        ConfigServer s = new ConfigServer(configFile);
        unnamed.ApiConfig.baseUrl = s.baseUrl;
        return s;
    }

    public void stop() {
        server.stop(0);
    }
}
