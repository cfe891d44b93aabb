// Stand-in for the kiosk's content server: serves the content of each issue as a zip archive at
// <server>/content/<issueId>.zip, built from the files of the folder
// stubs/server/kiosk/issues/<issueId>/ (404 when the issue has no folder). It answers HEAD and
// single "bytes=start-[end]" ranges (Accept-Ranges: bytes), so the archive can be streamed file by
// file out of the remote zip as well as downloaded whole. It keeps the Range of each GET it serves.
package stubs.kiosk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ContentServices {

    /** The folders of the issues' files, from the project folder the server runs in. */
    static final File ISSUES = new File("stubs/server/kiosk/issues");

    private static final String PATH = "/content/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** The Range header of each GET served, null for a whole archive. */
    final List<String> _ranges = new CopyOnWriteArrayList<>();

    ContentServices(KioskServer server) {
        server.httpServer().createContext(PATH, this::handle);
    }

    /**
     * The sources of an issue as the catalogue gives them: its whole content, one archive.
     */
    static JsonArray sources(KioskServer server, String issueId) {
        JsonObject content = new JsonObject();
        content.addProperty("id", "content");
        content.addProperty("type", "CONTENT");
        content.addProperty("kind", "SINGLE_PART");
        content.addProperty("formatType", "AVEPDF");
        content.addProperty("url", server.getUrl() + PATH.substring(1) + issueId + ".zip");
        JsonArray sources = new JsonArray();
        sources.add(content);
        return sources;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            File folder = new File(ISSUES, name.replaceFirst("\\.zip$", ""));
            if (!name.endsWith(".zip") || name.contains("/") || !folder.isDirectory()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] data = zip(folder.toPath());
            Headers headers = exchange.getResponseHeaders();
            headers.set("Accept-Ranges", "bytes");
            headers.set("Content-Type", "application/zip");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                headers.set("Content-Length", String.valueOf(data.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            int start = 0;
            int end = data.length - 1;
            int code = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            _ranges.add(range);
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            if (matcher != null && matcher.matches()) {
                start = Integer.parseInt(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    end = Math.min(end, Integer.parseInt(matcher.group(2)));
                }
                if (start > end) {
                    headers.set("Content-Range", "bytes */" + data.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                headers.set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
            exchange.sendResponseHeaders(code, end - start + 1);
            exchange.getResponseBody().write(data, start, end - start + 1);
        } finally {
            exchange.close();
        }
    }

    /** The files of the folder, at every depth, in a zip (entries named from the folder, in name order). */
    private static byte[] zip(Path folder) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/'));
                // a fixed time, so the same files always give the same archive
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
