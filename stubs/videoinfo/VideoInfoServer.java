// Stand-in for the video-info service whose formats page JsoupParseVideo reads; the real service can't
// be had here. Plain JDK. For GET /?url=PAGE it fetches PAGE and builds, from the page's <video src> and
// <source src> links, a table.formats-table: per row the quality (the source's label or res, else
// "auto"), a td#format-id-size-<quality less its last character> holding the link's length, and the
// link. A page it cannot fetch, or one with no video, gets an answer without the table.
// Start: java stubs/videoinfo/VideoInfoServer.java [port], port 8089 by default (res/values/strings.xml).
package videoinfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoInfoServer implements HttpHandler {
    private static final Pattern TAG = Pattern.compile("<(?:video|source)\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new VideoInfoServer());
        server.start();
        System.out.println("video-info stand-in on http://localhost:" + port + "/?url=");
    }

    private static String attribute(String tag, String name) {
        Matcher matcher = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(tag);
        return matcher.find() ? matcher.group(1).replace("&amp;", "&") : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StringBuilder rows = new StringBuilder();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            URL page = new URL(URLDecoder.decode(query.substring(query.indexOf("url=") + 4).split("&")[0], "UTF-8"));
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            try (InputStream in = page.openStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    html.write(buffer, 0, n);
                }
            }
            Matcher tags = TAG.matcher(html.toString("UTF-8"));
            while (tags.find()) {
                String src = attribute(tags.group(), "src");
                if (src == null) {
                    continue;
                }
                URL link = new URL(page, src);
                String quality = attribute(tags.group(), "label");
                String res = attribute(tags.group(), "res");
                if (quality == null) {
                    quality = res != null ? res + "p" : "auto";
                }
                HttpURLConnection head = (HttpURLConnection) link.openConnection();
                head.setRequestMethod("HEAD");
                long size = head.getContentLengthLong();
                head.disconnect();
                rows.append("<tr><td>").append(escape(quality)).append("</td><td id=\"format-id-size-")
                        .append(escape(quality.substring(0, quality.length() - 1))).append("\">")
                        .append(size < 0 ? "unknown" : size + " bytes").append("</td><td><a href=\"")
                        .append(escape(link.toString())).append("\">download</a></td></tr>");
            }
        } catch (Exception e) {
            rows.setLength(0);
        }
        String body = "<html><body>" + (rows.length() == 0 ? "<p>No video found.</p>"
                : "<table class=\"formats-table\"><thead><tr><th>Quality</th><th>Size</th><th>Link</th></tr></thead><tbody>"
                + rows + "</tbody></table>") + "</body></html>";
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
