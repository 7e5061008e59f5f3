package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app server the engine talks to (remote apps, remote views, the remote log), on the
 * JDK's HTTP server. It serves one folder on 127.0.0.1:
 * <ul>
 * <li>GET /app/CODE: the api_result document whose result names the app's RFML file, apps/CODE.xml of
 * the folder, by URL, with the code as its id and the appkey of its rfapp element; an unknown code is
 * a 404.</li>
 * <li>POST /log/CODE: the posted document is kept as log/CODE-N.xml in the folder; the answer is OK.</li>
 * <li>GET /any/path: that file of the folder (RFML documents, data, images).</li>
 * </ul>
 * Run: java -cp target/classes appserver.AppServer PORT FOLDER
 */
public class AppServer {
	protected static final Pattern APPKEY = Pattern.compile("<(?:rfapp|app)\\b[^>]*\\bappkey\\s*=\\s*[\"']([^\"']*)[\"']");

	protected final File mFolder;
	protected final HttpServer mServer;
	protected final AtomicInteger mLogCount = new AtomicInteger();

	public AppServer(int port, File folder) throws IOException {
		mFolder = folder.getCanonicalFile();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: AppServer PORT FOLDER");
			System.exit(2);
		}
		AppServer server = new AppServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("serving " + server.mFolder + " on http://127.0.0.1:" + server.getPort() + "/");
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	protected void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/app/") && exchange.getRequestMethod().equals("GET")) {
				answerApp(exchange, path.substring("/app/".length()));
			} else if (path.startsWith("/log/") && exchange.getRequestMethod().equals("POST")) {
				keepLog(exchange, path.substring("/log/".length()));
			} else if (exchange.getRequestMethod().equals("GET")) {
				File file = fileOf(path);
				if (file == null || !file.isFile()) {
					answer(exchange, 404, "not found: " + path);
				} else {
					answer(exchange, 200, Files.readAllBytes(file.toPath()));
				}
			} else {
				answer(exchange, 405, "method not allowed");
			}
		} finally {
			exchange.close();
		}
	}

	protected void answerApp(HttpExchange exchange, String code) throws IOException {
		File app = fileOf("/apps/" + code + ".xml");
		if (code.isEmpty() || app == null || !app.isFile()) {
			answer(exchange, 404, "unknown app code " + code);
			return;
		}
		String rfml = new String(Files.readAllBytes(app.toPath()), StandardCharsets.UTF_8);
		Matcher m = APPKEY.matcher(rfml);
		String appKey = m.find() ? m.group(1) : "";
		String appUrl = "http://127.0.0.1:" + getPort() + "/apps/" + code + ".xml";
		String rfapp = "<rfapp appurl=\"" + escape(appUrl) + "\" id=\"" + escape(code) + "\" appkey=\"" + escape(appKey) + "\"/>";
		answer(exchange, 200, "<?xml version='1.0' encoding='UTF-8'?><api_result><value><result>" + escape(rfapp) + "</result></value></api_result>");
	}

	protected void keepLog(HttpExchange exchange, String code) throws IOException {
		File logFolder = new File(mFolder, "log");
		logFolder.mkdirs();
		String name = code.replaceAll("[^A-Za-z0-9_-]", "_") + "-" + mLogCount.incrementAndGet() + ".xml";
		try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(new File(logFolder, name))) {
			in.transferTo(out);
		}
		answer(exchange, 200, "OK");
	}

	// a file under the folder, or null for a path that leaves it
	protected File fileOf(String path) throws IOException {
		File file = new File(mFolder, path).getCanonicalFile();
		return file.getPath().startsWith(mFolder.getPath() + File.separator) ? file : null;
	}

	protected static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	protected static void answer(HttpExchange exchange, int status, String text) throws IOException {
		answer(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	protected static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
