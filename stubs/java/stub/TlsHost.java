// The HTTPS side of the stand-in servers for upgrade.example (YY engine upgrades) and msp.alipay.com
// (the Alipay service update): one server on 127.0.0.1:443 with the certificate that the build makes
// (target/stub-tls.p12). The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts it
// through -Djavax.net.ssl.trustStore=target/stub-trust.p12 (see pom.xml).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TlsHost {
    private static HttpsServer server;

    /** Starts the server once per JVM and adds the handler for the path. */
    public static synchronized void serve(String path, HttpHandler handler) throws Exception {
        if (server == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("target/stub-tls.p12")) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.start();
        }
        remove(path);
        server.createContext(path, handler);
    }

    public static synchronized void remove(String path) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException e) {
            // not served
        }
    }

    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
