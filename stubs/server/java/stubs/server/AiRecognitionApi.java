/*
 * Stand-in back-end server (not the real back end, nor the outside recognition services): the AI parts
 * that the app reaches through the server or through a base-URL setting. BaiDu.API.GetAccessToken
 * issues a token for a Baidu AI app that the tenant registered (records/BaiDu.API.json: AK, Name) to a
 * caller who sends his password; the Baidu routes under /rest/2.0/ take only such a token. The face match
 * (/rest/2.0/face/v3/match, CM01 BaiduFaceMatchApiUrl) scores how alike the two uploaded pictures are
 * (the mean colour difference of the two pictures scaled down to 16x16). Shelf recognition (the Baidu
 * custom OCR under /rest/2.0/ocr/, the Lanz /imgRecog/ submit and result) reads each uploaded picture:
 * every run of one colour along the picture's middle row is one facing, a box within the picture, named
 * by the server's products (MS06 in their order, one facing each, over again); a Lanz result counts the
 * facings per product number (auto order, type 2) or fills the AI items of the CPR sets (MS50 number
 * items whose names hold 排面, auto score) with the number of facings. A submit without a type (the
 * photomosaic one, a shelf panorama) is a shelf check (type 6). The first query of a result finds the
 * recognition still running (no Results yet); later ones get it.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class AiRecognitionApi {
    private static final String APPS = "BaiDu.API";
    private static final String TOKENS = "BaiDu.AccessToken";
    private static final String LANZ = "Lanz.OcrRequest";
    private static final long TOKEN_SECONDS = 30L * 24 * 3600;
    /** The CPR control types that take a number (int, double, their circle forms): the items a count fills. */
    private static final List<String> NUMBER_ITEMS = List.of("6", "7", "15", "18");

    private AiRecognitionApi() {
    }

    /** BaiDu.API.GetAccessToken; null for any other action. */
    static JsonObject call(ServerData data, String action, JsonObject params, JsonObject envelope) {
        if (!"BaiDu.API.GetAccessToken".equalsIgnoreCase(action))
            return null;
        JsonObject user = data.findUserByAccountID(ServerData.str(envelope, "AccountID"));
        if (user == null || !ServerData.passwordMd5(user).equalsIgnoreCase(ServerData.str(params, "PWD")))
            return ReportActions.answer(1, "密码错误", new JsonObject());
        String ak = ServerData.str(params, "AK");
        boolean registered = false;
        for (JsonObject app : data.records(APPS))
            registered |= !ak.isEmpty() && ak.equals(ServerData.str(app, "AK"));
        if (!registered)
            return ReportActions.answer(1, "没有登记的百度AI应用: " + ak, new JsonObject());
        JsonObject token = new JsonObject();
        token.addProperty("AK", ak);
        token.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("ExpireTime", System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        data.records(TOKENS).add(token);
        JsonObject credentials = new JsonObject();
        credentials.addProperty("access_token", ServerData.str(token, "access_token"));
        credentials.addProperty("expires_in", TOKEN_SECONDS);
        JsonObject out = new JsonObject();
        out.addProperty("Credentials", credentials.toString());
        return ReportActions.answer(0, "OK", out);
    }

    /** The Baidu routes (/rest/2.0/...): a valid token, then the face match or the shelf recognition. */
    static void baidu(ServerData data, HttpExchange ex, String lower) throws IOException {
        String body = new String(StandInServer.readBody(ex), StandardCharsets.UTF_8);
        JsonObject res = new JsonObject();
        res.addProperty("log_id", System.currentTimeMillis());
        if (!isValidToken(data, StandInServer.query(ex).getOrDefault("access_token", ""))) {
            res.addProperty("error_code", 110);
            res.addProperty("error_msg", "Access token invalid or no longer valid");
        } else if (lower.startsWith("/rest/2.0/face/") && lower.endsWith("/match")) {
            JsonArray images = JsonParser.parseString(body).getAsJsonArray();
            BufferedImage a = decode(ServerData.str(images.get(0).getAsJsonObject(), "image"));
            BufferedImage b = decode(ServerData.str(images.get(1).getAsJsonObject(), "image"));
            if (a == null || b == null) {
                res.addProperty("error_code", 222202);
                res.addProperty("error_msg", "pic not has face");
            } else {
                res.addProperty("error_code", 0);
                res.addProperty("error_msg", "SUCCESS");
                JsonObject result = new JsonObject();
                result.addProperty("score", similarity(a, b));
                res.add("result", result);
            }
        } else {
            String image = body.trim().startsWith("{") ? ServerData.str(StandInServer.parseObject(body), "image")
                    : form(body).getOrDefault("image", "");
            BufferedImage picture = decode(image);
            if (picture == null) {
                res.addProperty("error_code", 216201);
                res.addProperty("error_msg", "image format error");
            } else {
                JsonArray results = new JsonArray();
                for (JsonObject box : boxes(data, picture))
                    results.add(box);
                res.add("results", results);
            }
        }
        StandInServer.sendJson(ex, res);
    }

    /** The Lanz routes: submit keeps the pictures' facings under a new response id; result answers them. */
    static void lanz(ServerData data, HttpExchange ex, String lower) throws IOException {
        JsonObject req = StandInServer.parseObject(new String(StandInServer.readBody(ex), StandardCharsets.UTF_8));
        JsonObject res = new JsonObject();
        if (lower.endsWith("/result")) {
            JsonObject held = null;
            synchronized (data) {
                for (JsonObject r : data.records(LANZ))
                    if (ServerData.str(r, "responseId").equals(responseId(req)))
                        held = r;
            }
            if (held == null) {
                res.addProperty("statusCode", "-1");
                res.addProperty("errorMsg", "responseId不存在");
            } else if (!held.has("Asked")) {   // the first query finds the recognition still running
                held.addProperty("Asked", true);
                res.addProperty("statusCode", "0");
                res.addProperty("errorMsg", "success");
                JsonObject running = held.getAsJsonObject("Parameters").deepCopy();
                running.remove("Results");
                res.add("Parameters", running);
            } else {
                res.addProperty("statusCode", "0");
                res.addProperty("errorMsg", "success");
                res.add("Parameters", held.get("Parameters"));
                res.addProperty("JSON", held.get("Parameters").toString());
            }
            StandInServer.sendJson(ex, res);
            return;
        }
        int type = req.has("f2_bu_id") ? req.get("f2_bu_id").getAsInt() : 6;
        Map<String, Integer> facings = new LinkedHashMap<>();
        int total = 0;
        JsonArray errors = new JsonArray();
        for (JsonElement e : images(req)) {
            JsonObject image = e.getAsJsonObject();
            BufferedImage picture = decode(ServerData.str(image, "base64code"));
            if (picture == null) {
                JsonObject err = new JsonObject();
                err.addProperty("id", ServerData.str(image, "id"));
                err.addProperty("msg", "图片无法读取");
                errors.add(err);
                continue;
            }
            for (JsonObject box : boxes(data, picture)) {
                facings.merge(ServerData.str(box, "sku_code"), 1, Integer::sum);
                total++;
            }
        }
        JsonArray results = new JsonArray();
        if (type == 6) {
            ServerData.Table items = data.findTable("MS50_CPRItem");
            if (items != null)
                for (ServerData.Row r : items.rows)
                    if (String.valueOf(r.values.get("ItemName")).contains("排面") && NUMBER_ITEMS.contains(String.valueOf(r.values.get("ControlType")))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("CPRItemName", r.values.get("ItemName"));
                        item.addProperty("ItemValue", String.valueOf(total));
                        results.add(item);
                    }
        } else {
            for (Map.Entry<String, Integer> f : facings.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("Number", f.getKey());
                item.addProperty("Count", String.valueOf(f.getValue()));
                results.add(item);
            }
        }
        JsonObject parameters = new JsonObject();
        parameters.addProperty("Supplier_id", "stand-in");
        parameters.addProperty("bid", ServerData.str(req, "bid"));
        parameters.addProperty("bu_id", ServerData.str(req, "f1_bu_id"));
        parameters.add("image_err", errors);
        parameters.add("Results", results);
        JsonObject held = new JsonObject();
        held.addProperty("responseId", UUID.randomUUID().toString());
        held.add("Parameters", parameters);
        synchronized (data) {
            data.records(LANZ).add(held);
        }
        res.addProperty("statusCode", "0");
        res.addProperty("errorMsg", "success");
        JsonObject d = new JsonObject();
        d.addProperty("responseId", ServerData.str(held, "responseId"));
        res.add("data", d);
        JsonObject status = new JsonObject();   // the photomosaic submit's answer (base64submit)
        status.addProperty("retCode", "0");
        status.addProperty("errMsg", "成功");
        res.add("retStatus", status);
        res.add("retData", d);
        StandInServer.sendJson(ex, res);
    }

    private static String responseId(JsonObject req) {
        if (req.has("responseId"))
            return ServerData.str(req, "responseId");
        return req.has("Parameters") && req.get("Parameters").isJsonObject() ? ServerData.str(req.getAsJsonObject("Parameters"), "responseId") : "";
    }

    /** The pictures of a submit: image_urls (batch, pre-upload) or the groups' pictures (photomosaic, base64Code). */
    private static JsonArray images(JsonObject req) {
        if (req.has("image_urls") && req.get("image_urls").isJsonArray())
            return req.getAsJsonArray("image_urls");
        JsonArray all = new JsonArray();
        if (req.has("pictureGroupList") && req.get("pictureGroupList").isJsonArray())
            for (JsonElement group : req.getAsJsonArray("pictureGroupList"))
                for (JsonElement picture : group.getAsJsonObject().getAsJsonArray("groupPictureList")) {
                    JsonObject image = picture.getAsJsonObject().deepCopy();
                    image.addProperty("base64code", ServerData.str(image, "base64Code"));
                    all.add(image);
                }
        return all;
    }

    private static boolean isValidToken(ServerData data, String token) {
        synchronized (data) {
            for (JsonObject t : data.records(TOKENS))
                if (!token.isEmpty() && token.equals(ServerData.str(t, "access_token")))
                    return t.get("ExpireTime").getAsLong() > System.currentTimeMillis();
        }
        return false;
    }

    /** The facings of a picture: each run of one colour along its middle row, named by the server's products in turn. */
    private static List<JsonObject> boxes(ServerData data, BufferedImage picture) {
        List<String[]> products = new ArrayList<>();
        ServerData.Table t = data.findTable("MS06_Product");
        if (t != null)
            for (ServerData.Row r : t.rows)
                products.add(new String[]{r.values.get("ProductNumber"), r.values.get("ProductName")});
        List<JsonObject> boxes = new ArrayList<>();
        int y = picture.getHeight() / 2, w = picture.getWidth(), h = picture.getHeight();
        int start = 0;
        for (int x = 1; x <= w; x++) {
            if (x < w && distance(picture.getRGB(x, y), picture.getRGB(start, y)) < 60)
                continue;
            if (x - start >= w / 50 && !products.isEmpty()) {
                String[] p = products.get(boxes.size() % products.size());
                JsonObject box = new JsonObject();
                box.addProperty("sku_code", p[0]);
                box.addProperty("name", p[1]);
                box.addProperty("score", 0.9);
                JsonObject location = new JsonObject();
                location.addProperty("left", start);
                location.addProperty("top", h / 4);
                location.addProperty("width", x - start);
                location.addProperty("height", h / 2);
                box.add("location", location);
                boxes.add(box);
            }
            start = x;
        }
        return boxes;
    }

    /** 100 for two equal pictures, less the more their colours differ. */
    private static double similarity(BufferedImage a, BufferedImage b) {
        BufferedImage sa = small(a), sb = small(b);
        double diff = 0;
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                diff += distance(sa.getRGB(x, y), sb.getRGB(x, y)) / 3.0;
        return Math.round(1000 * (1 - diff / (256 * 255))) / 10.0;
    }

    private static BufferedImage small(BufferedImage image) {
        BufferedImage s = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = s.createGraphics();
        g.drawImage(image, 0, 0, 16, 16, null);
        g.dispose();
        return s;
    }

    /** The sum of the channel differences of two colours. */
    private static int distance(int c1, int c2) {
        return Math.abs((c1 >> 16 & 255) - (c2 >> 16 & 255)) + Math.abs((c1 >> 8 & 255) - (c2 >> 8 & 255)) + Math.abs((c1 & 255) - (c2 & 255));
    }

    private static BufferedImage decode(String base64) {
        try {
            return base64.isEmpty() ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
