/*
 * Stand-in back-end server: files. FileUploadHandler.ashx (getfilesize / uploadfile: resumable chunks of
 * the app's photos, kept in the work folder), GETs of the kept photos (/Photos/<path>, the base that the
 * CM01 row C303 names), of /API/Files/<name> (the APK and other files of data/files; the logo is a plain
 * placeholder), plain pages for the H5 paths, and plain stand-ins for the outside OCR services and the
 * Lenz task API (which the app reaches through their base-URL settings, never their real hosts).
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class FileApi {

    private final ServerData data;
    private final File photos;
    private final File files;

    FileApi(ServerData data) {
        this.data = data;
        this.photos = new File(data.workDir(), "photos");
        this.files = new File(data.workDir(), "files");
    }

    void handle(HttpExchange ex, String path) throws IOException {
        String lower = path.toLowerCase();
        if (lower.endsWith("/fileuploadhandler.ashx")) {
            upload(ex);
        } else if (lower.startsWith("/photos/")) {
            serveFile(ex, inside(photos, decode(path.substring("/photos/".length()))));
        } else if (lower.equals("/api/files/logo.png") && !new File(files, "logo.png").isFile()) {
            StandInServer.send(ex, 200, "image/png", placeholderPng());
        } else if (lower.startsWith("/api/files/")) {
            serveFile(ex, inside(files, decode(path.substring("/api/files/".length()))));
        } else if (lower.startsWith("/h5/") || lower.startsWith("/api/h5/") || lower.startsWith("/module/")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>页面</title></head><body>"
                    + "<h3>页面</h3><p>" + path.replace("<", "&lt;") + "</p></body></html>";
            StandInServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (lower.contains("/business/api/engine/enterprise/")) {
            lenzTask(ex, lower.substring(lower.lastIndexOf('/') + 1));
        } else if (lower.contains("/imgrecog/")) {
            lanzOcr(ex, lower);
        } else if (lower.startsWith("/rest/2.0/ocr/")) {
            StandInServer.readBody(ex);
            JsonObject res = new JsonObject();
            res.addProperty("log_id", System.currentTimeMillis());
            res.add("words_result", new JsonObject());
            res.add("result", new JsonObject());
            StandInServer.sendJson(ex, res);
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

    /** The Lanz OCR stand-in: submit returns a response id, result returns an empty recognition. */
    private void lanzOcr(HttpExchange ex, String lower) throws IOException {
        StandInServer.readBody(ex);
        JsonObject res = new JsonObject();
        res.addProperty("statusCode", "0");
        res.addProperty("errorMsg", "success");
        JsonObject d = new JsonObject();
        d.addProperty("responseId", lower.endsWith("/result") ? "" : UUID.randomUUID().toString());
        res.add("data", d);
        StandInServer.sendJson(ex, res);
    }

    /**
     * The Lenz task API stand-in: the task list comes from records/Lenz.TaskInfo.json, saveAnswers
     * (multipart: uploadId, taskInfo, savePath and the images) is kept, checkResponseExist looks it up.
     */
    private void lenzTask(HttpExchange ex, String call) throws IOException {
        byte[] body = StandInServer.readBody(ex);
        JsonObject res = new JsonObject();
        res.addProperty("code", 0);
        res.addProperty("msg", "success");
        JsonObject out = new JsonObject();
        List<JsonObject> answers = data.records("Lenz.Answers");
        if (call.equals("gettaskidinfobycompanyid")) {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (JsonObject task : data.records("Lenz.TaskInfo"))
                list.add(task);
            out.add("taskInfoList", list);
        } else if (call.equals("saveanswers")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            JsonObject answer = new JsonObject();
            Matcher m = Pattern.compile("name=\"([^\"]+)\"(; filename=\"([^\"]*)\")?[^\r]*\r\n(?:[^\r]+\r\n)*\r\n").matcher(text);
            int files = 0;
            while (m.find()) {
                int end = text.indexOf("\r\n--", m.end());
                String value = new String(text.substring(m.end(), end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (m.group(3) != null)
                    files++;
                else
                    answer.addProperty(m.group(1), value);
            }
            answer.addProperty("imageCount", files);
            synchronized (data) {
                answers.add(answer);
            }
        } else if (call.equals("checkresponseexist")) {
            String responseId = ServerData.str(StandInServer.parseObject(new String(body, StandardCharsets.UTF_8)), "responseId");
            boolean exist = false;
            synchronized (data) {
                for (JsonObject a : answers)
                    exist |= ServerData.str(a, "uploadId").equals(responseId);
            }
            out.addProperty("exist", exist);
        } else {
            res.addProperty("code", 404);
            res.addProperty("msg", "未知的接口: " + call);
        }
        res.add("data", out);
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

    /** The company logo placeholder: one solid shape. */
    private static byte[] placeholderPng() throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
