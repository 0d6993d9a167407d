/*
 * Stand-in for the terminal's management server (the real one can't be had): a small HTTP server
 * on this machine. It answers the endpoints that ReadProperties builds ("<host>/<name>/<Key>(args)")
 * from data files that a run gives it, and keeps what the app uploads in a folder.
 *
 *  - GET <Key>(mac,a,b...): the file <data>/<Key>_a_b.json, else <data>/<Key>.json, as it is
 *    (the reply shapes that parse/service/ReadJson reads). GetTasks leaves out each task that
 *    UpdateStatus has reported finished (3), failed (4) or unknown (6).
 *  - GET UpdateStatus(mac,taskid,status): appended to <uploads>/UpdateStatus.log.
 *  - GET of any other path: the file under <data> with that path (images, APKs, music).
 *  - POST multipart (photo and log uploads): each file part saved under <uploads>/<endpoint>/,
 *    reply "OK". Any other POST: its body appended as a line to <uploads>/<Key>.log, reply
 *    {"State":"true"}.
 *
 * The example hosts that util/DataConstants names reach it through the JVM setting
 * -Djdk.net.hosts.file=stubs/hosts; the app's own host is the domain name of its settings.
 * Start: java -cp target/classes server.ManagementServer <data dir> <uploads dir> [port, 80]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManagementServer {

    private static final Pattern CALL = Pattern.compile("([A-Za-z0-9_]+)\\(([^)]*)\\)$");

    private final File data;
    private final File uploads;
    private final HttpServer server;
    private final Set<String> doneTasks = new HashSet<String>();

    public ManagementServer(File data, File uploads, int port) throws IOException {
        this.data = data;
        this.uploads = uploads;
        uploads.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            byte[] body = readAll(ex.getRequestBody());
            if ("POST".equals(ex.getRequestMethod())) {
                post(ex, path, body);
            } else {
                get(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void get(HttpExchange ex, String path) throws Exception {
        Matcher m = CALL.matcher(path);
        if (!m.find()) {
            File f = new File(data, path);
            if (f.isFile() && f.getCanonicalPath().startsWith(data.getCanonicalPath())) {
                reply(ex, 200, Files.readAllBytes(f.toPath()));
            } else {
                reply(ex, 404, new byte[0]);
            }
            return;
        }
        String key = m.group(1);
        String[] args = m.group(2).split(",");
        if (key.equals("UpdateStatus")) {
            append(new File(uploads, "UpdateStatus.log"), m.group(2));
            String status = args.length > 2 ? args[2] : "";
            if (status.equals("3") || status.equals("4") || status.equals("6")) {
                synchronized (doneTasks) {
                    doneTasks.add(args[1]);
                }
            }
            reply(ex, 200, "{\"State\":\"true\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder name = new StringBuilder(key);
        for (int i = 1; i < args.length; i++) {
            name.append('_').append(args[i]);
        }
        File f = new File(data, name + ".json");
        if (!f.isFile()) {
            f = new File(data, key + ".json");
        }
        if (!f.isFile()) {
            reply(ex, 404, new byte[0]);
            return;
        }
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        if (key.equals("GetTasks")) {
            synchronized (doneTasks) {
                for (String id : doneTasks) {
                    text = text.replaceAll("\\{[^{}]*\"guid\"\\s*:\\s*\"" + Pattern.quote(id) + "\"[^{}]*\\},?", "");
                }
            }
            text = text.replaceAll(",\\s*]", "]");
        }
        reply(ex, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private void post(HttpExchange ex, String path, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if (type != null && type.startsWith("multipart/")) {
            File dir = new File(uploads, endpoint.replace(".ashx", ""));
            dir.mkdirs();
            saveParts(body, type.substring(type.indexOf("boundary=") + 9), dir);
            reply(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher m = CALL.matcher(path);
        String key = m.find() ? m.group(1) : endpoint;
        append(new File(uploads, key + ".log"), new String(body, StandardCharsets.UTF_8));
        reply(ex, 200, "{\"State\":\"true\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** Saves each part that carries a filename; bytes are kept as they came (ISO-8859-1 round trip). */
    private static void saveParts(byte[] body, String boundary, File dir) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
            if (!fn.find()) {
                continue;
            }
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            File out = new File(dir, new File(fn.group(1)).getName());
            try (OutputStream os = new FileOutputStream(out)) {
                os.write(content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private static synchronized void append(File f, String line) throws IOException {
        try (OutputStream os = new FileOutputStream(f, true)) {
            os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        new ManagementServer(new File(args[0]), new File(args[1]), port).start();
        System.out.println("management server stand-in on 127.0.0.1:" + port);
    }
}
