/*
 * Stand-in back-end server (not the real product's back end): a small working replacement of the
 * app's server, written from what the app sends and expects. Plain HTTP on a loopback port; every
 * logical error travels in the JSON with HTTP 200, as the app's NetUtils requires.
 *
 *   /API/Api/{Login,TestIsExist,UpgradeValidate,ChangePassword,SMS,Cancel}.ashx   AccountApi
 *   /API/Gateway.ashx?type=Product&action=A.B.C                                   WebApi
 *   /API/Sync.ashx (upload / download; ?action=GetUpdatedTableData)              SyncApi
 *   /API/FileUploadHandler.ashx, /API/Files/..., /H5/..., /API/H5/...             FileApi
 *
 * Start: java -cp <classes:gson> stubs.server.StandInServer [port] [dataDir]
 * Tests: int port = StandInServer.start(0); ... StandInServer.stop();
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class StandInServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer sServer;
    private static ServerData sData;

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        if (args.length > 1)
            System.setProperty("stubs.server.data", args[1]);
        System.setProperty("stubs.server.log", "true");
        int bound = start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + bound + "  (company code "
                + sData.companyCode() + ", data " + sData.dataDir() + ")");
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data folder, and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (sServer != null)
            return sServer.getAddress().getPort();
        sData = new ServerData(dataDir());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AccountApi account = new AccountApi(sData);
        WebApi web = new WebApi(sData);
        SyncApi sync = new SyncApi(sData, web);
        FileApi files = new FileApi(sData);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
                if (Boolean.getBoolean("stubs.server.log"))
                    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                String lower = path.toLowerCase();
                if (lower.startsWith("/api/api/"))
                    account.handle(exchange, lower.substring("/api/api/".length()));
                else if (lower.endsWith("/gateway.ashx"))
                    web.handle(exchange);
                else if (lower.endsWith("/sync.ashx"))
                    sync.handle(exchange);
                else
                    files.handle(exchange, path);
            } catch (Throwable t) {
                t.printStackTrace();
                JsonObject err = new JsonObject();
                err.addProperty("ResultCode", 500);
                err.addProperty("Code", 500);
                err.addProperty("statusCode", 8);
                err.addProperty("Message", "服务器错误: " + t);
                err.addProperty("message", "服务器错误: " + t);
                err.addProperty("DownloadData", "");
                err.addProperty("LastSyncTime", "");
                sendJson(exchange, err);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        sServer = server;
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            sData = null;
        }
    }

    /** The data the running server holds (for a test that checks what the app stored). */
    public static synchronized ServerData data() {
        return sData;
    }

    private static File dataDir() {
        String dir = System.getProperty("stubs.server.data");
        if (dir != null)
            return new File(dir);
        File here = new File("stubs/server/data");
        return here.isDirectory() ? here : new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    // ---------- transport helpers ----------

    /** The raw request body; a gzip body (Content-Encoding: gzip) is unpacked. */
    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String readText(HttpExchange exchange) throws IOException {
        return new String(readBody(exchange), StandardCharsets.UTF_8);
    }

    static JsonObject readJson(HttpExchange exchange) throws IOException {
        return parseObject(readText(exchange));
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text.trim());
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ex) {
            return new JsonObject();
        }
    }

    static void sendJson(HttpExchange exchange, Object body) throws IOException {
        String text = body instanceof String ? (String) body : GSON.toJson(body);
        send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // the server closes the connection that the request asked to close (NetUtils' requests all do): the answer
        // says so, else the client keeps the closed socket for its next request, which then fails (connection reset)
        if ("close".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Connection")))
            exchange.getResponseHeaders().set("Connection", "close");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.flush();
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** http://host:port of this server as the app addressed it (the Host header carries no port). */
    static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty())
            host = "127.0.0.1";
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon)
            host = host.substring(0, colon);
        return "http://" + host + ":" + exchange.getLocalAddress().getPort();
    }
}
