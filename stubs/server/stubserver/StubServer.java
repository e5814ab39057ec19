// Stands in for the app's backend servers (every host in src/main/java), answering on 127.0.0.1:80 and :443.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app side reaches this server with these JVM system properties (paths relative to the project
 * root, which is the working directory of Maven and of the start command):
 * <pre>
 *   -Djdk.net.hosts.file=stubs/hosts
 *   -Djavax.net.ssl.trustStore=stubs/server/stub-truststore.p12
 *   -Djavax.net.ssl.trustStorePassword=changeit
 *   -Djavax.net.ssl.trustStoreType=PKCS12
 * </pre>
 * Optional: -Dstubserver.data=&lt;dir&gt; (default stubs/server/data), -Dstubserver.keystore=&lt;file&gt;
 * (default stubs/server/stub-keystore.p12, password changeit).
 * Binding ports 80 and 443 needs root. Standalone: java -cp &lt;classes&gt;:gson.jar stubserver.StubServer
 */
public final class StubServer {

    private static State state;
    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    /**
     * Starts the server once per class loader; later calls do nothing. A second copy of this class
     * (in another Robolectric sandbox class loader) stops the running copy, through the Runnable it
     * left in the system properties, and takes the ports over, so state() always answers.
     */
    public static synchronized void ensureStarted() {
        if (state != null) {
            return;
        }
        Object running = System.getProperties().get("stubserver.stop");
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        try {
            State s = new State(dataDir());
            Registry registry = Registry.standard(s);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", exchange -> dispatch(registry, exchange));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            state = s;
            System.getProperties().put("stubserver.stop", (Runnable) StubServer::stop);
        } catch (Exception e) {
            throw new IllegalStateException("stubserver could not start", e);
        }
    }

    private static synchronized void stop() {
        http.stop(0);
        https.stop(0);
        state = null;
    }

    /** The live state, for tests that want to look at what the server holds (null in a class loader that did not start it). */
    public static State state() {
        ensureStarted();
        return state;
    }

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("stubserver: http://127.0.0.1:80 and https://127.0.0.1:443, data " + dataDir());
    }

    static File dataDir() {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "stubs/server/stub-keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(Registry registry, HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = Req.read(exchange);
            Handler handler = registry.find(req.path);
            reply = handler == null ? Reply.notFound(req.path) : handler.handle(req);
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            reply = Reply.text(500, trace.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
