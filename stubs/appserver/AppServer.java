// Stand-in for the app's own server (insertuser.php, deleteuser.php), for the tests only.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Stand-in for the app's own server, which can't be had here: a small working replacement of
 * insertuser.php and deleteuser.php over HTTP on 127.0.0.1, at a free port, for the tests only.
 * insertuser.php stores the user under its regId when every form field is present and not empty;
 * deleteuser.php removes the user stored under regId with that imsi.
 */
public class AppServer {

    private static final String PATH = "/smartwifirouter/jpi-hi/gcm/";
    private static final String[] INSERT_FIELDS = {"userId", "regId", "code", "hotel", "valid", "imsi"};

    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH + "insertuser.php", exchange -> answer(exchange, "insert", insert(form(exchange))));
        server.createContext(PATH + "deleteuser.php", exchange -> answer(exchange, "delete", delete(form(exchange))));
        server.start();
    }

    /** The stored form fields of the user registered under regId, or null. */
    public Map<String, String> user(String regId) {
        return users.get(regId);
    }

    /** A client that sends each request's path to this server, whatever host the code names. */
    public OkHttpClient client() {
        final int port = server.getAddress().getPort();
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }
        }).build();
    }

    public void stop() {
        server.stop(0);
    }

    private boolean insert(Map<String, String> form) {
        for (String field : INSERT_FIELDS) {
            String value = form.get(field);
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        users.put(form.get("regId"), form);
        return true;
    }

    private boolean delete(Map<String, String> form) {
        Map<String, String> user = users.get(String.valueOf(form.get("regId")));
        return user != null && user.get("imsi").equals(form.get("imsi")) && users.remove(form.get("regId"), user);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String key, boolean done) throws IOException {
        byte[] json = ("{\"" + key + "\":" + done + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
