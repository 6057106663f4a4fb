package unnamed;

/**
 * Base URL of the remote-config API that MainActivity.loadConfig calls. A setting: the system
 * property "app.config.url" points it at a server (the start and the tests point it at a local one).
 */
public final class ApiConfig {
    public static String baseUrl = System.getProperty("app.config.url", "http://localhost:8089");
}
