package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad server that com.calviza.lib talks to: a small HTTP server on loopback.
 * Ads are the lines of ads.txt in its folder, "title|packageName|mainActivity|apk|img", where apk
 * and img name files of the folder, served under /m/. ad_check answers the first ad,
 * ad_banner_check all of them, in that form with whole URLs. Points are kept per imei from 0; only
 * credit() adds them. Reports to ad_addpackage and ad_offer_download are kept in reports.
 * Start: java -cp target/classes adserver.AdServer PORT FOLDER
 */
public class AdServer {
	private final HttpServer http;
	private final File folder;
	private final String base;
	private final Map<String, Integer> points = new ConcurrentHashMap<>();
	public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static AdServer start(int port, File folder) throws IOException {
		return new AdServer(port, folder);
	}

	private AdServer(int port, File folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/m/";
		http.createContext("/m/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public void credit(String imei, int point) {
		points.merge(imei, point, Integer::sum);
	}

	private void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(3);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
		params.putAll(parse(body));
		String imei = params.get("imei");
		switch (name) {
		case "ad_getPoint.jsp":
			answer(ex, 200, imei == null || imei.isEmpty() ? "f:no imei" : "" + points.getOrDefault(imei, 0));
			break;
		case "ad_payPoint.jsp":
			if (imei == null || imei.isEmpty()) {
				answer(ex, 200, "f:no imei");
				break;
			}
			int left = points.getOrDefault(imei, 0) - Integer.parseInt(params.get("point"));
			if (left >= 0) {
				points.put(imei, left);
			}
			answer(ex, 200, "" + left);
			break;
		case "ad_check.jsp":
			List<String> ads = ads();
			answer(ex, 200, ads.isEmpty() ? "" : ads.get(0));
			break;
		case "ad_banner_check.jsp":
			answer(ex, 200, String.join("\n", ads()));
			break;
		case "ad_list.jsp":
			StringBuilder page = new StringBuilder("<html><body>\n");
			for (String ad : ads()) {
				String[] f = ad.split("\\|");
				page.append("<p><a href=\"javascript:android.clickOnAndroid('").append(f[1]).append("','")
						.append(f[2]).append("','").append(f[3]).append("','").append(f[0]).append("')\">")
						.append(f[0]).append("</a></p>\n");
			}
			answer(ex, 200, page.append("</body></html>").toString());
			break;
		case "ad_addpackage.jsp":
		case "ad_offer_download.jsp":
			reports.add(name + "?" + body);
			answer(ex, 200, "ok");
			break;
		default:
			File file = new File(folder, name);
			if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
				answer(ex, 404, "f:not found");
				break;
			}
			byte[] bytes = Files.readAllBytes(file.toPath());
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	/** The ads of ads.txt, their apk and picture as whole URLs. */
	private List<String> ads() throws IOException {
		List<String> ads = new ArrayList<>();
		File list = new File(folder, "ads.txt");
		if (list.isFile()) {
			for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\\|");
				if (f.length == 5) {
					ads.add(f[0] + "|" + f[1] + "|" + f[2] + "|" + base + f[3] + "|" + base + f[4]);
				}
			}
		}
		return ads;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void answer(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
