/*
 * Stand-in for the program's official site, which can't be reached from here: a small HTTP
 * server that answers every GET with the page file it was given, so that Help > Check for updates
 * online has a page to read. Run it with the JDK alone:
 *
 *   java stubs/OfficialSite.java PORT PAGE
 *
 * and point the program at it through the JVM's proxy settings:
 *
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -jar target/norretro.jar
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OfficialSite {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] page = Files.readAllBytes(Paths.get(args[1]));
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		System.out.println("Serving " + args[1] + " on 127.0.0.1:" + args[0]);
	}
}
