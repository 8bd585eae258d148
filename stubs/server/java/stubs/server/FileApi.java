/*
 * Stand-in back-end server: files. FileUploadHandler.ashx (getfilesize / uploadfile: resumable chunks of
 * the app's photos, kept in the work folder), GETs of the kept photos (/Photos/<path>, the base that the
 * CM01 row C303 names), of /API/Files/<name> (the APK, the logo and other files of data/files), of the
 * H5 pages (/H5/..., from data/files/H5: the back end's own pages, here a plain page for each one that
 * the app opens from its menus and report cards), 404 for any other file; and plain stand-ins for the
 * outside recognition services (AiRecognitionApi).
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

final class FileApi {

    private final ServerData data;
    private final File photos;
    private final File files;

    FileApi(ServerData data) {
        this.data = data;
        this.photos = new File(data.workDir(), "photos");
        this.files = new File(data.dataDir(), "files");
    }

    void handle(HttpExchange ex, String path) throws IOException {
        String lower = path.toLowerCase();
        if (lower.endsWith("/fileuploadhandler.ashx")) {
            upload(ex);
        } else if (lower.startsWith("/photos/")) {
            serveFile(ex, inside(photos, decode(path.substring("/photos/".length()))));
        } else if (lower.startsWith("/api/files/")) {
            serveFile(ex, inside(files, decode(path.substring("/api/files/".length()))));
        } else if (lower.startsWith("/h5/") || lower.startsWith("/api/h5/") || lower.startsWith("/module/")) {
            serveFile(ex, inside(files, decode(path.substring(1))));
        } else if (lower.contains("/imgrecog/")) {
            AiRecognitionApi.lanz(data, ex, lower);
        } else if (lower.startsWith("/rest/2.0/")) {
            AiRecognitionApi.baidu(data, ex, lower);
        } else {
            StandInServer.send(ex, 404, "text/plain; charset=utf-8", ("没有这个文件: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        byte[] body = StandInServer.readBody(ex);
        JsonObject res = new JsonObject();
        String name = q.getOrDefault("file", "");
        File target = name.isEmpty() ? null : inside(photos, name);
        res.addProperty("LastSyncTime", "");
        if (target == null) {
            res.addProperty("Code", 400);
            res.addProperty("DownloadData", "");
            res.addProperty("Message", "文件名无效");
        } else if ("getfilesize".equalsIgnoreCase(q.get("action"))) {
            res.addProperty("Code", 0);
            res.addProperty("DownloadData", String.valueOf(target.isFile() ? target.length() : 0));
            res.addProperty("Message", "OK");
        } else if ("uploadfile".equalsIgnoreCase(q.get("action"))) {
            long offset = Long.parseLong(q.getOrDefault("offset", "0"));
            int length = Integer.parseInt(q.getOrDefault("datalength", String.valueOf(body.length)));
            if (length != body.length) {
                res.addProperty("Code", 400);
                res.addProperty("DownloadData", "");
                res.addProperty("Message", "数据长度不符: " + body.length + " != " + length);
            } else {
                synchronized (this) {
                    target.getParentFile().mkdirs();
                    try (RandomAccessFile f = new RandomAccessFile(target, "rw")) {
                        f.seek(offset);
                        f.write(body);
                    }
                }
                res.addProperty("Code", 0);
                res.addProperty("DownloadData", String.valueOf(target.length()));
                res.addProperty("Message", "OK");
            }
        } else {
            res.addProperty("Code", 400);
            res.addProperty("DownloadData", "");
            res.addProperty("Message", "未知的 action: " + q.get("action"));
        }
        StandInServer.sendJson(ex, res);
    }

    private void serveFile(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            StandInServer.send(ex, 404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".html") || n.endsWith(".aspx") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        StandInServer.send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    /** The file under the folder that a relative name points to; null when it would leave the folder. */
    private static File inside(File dir, String name) throws IOException {
        File f = new File(dir, name.replace('\\', '/')).getCanonicalFile();
        return f.getPath().startsWith(dir.getCanonicalPath() + File.separator) ? f : null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
