// Stand-in for the radio station's website: the episode page and each episode's audio URL as
// Utils reads them, from an episodes file read on each request, a line an episode: id, title,
// duration, date and audio URL (none: no audio), tab-separated.
// Run: java stubs/radio/RadioSite.java PORT FILE
package radio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RadioSite {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }

    public static HttpServer start(int port, Path episodes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = "&" + exchange.getRequestURI().getQuery() + "&";
            String body = "";
            for (String line : Files.readAllLines(episodes)) {
                String[] e = line.split("\t");
                if (path.endsWith("/programnavDetails"))
                    body += "<tr><td><a id=\"" + e[0] + "\">" + e[1] + "</a></td><td><div>" + e[2]
                            + "</div></td><td></td><td><div>" + e[3] + "</div></td></tr>";
                else if (path.endsWith("/GetAudioFind") && e.length > 4 && query.contains("&rid=" + e[0] + "&"))
                    body = "\"filepath\":\"" + e[4] + "\"";
            }
            if (path.endsWith("/programnavDetails"))
                body = "<html><body><table id=\"content\">" + body + "</table></body></html>";
            else if (path.endsWith("/GetAudioFind"))
                body = "{" + body + "}";
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
