// Stand-in for the question file server http://files.example/, which can't be had here: it serves
// the files of a folder by their URL path over HTTP on 127.0.0.1, and answers 404 for a file that
// isn't there. The app's URLs stay as written; the JVM's http.proxyHost and http.proxyPort point
// them here, and the request's whole URL is served by its path.
package example.files;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer {

    // port 0 takes a free port; the server's getAddress().getPort() tells which
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
