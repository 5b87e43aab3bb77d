// Stand-in for the remote theme library that the theme manager browses and installs from
// (customviews ManagerBrowseLibraryController.browseUrl, ManagerInstallExternalViewController.installUrl).
// Serves, from the folder this file is in:
//   GET /library.xml      the library listing (library.xml)
//   GET /install/<name>   the theme folder <name>/ as a zip archive with <name>/ as its only top-level directory
// Run from the project folder: java stubs/theme-library/ThemeLibraryServer.java [port [folder]]
// (default port 18089, as in WEB-INF/views-servlet.xml; default folder stubs/theme-library)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ThemeLibraryServer {

	public static void main(String[] args) throws IOException {
		final File dir = new File(args.length > 1 ? args[1] : "stubs/theme-library");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/library.xml", ex -> send(ex, "text/xml", Files.readAllBytes(new File(dir, "library.xml").toPath())));
		server.createContext("/install/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/install/".length());
			File theme = new File(dir, name);
			if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !theme.isDirectory()) {
				send(ex, "text/plain", null);
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				add(zip, theme, name + "/");
			}
			send(ex, "application/zip", bytes.toByteArray());
		});
		server.start();
		System.out.println("theme library on port " + port);
	}

	private static void add(ZipOutputStream zip, File f, String entry) throws IOException {
		zip.putNextEntry(new ZipEntry(entry));
		if (f.isDirectory()) {
			zip.closeEntry();
			for (File child : f.listFiles()) add(zip, child, entry + child.getName() + (child.isDirectory() ? "/" : ""));
		} else {
			zip.write(Files.readAllBytes(f.toPath()));
			zip.closeEntry();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
		ex.close();
	}
}
