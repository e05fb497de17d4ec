// Stand-in for the maker's news feed server, which can't be had: it serves one feed file over
// HTTP on this machine, at the port and path that R.string.UrlNews names. The file is read again
// on every request, so a changed feed is served at once.
package newsfeed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class NewsServer
{
	public static final int PORT = 8765;
	public static final String PATH = "/news.xml";

	private final HttpServer server;

	private NewsServer(HttpServer server)
	{
		this.server = server;
	}

	/** Serves feed at http://localhost:port/news.xml until stop(). */
	public static NewsServer start(final File feed, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			byte[] body = Files.readAllBytes(feed.toPath());
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return new NewsServer(server);
	}

	public void stop()
	{
		server.stop(0);
	}

	/** Arguments: the feed file (stubs/news.xml if none) and the port (8765 if none). */
	public static void main(String[] args) throws IOException
	{
		File feed = new File(args.length > 0 ? args[0] : "stubs/news.xml");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
		start(feed, port);
		System.out.println("serving " + feed + " at http://localhost:" + port + PATH);
	}
}
