/*
 * Stand-in for the maker's chat server (test scope, stubs/server). One Jetty server on one port
 * answers every host role the SDK derives from its host setting (e., eapi., esdkh5., es.,
 * esdklogs.): the HTTP API (ApiServlet), the CometD endpoint /mychat/visitor (VisitorEndpoint), the
 * H5 bundle, the log config and the log upload. What it is sent is kept in memory (ChatStore).
 *
 * Start it in a test with ChatServer.start(port) / ChatServer.stop(), or from a shell with
 * main([port]). Its settings come from stubs/server/server.properties (another file through
 * -Dechat.server.config) and each key can be overridden by the system property echat.server.<key>.
 */
package com.landaria.echatsdk.stubs.server;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.server.CometDServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.MultipartConfigElement;

public final class ChatServer {

    /** The server's settings: the properties file, each key overridable by echat.server.<key>. */
    static final class Settings {
        private final Properties file = new Properties();

        Settings() {
            File f = new File(System.getProperty("echat.server.config", "stubs/server/server.properties"));
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    file.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
        }

        String get(String key) {
            return System.getProperty("echat.server." + key, file.getProperty(key, ""));
        }

        long num(String key) {
            String value = get(key).trim();
            return value.isEmpty() ? 0L : Long.parseLong(value);
        }

        long companyId() {
            return num("companyId");
        }

        /** The app is known only by the configured id and secret; anything else is refused. */
        boolean accepts(String appId, String appSecret) {
            return ChatStore.notEmpty(appId) && appId.equals(get("appId"))
                    && ChatStore.notEmpty(appSecret) && appSecret.equals(get("appSecret"));
        }
    }

    private static Server jetty;
    private static ChatStore store;
    private static VisitorEndpoint endpoint;

    private ChatServer() {
    }

    /** Starts the server on the port (0 picks a free one) and returns the port it listens on. */
    public static synchronized int start(int port) throws Exception {
        if (jetty != null) {
            throw new IllegalStateException("already started on port " + port());
        }
        Settings settings = new Settings();
        if (settings.get("appId").isEmpty() || settings.get("appSecret").isEmpty() || settings.companyId() <= 0) {
            throw new IllegalStateException("appId, appSecret and companyId must be set (server.properties or -Dechat.server.*)");
        }
        store = new ChatStore(settings.get("encodingKey"));
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/");

        ServletHolder cometd = new ServletHolder(CometDServlet.class);
        // The SDK re-handshakes when a /meta/connect reply takes 10 s, so polls are held shorter.
        cometd.setInitParameter("timeout", String.valueOf(Math.max(1000, settings.num("cometd.timeout"))));
        cometd.setInitOrder(1);
        context.addServlet(cometd, "/mychat/visitor/*");

        ApiServlet api = new ApiServlet(settings, store, h5Zip(settings));
        ServletHolder apiHolder = new ServletHolder(api);
        apiHolder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(apiHolder, "/");
        // The map search that the AMap stand-in asks (at the SDK's host, or where amap.search.url points).
        context.addServlet(new ServletHolder(new PoiServlet(settings)), "/v3/place/around");

        server.setHandler(context);
        server.start();
        BayeuxServer bayeux = (BayeuxServer) context.getServletContext().getAttribute(BayeuxServer.ATTRIBUTE);
        endpoint = new VisitorEndpoint(bayeux, settings, store);
        api.endpoint = endpoint;
        jetty = server;
        return port();
    }

    public static synchronized void stop() throws Exception {
        if (jetty != null) {
            endpoint.close();
            jetty.stop();
            jetty = null;
        }
    }

    public static synchronized int port() {
        return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    /** What the running server has been sent. */
    public static synchronized ChatStore store() {
        return store;
    }

    /** The H5 bundle: the plainest chat page, at sdk-static/{sdkHtmlUrl}, built at start. */
    static byte[] h5Zip(Settings settings) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Chat</title></head>\n"
                + "<body><div id=\"chat\">Chat " + settings.get("h5.version") + "</div></body></html>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("sdk-static/" + settings.get("sdkHtmlUrl")));
            zip.write(page.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Command line: [port]; without it the port setting is used. Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : (int) new Settings().num("port");
        int actual = start(port);
        System.out.println("EChat server stand-in listening on port " + actual
                + "; point the SDK host at http://e.<domain>:" + actual
                + " with e., eapi., esdkh5., es. and esdklogs.<domain> mapped to this machine");
        jetty.join();
    }
}
