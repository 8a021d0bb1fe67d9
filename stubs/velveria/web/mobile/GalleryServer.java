/*
 * Stand-in for the gallery server, which can't be had here: a small HTTP server on loopback that
 * publishes the models of one folder (.json3d and .json3d.gz files) in the shapes the app reads.
 *   GET /json3d                the page list: {"status":"OK","result":{"pages":[...]}}
 *   GET /json3d?key=K          the page list of the subfolder K, an error status when there is none
 *   GET /json3d?id=ID          one page: {"status":"OK","result":{"page":{"json3d":MODEL}}}
 *   GET /json3d?thumbnail=ID   the image ID.png
 * A page's model and image are found in the folder or in one of its key subfolders.
 * Answers are gzipped when the request accepts it. Run it alone with
 * `java velveria.web.mobile.GalleryServer FOLDER [PORT]`.
 */
package velveria.web.mobile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GalleryServer {

    private final File folder;
    private final HttpServer server;

    public GalleryServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json3d", this::handle);
        server.start();
    }

    /** The address to set as the app's gallery server, e.g. "http://127.0.0.1:8080". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        if (query.containsKey("thumbnail")) {
            File image = find(query.get("thumbnail") + ".png");
            if (image != null) send(exchange, "image/png", Files.readAllBytes(image.toPath()));
            else send(exchange, 404, "text/plain", "no thumbnail".getBytes(StandardCharsets.UTF_8));
        } else if (query.containsKey("id")) {
            File model = model(query.get("id"));
            send(exchange, "application/json", (model == null ? error("no page " + query.get("id"))
                    : "{\"status\":\"OK\",\"result\":{\"page\":{\"json3d\":" + read(model) + "}}}").getBytes(StandardCharsets.UTF_8));
        } else {
            File listed = query.containsKey("key") ? new File(folder, new File(query.get("key")).getName()) : folder;
            String list = listed.isDirectory() ? pages(listed) : error("unknown key");
            send(exchange, "application/json", list.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String error(String reason) {
        return "{\"status\":\"ERROR\",\"result\":" + quote(reason) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String id(File file) {
        return file.getName().replaceFirst("\\.json3d(\\.gz)?$", "");
    }

    private File model(String id) {
        for (String suffix : new String[] {".json3d", ".json3d.gz"}) {
            File file = find(id + suffix);
            if (file != null) return file;
        }
        return null;
    }

    /** The file of that name in the folder or in one of its key subfolders, or null. */
    private File find(String name) {
        File file = new File(folder, new File(name).getName());
        File[] keys = folder.listFiles(File::isDirectory);
        for (int i = 0; !file.isFile() && keys != null && i < keys.length; i++) file = new File(keys[i], file.getName());
        return file.isFile() ? file : null;
    }

    private static String read(File model) throws IOException {
        InputStream in = new FileInputStream(model);
        if (model.getName().endsWith(".gz")) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString("UTF-8");
    }

    /** One page for each model of the folder, in name order. */
    private String pages(File listed) throws IOException {
        File[] files = listed.listFiles((dir, name) -> name.endsWith(".json3d") || name.endsWith(".json3d.gz"));
        Arrays.sort(files);
        StringBuilder pages = new StringBuilder();
        for (File file : files) {
            BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            String id = id(file);
            pages.append(pages.length() == 0 ? "" : ",").append("{\"id\":").append(quote(id))
                    .append(",\"title\":").append(quote(id.replace('_', ' ')))
                    .append(",\"author\":").append(quote(Files.getOwner(file.toPath()).getName()))
                    .append(",\"modification_date\":").append(quote(attributes.lastModifiedTime().toString()))
                    .append(",\"creation_date\":").append(quote(attributes.creationTime().toString()))
                    .append(",\"revision_number\":\"1\",\"mdf_date_ts\":").append(file.lastModified())
                    .append(",\"size\":").append(file.length());
            if (new File(listed, id + ".png").isFile()) {
                pages.append(",\"thumbnail\":").append(quote(getUrl() + "/json3d?thumbnail=" + id));
            }
            pages.append("}");
        }
        return "{\"status\":\"OK\",\"result\":{\"pages\":[" + pages + "]}}";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        send(exchange, 200, type, body);
    }

    /** Gzipped answers are chunked and give their plain length in TFT-Length. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        boolean gzip = accepted != null && accepted.contains("gzip");
        if (gzip) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.getResponseHeaders().set("TFT-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(status, gzip ? 0 : body.length);
        OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        GalleryServer server = new GalleryServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Gallery of " + args[0] + " at " + server.getUrl());
    }
}
