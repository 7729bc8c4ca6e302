// Stand-in for the product service at MainActivity.URL_SERVICE, an outside server that can't be
// reached from here. An HTTPS server on this machine answers GET <path><code>.json with the record
// kept in stubs/products/<code>.json, or with status 0 for a code it holds none for. The build's
// hosts file (jdk.net.hosts.file) points the URL's host at this machine, and its key store
// (javax.net.ssl.keyStore) holds a certificate for that name, which the app trusts.
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.net.ssl.SSLContext;

public final class ProductService {
    private static HttpsServer server;

    /** Serves the records for the service at this address, once per class loader. */
    public static synchronized void start(String address) throws Exception {
        if (server != null) {
            return;
        }
        URL url = new URL(address);
        String path = url.getPath();
        server = HttpsServer.create(new InetSocketAddress(url.getHost(), url.getDefaultPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext(path, exchange -> {
            String code = exchange.getRequestURI().getPath().substring(path.length()).replace(".json", "");
            Path record = Paths.get("stubs", "products", code + ".json");
            byte[] body = Files.isRegularFile(record) ? Files.readAllBytes(record)
                    : ("{\"code\":\"" + code + "\",\"status\":0,\"status_verbose\":\"product not found\"}")
                            .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
