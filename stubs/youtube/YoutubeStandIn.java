/*
 * Stand-in for the YouTube Data API v3 search and its thumbnail host, which can't be reached here.
 * It serves <base>/youtube/v3/search from catalog.tsv beside it (id, title, description a line) and
 * <base>/vi/<id>/hqdefault.jpg as a plain 480x360 image for catalog ids. Tests and the start run it
 * in-process; alone: java stubs/youtube/YoutubeStandIn.java [port], from the project's root.
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class YoutubeStandIn {

	private final List<String[]> catalog = new ArrayList<String[]>();
	private final HttpServer server;

	/** Starts serving on the loopback port; 0 takes a free one. */
	public YoutubeStandIn(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/youtube/catalog.tsv"))) {
			catalog.add(line.split("\t"));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/youtube/v3/search", this::search);
		server.createContext("/vi/", this::thumbnail);
		server.start();
	}

	/** The base URL: apiUrl is it plus "youtube/v3/", videoThumbUrl plus "vi/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void search(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		List<String[]> matches = new ArrayList<String[]>();
		for (String[] video : catalog) {
			String text = (video[1] + " " + video[2]).toLowerCase();
			boolean all = true;
			// A video matches when its title and description contain every query word as a
			// lowercase substring, and matches keep catalog order. The real API ranks results by
			// relevance and needs a valid key, which this stub ignores.
			for (String word : params.getOrDefault("q", "").toLowerCase().split(" +")) {
				all &= text.contains(word);
			}
			if (all) {
				matches.add(video);
			}
		}
		String token = params.getOrDefault("pageToken", "");
		// The page token here is the decimal start offset of the next page, such as 20, whereas
		// real YouTube tokens are opaque strings.
		int start = token.isEmpty() ? 0 : Integer.parseInt(token);
		// A request without maxResults fails here, while the real API defaults to 5.
		int end = Math.min(matches.size(), start + Integer.parseInt(params.get("maxResults")));
		StringBuilder json = new StringBuilder("{\n");
		if (end < matches.size()) {
			json.append("\"nextPageToken\": \"").append(end).append("\",\n");
		}
		json.append("\"pageInfo\": {\"totalResults\": ").append(matches.size()).append("},\n\"items\": [");
		for (int i = start; i < end; i++) {
			String[] video = matches.get(i);
			json.append(i > start ? ",\n" : "\n").append("{\"id\": {\"videoId\": ")
					.append(quote(video[0])).append("}, \"snippet\": {\"title\": ").append(quote(video[1]))
					.append(", \"description\": ").append(quote(video[2])).append("}}");
		}
		json.append("\n]}\n");
		send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void thumbnail(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		for (String[] video : catalog) {
			if (path.length == 4 && path[2].equals(video[0]) && path[3].equals("hqdefault.jpg")) {
				BufferedImage image = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				g.setColor(new Color(video[0].hashCode() & 0xffffff));
				g.fillRect(0, 0, 480, 360);
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", jpeg);
				send(exchange, 200, "image/jpeg", jpeg.toByteArray());
				return;
			}
		}
		send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		YoutubeStandIn standIn = new YoutubeStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("YouTube stand-in at " + standIn.url());
	}
}
