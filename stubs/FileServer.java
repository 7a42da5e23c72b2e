// Stand-in for the app's file server (http://files.example:88), which can't be had.
// It serves a folder: GET /m/select_sign_<kind>.jsp answers a JSON array with one
// object (id, image_url, thumn_url) per file in <folder>/<kind>/; any other path
// answers that file from the folder, or 404.
// Run: java stubs/FileServer.java PORT FOLDER, then point the app at it with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {

	static final Pattern LIST = Pattern.compile("/m/select_sign_(\\w+)\\.jsp");

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Matcher list = LIST.matcher(path);
				byte[] body = null;
				if (list.matches()) {
					File[] files = new File(folder, list.group(1)).listFiles();
					if (files != null) {
						Arrays.sort(files);
						String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
						StringBuilder json = new StringBuilder("[");
						for (int i = 0; i < files.length; i++) {
							String url = host + list.group(1) + "/" + files[i].getName();
							json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1)
									.append("\",\"image_url\":\"").append(url)
									.append("\",\"thumn_url\":\"").append(url).append("\"}");
						}
						body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
					}
				} else if (new File(folder, path).isFile()) {
					body = Files.readAllBytes(new File(folder, path).toPath());
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					OutputStream out = exchange.getResponseBody();
					out.write(body);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("serving " + args[1] + " on port " + args[0]);
	}
}
