/*
 * Stand-in for the app's backend servers (stubs/): api.app.example, stats.app.example and
 * api.shop-backend.example can't be reached from here. One small server, http on port 80 and
 * https on port 443 with the key store that the build generates (-Dbackend.keystore); the hosts
 * file beside it (-Djdk.net.hosts.file) points those names at this machine. It does the work of
 * each endpoint that the app calls; payments are a plain stand-in that no one pays.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {
    /** The key that the app signs its avatar form with. */
    private static final String SIGNATURE_SALT = "YOUR_SIGNATURE_SALT";
    private static final String PAY_KEY = "stub-pay-key";
    private static final String SHOP = "https://api.shop-backend.example";

    /** Each stats request (/boot, /action): its path under "path" and its form fields. */
    public final List<Map<String, String>> actions = new CopyOnWriteArrayList<>();
    /** The form of each payment request, in order. */
    public final List<Map<String, String>> payRequests = new CopyOnWriteArrayList<>();
    /** The last avatar kept. */
    public volatile byte[] avatar;

    private final Map<String, Double> orders = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private volatile String currentVersion = "1.0.0";
    private volatile String mustUpdateVersion = "0.0.0";
    private volatile List<String> updateStatement = Collections.emptyList();
    private volatile byte[] apk;
    private HttpServer http;
    private HttpsServer https;

    public static StubBackend start() throws Exception {
        StubBackend backend = new StubBackend();
        backend.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        backend.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        backend.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{backend.http, backend.https}) {
            server.createContext("/", backend::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return backend;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The latest version, the newest one that must be installed, its notes and its apk. */
    public void setVersion(String current, String mustUpdate, List<String> statement, byte[] apkBytes) {
        currentVersion = current;
        mustUpdateVersion = mustUpdate;
        updateStatement = statement;
        apk = apkBytes;
    }

    public void addOrder(String orderNum, double price) {
        orders.put(orderNum, price);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/boot") || path.equals("/action")) {
                Map<String, String> form = parseForm(body);
                form.put("path", path);
                actions.add(form);
                json(exchange, 200, answer(0, "ok"));
            } else if (path.equals("/account/version/getversion")) {
                version(exchange);
            } else if (path.startsWith("/download/") && apk != null) {
                download(exchange, apk);
            } else if (path.startsWith("/Pay/AppPay/generatePayNumberFor")) {
                pay(exchange, path.endsWith("Wechat"), parseForm(body));
            } else if (path.equals("/account/profile/avatar")) {
                avatar(exchange, body);
            } else {
                json(exchange, 404, answer(404, "not found: " + path));
            }
        } catch (Exception e) {
            json(exchange, 500, answer(500, e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void version(HttpExchange exchange) throws IOException {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("currentVersion", currentVersion);
        version.put("currentVersionUrl", "http://api.app.example/download/mlv" + currentVersion + ".apk");
        version.put("mustUpdateVersion", mustUpdateVersion);
        version.put("updateStatement", updateStatement);
        Map<String, Object> answer = answer(0, "ok");
        answer.put("version", version);
        json(exchange, 200, answer);
    }

    /** The whole file, or the one byte range asked for (206), with its length. */
    private void download(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = 0;
        int end = file.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            start = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1]));
            }
            if (start > end) {
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(status, end - start + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, start, end - start + 1);
        }
    }

    private void pay(HttpExchange exchange, boolean wechat, Map<String, String> form) throws Exception {
        payRequests.add(form);
        String orderNum = form.get("orderNum");
        Double price = orderNum == null ? null : orders.get(orderNum);
        if (price == null) {
            json(exchange, 200, answer(1, "订单不存在"));
            return;
        }
        Map<String, Object> data = new TreeMap<>();
        if (wechat) {
            data.put("appid", "wxstubappid");
            data.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
            data.put("package", "Sign=WXPay");
            data.put("partnerid", "1900000109");
            data.put("prepayid", "wx" + orderNum);
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            data.put("partner", "2088000000000000");
            data.put("seller_id", "pay@shop-backend.example");
            data.put("out_trade_no", orderNum);
            data.put("subject", "课程");
            data.put("body", "订单" + orderNum);
            data.put("total_fee", price);
            data.put("notify_url", SHOP + "/Pay/notify");
            data.put("it_b_pay", "30m");
            data.put("sign_type", "MD5");
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> field : data.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        data.put("sign", hex(MessageDigest.getInstance("MD5").digest((signed + "key=" + PAY_KEY).getBytes(StandardCharsets.UTF_8))));
        data.put("packagex", data.remove("package"));
        data.put("return_url", SHOP + "/Pay/paid?orderNum=" + orderNum);
        Map<String, Object> answer = answer(0, "ok");
        answer.put("data", data);
        json(exchange, 200, answer);
    }

    /**
     * The multipart form as the app writes it: fields, a signature over them, then the avatar,
     * which is kept when the form ends with its close delimiter, the signature is right and the
     * file is a JPEG. The line break before each delimiter belongs to the delimiter.
     */
    private void avatar(HttpExchange exchange, byte[] body) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-type");
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        StringBuilder signed = new StringBuilder();
        String signature = null;
        byte[] file = null;
        String form = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        if (!form.contains("\r\n" + delimiter + "--")) {
            json(exchange, 400, answer(400, "表单未结束"));
            return;
        }
        for (String part : form.split(Pattern.quote("\r\n" + delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            byte[] content = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (name.equals("avatar")) {
                file = content;
                continue;
            }
            String value = new String(content, StandardCharsets.UTF_8);
            if (name.equals("signature")) {
                signature = value;
            } else {
                signed.append(signed.length() == 0 ? "" : "&").append(name).append('=').append(value);
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGNATURE_SALT.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        if (!hex(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8))).equals(signature)) {
            json(exchange, 403, answer(403, "签名错误"));
        } else if (file == null || file.length < 2 || file[0] != (byte) 0xFF || file[1] != (byte) 0xD8) {
            json(exchange, 415, answer(415, "头像须为JPEG图片"));
        } else {
            avatar = file;
            json(exchange, 200, answer(0, "头像上传成功"));
        }
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private void json(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }
}
