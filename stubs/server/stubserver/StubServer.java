/*
 * Stand-in for the app's own backend, which can't be had: a small HTTP server on loopback that
 * answers the app's form posts from the data files beside it (stubs/server/data: settings.json
 * for the login and notice answers, list.json for the link list, ads.json for the house ads,
 * img/ for the pictures they name) and from what it was sent. It keeps every request it gets,
 * decoded, where a test can read it back (received). "{server}" in the data is its own root URL.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    static StubServer shared = null;

    final String root;
    final File dataDir;
    final HttpServer http;
    /** The answers' data; a test may change it, reset() reads the files again. */
    public JSONObject settings;
    public JSONObject list;
    public JSONObject ads;
    final List<Map<String, String>> received = new ArrayList<>();

    /** The server at the app's setting kimyi.server, started once for the whole run. */
    public static synchronized StubServer shared() throws Exception {
        if (shared == null)
            shared = new StubServer(System.getProperty("kimyi.server"), new File(System.getProperty("kimyi.stubdata")));
        shared.reset();
        return shared;
    }

    public StubServer(String root, File dataDir) throws Exception {
        this.root = root;
        this.dataDir = dataDir;
        reset();
        URI uri = URI.create(root);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 16);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The root URL that "{server}" stands for. */
    public String root() {
        return root;
    }

    public synchronized void reset() throws Exception {
        settings = new JSONObject(read("settings.json"));
        list = new JSONObject(read("list.json"));
        ads = new JSONObject(read("ads.json"));
        received.clear();
    }

    String read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{server}", root);
    }

    /** The decoded fields of every request to this file name, oldest first. */
    public synchronized List<Map<String, String>> received(String name) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : received)
            if (name.equals(r.get("@file")))
                found.add(r);
        return found;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/img/")) {
                File img = new File(dataDir, "img/" + name);
                send(ex, img.isFile() ? 200 : 404, "image/png", img.isFile() ? Files.readAllBytes(img.toPath()) : new byte[0]);
                return;
            }
            if (name.endsWith(".zip")) {
                send(ex, 200, "application/zip", zipList());
                return;
            }
            Map<String, String> form = parseForm(ex.getRequestBody());
            form.put("@file", name);
            synchronized (this) {
                received.add(form);
            }
            JSONObject answer = answer(name, form);
            if (answer == null)
                send(ex, 404, "text/plain", new byte[0]);
            else
                send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized JSONObject answer(String name, Map<String, String> form) throws Exception {
        // ad_hit.php is sent with the exit dialog's ad group as its key.
        if (!name.equals("ad_hit.php") && !settings.getString("app_key").equals(form.get("app_key")))
            return ok(1, "unknown app");
        switch (name) {
            case "login.php":
                return new JSONObject(settings.getJSONObject("login").toString())
                        .put("user_key", encode(settings.getJSONObject("login").getString("user_key")));
            case "line_notice.php":
                return settings.getJSONObject("notice");
            case "get_list2.php": {
                String ukey = list.getString("ukey");
                if (ukey.equals(form.get("update_key")))
                    return ok(0, "").put("update", 0);
                return ok(0, "").put("update", 1).put("list_url", root + "list/rlist_" + ukey + ".zip");
            }
            case "get_ad.php": {
                JSONArray all = ads.getJSONArray("list");
                JSONArray picked = new JSONArray();
                for (int i = 0; i < all.length(); i++)
                    if (all.getJSONObject(i).getString("grp").equals(form.get("grp")))
                        picked.put(all.getJSONObject(i));
                return ok(0, "").put("list", picked);
            }
            case "link_hit.php":
            case "heartbeat.php":
            case "reg_fcm.php":
            case "ad_hit.php":
                return ok(0, "");
            default:
                return null;
        }
    }

    static JSONObject ok(int code, String msg) throws Exception {
        return new JSONObject().put("res_code", code).put("res_msg", msg);
    }

    /** The app's wire encoding (AppUtils.encodeParam): Base64, URL-safe, of UTF-8. */
    public static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String text) {
        return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /** Form fields, with app_key and user_key decoded from the wire encoding. */
    static Map<String, String> parseForm(InputStream in) throws IOException {
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                continue;
            String key = URLDecoder.decode(pair.substring(0, eq), "utf-8");
            String value = URLDecoder.decode(pair.substring(eq + 1), "utf-8");
            if (key.equals("app_key") || key.equals("user_key"))
                value = decode(value);
            form.put(key, value);
        }
        return form;
    }

    synchronized byte[] zipList() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            zip.putNextEntry(new ZipEntry("list.json"));
            zip.write(list.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return buf.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
