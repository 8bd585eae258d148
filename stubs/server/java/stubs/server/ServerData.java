/*
 * Stand-in back-end server: the data it holds. Seeded from its data folder (stubs/server/data):
 * company.json (companies, users, upgrade), tables/<TABLE>.json (rows of the app's synced tables, whose
 * columns follow the app's schema src/main/assets/SQL/create_table.sql), records/<Area.Module>.json
 * (records of the web-API actions) and actions.json (the Data shape of each action). Everything the app
 * sends is kept here, in memory, for the life of the server; uploaded files go to a work folder.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerData {

    /** The app's clock format (VSfaInnerClock.PATTERN_DB), in China time. */
    static final String DB_PATTERN = "yyyy-MM-dd HH:mm:ss SSS";
    static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");

    private final File dataDir;
    private final File workDir;
    private final JsonObject company;
    private final JsonObject actions;
    /** table (lower case) -> table */
    private final Map<String, Table> tables = new TreeMap<>();
    /** Area.Module (lower case) -> records */
    private final Map<String, List<JsonObject>> records = new TreeMap<>();
    private File schemaFile;
    private long schemaStamp = -1;
    private long lastStamp;

    /** One synced table: its columns in the app's order, key columns, and rows stamped when they changed. */
    static final class Table {
        final String name;
        final List<String> columns = new ArrayList<>();
        final List<String> types = new ArrayList<>();
        final List<String> keys = new ArrayList<>();
        final List<Row> rows = new ArrayList<>();
        boolean inSchema;

        Table(String name) {
            this.name = name;
        }
    }

    static final class Row {
        final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        long stamp;
    }

    ServerData(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.company = readObject(new File(dataDir, "company.json"));
        this.actions = readObject(new File(dataDir, "actions.json"));
        String work = System.getProperty("stubs.server.work");
        this.workDir = work != null ? new File(work)
                : Files.createTempDirectory("stand-in-server-").toFile();
        File photos = new File(dataDir, "photos");   // seeded pictures served under the C303 base (/Photos/), e.g. the electronic agreements of TS71
        if (photos.isDirectory())
            copyTree(photos, new File(workDir, "photos"));
        schemaFile = new File(dataDir.getAbsoluteFile().getParentFile().getParentFile().getParentFile(),
                "src/main/assets/SQL/create_table.sql");
        if (System.getProperty("stubs.server.schema") != null)
            schemaFile = new File(System.getProperty("stubs.server.schema"));
        reloadSchema();
        File[] tableFiles = new File(dataDir, "tables").listFiles((d, n) -> n.endsWith(".json"));
        if (tableFiles != null)
            for (File f : tableFiles) {
                String name = f.getName().substring(0, f.getName().length() - 5);
                for (JsonElement e : readArray(f))
                    if (e.isJsonObject())
                        putRow(name, toStrings(e.getAsJsonObject()));
            }
        File[] recordFiles = new File(dataDir, "records").listFiles((d, n) -> n.endsWith(".json"));
        if (recordFiles != null)
            for (File f : recordFiles) {
                List<JsonObject> list = records(f.getName().substring(0, f.getName().length() - 5));
                for (JsonElement e : readArray(f))
                    if (e.isJsonObject())
                        list.add(e.getAsJsonObject());
            }
    }

    File dataDir() {
        return dataDir;
    }

    File workDir() {
        return workDir;
    }

    public JsonObject actions() {
        return actions;
    }

    // ---------- companies and users ----------

    String companyCode() {
        JsonObject c = companies().size() > 0 ? companies().get(0).getAsJsonObject() : new JsonObject();
        return str(c, "code");
    }

    JsonArray companies() {
        return company.has("companies") ? company.getAsJsonArray("companies") : new JsonArray();
    }

    synchronized JsonObject findCompany(String code) {
        for (JsonElement e : companies())
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code == null ? "" : code.trim()))
                return e.getAsJsonObject();
        return null;
    }

    synchronized JsonObject findUser(JsonObject company, String account) {
        if (company == null || !company.has("users"))
            return null;
        for (JsonElement e : company.getAsJsonArray("users"))
            if (str(e.getAsJsonObject(), "account").equalsIgnoreCase(account == null ? "" : account.trim()))
                return e.getAsJsonObject();
        return null;
    }

    synchronized JsonObject findUserByAccountID(String accountID) {
        for (JsonElement c : companies())
            if (c.getAsJsonObject().has("users"))
                for (JsonElement e : c.getAsJsonObject().getAsJsonArray("users"))
                    if (str(e.getAsJsonObject(), "accountID").equalsIgnoreCase(accountID))
                        return e.getAsJsonObject();
        return null;
    }

    /** The user's password as the app sends it: MD5 hex of the plain one, unless the data holds an MD5. */
    static String passwordMd5(JsonObject user) {
        if (user.has("passwordMd5"))
            return str(user, "passwordMd5");
        return md5(str(user, "password"));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------- synced tables ----------

    /** Reads the app's schema again when it changed: the columns of each table in their order. */
    synchronized void reloadSchema() throws IOException {
        if (!schemaFile.isFile() || schemaFile.lastModified() == schemaStamp)
            return;
        schemaStamp = schemaFile.lastModified();
        String sql = new String(Files.readAllBytes(schemaFile.toPath()), StandardCharsets.UTF_8)
                .replaceAll("--[^\n]*", "");
        Matcher m = Pattern.compile("(?is)CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?[\\[\"`]?(\\w+)[\\]\"`]?\\s*\\((.*?)\\)\\s*;").matcher(sql);
        while (m.find()) {
            Table t = table(m.group(1));
            t.inSchema = true;
            List<String> oldColumns = new ArrayList<>(t.columns);
            t.columns.clear();
            t.types.clear();
            t.keys.clear();
            for (String def : splitTopLevel(m.group(2))) {
                String d = def.trim();
                String upper = d.toUpperCase(Locale.ROOT);
                if (upper.startsWith("PRIMARY KEY") || upper.matches("(?s)UNIQUE\\b.*")) {
                    Matcher k = Pattern.compile("\\(([^)]*)\\)").matcher(d);
                    if (k.find() && (upper.startsWith("PRIMARY KEY") || t.keys.isEmpty()))
                        for (String key : k.group(1).split(","))
                            t.keys.add(unquote(key.trim().split("\\s+")[0]));
                    continue;
                }
                if (upper.matches("(?s)(CONSTRAINT|FOREIGN|CHECK)\\b.*") || d.isEmpty())
                    continue;
                String[] parts = d.split("\\s+");
                t.columns.add(unquote(parts[0]));
                t.types.add(parts.length > 1 ? parts[1].toLowerCase(Locale.ROOT) : "");
                if (upper.contains("PRIMARY KEY"))
                    t.keys.add(0, unquote(parts[0]));
            }
            if (t.columns.isEmpty())
                t.columns.addAll(oldColumns);
        }
    }

    private static List<String> splitTopLevel(String body) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        StringBuilder cur = new StringBuilder();
        for (char c : body.toCharArray()) {
            if (c == '(')
                depth++;
            if (c == ')')
                depth--;
            if (c == ',' && depth == 0) {
                out.add(cur.toString());
                cur.setLength(0);
            } else
                cur.append(c);
        }
        out.add(cur.toString());
        return out;
    }

    private static String unquote(String s) {
        return s.replaceAll("^[\\[\"`']|[\\]\"`']$", "");
    }

    synchronized Table table(String name) {
        Table t = tables.get(name.toLowerCase(Locale.ROOT));
        if (t == null) {
            t = new Table(name);
            tables.put(name.toLowerCase(Locale.ROOT), t);
        }
        return t;
    }

    synchronized Table findTable(String name) {
        return tables.get(name.toLowerCase(Locale.ROOT));
    }

    /** The first table whose name starts with the prefix (table codes like "MS174" name "MS174_..."). */
    synchronized Table findTableByCode(String code) {
        Table t = findTable(code);
        if (t != null)
            return t;
        for (Table each : tables.values())
            if (each.name.toLowerCase(Locale.ROOT).startsWith(code.toLowerCase(Locale.ROOT) + "_"))
                return each;
        return null;
    }

    synchronized long nextStamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    /** Inserts or replaces a row (by the table's key columns, else its first column), stamped now. */
    synchronized void putRow(String tableName, Map<String, String> values) {
        Table t = table(tableName);
        for (String column : values.keySet())
            if (t.columns.stream().noneMatch(column::equalsIgnoreCase) && !t.inSchema)
                t.columns.add(column);
        List<String> keys = !t.keys.isEmpty() ? t.keys
                : (!t.columns.isEmpty() ? t.columns.subList(0, 1) : new ArrayList<>(values.keySet()).subList(0, 1));
        Row found = null;
        for (Row r : t.rows) {
            boolean same = true;
            for (String k : keys)
                if (!String.valueOf(r.values.get(k)).equals(String.valueOf(values.get(k)))) {
                    same = false;
                    break;
                }
            if (same) {
                found = r;
                break;
            }
        }
        if (found == null) {
            found = new Row();
            t.rows.add(found);
        }
        found.values.putAll(values);
        found.stamp = nextStamp();
    }

    /** The rows of the table (its name or its code) whose every given column matches, as JSON objects; none without the table. */
    synchronized List<JsonObject> rows(String table, Map<String, String> filter) {
        List<JsonObject> out = new ArrayList<>();
        Table t = findTableByCode(table);
        if (t != null)
            for (JsonElement e : rowsAsJson(t, new HashMap<>(filter)))
                out.add(e.getAsJsonObject());
        return out;
    }

    /** The same rows but the deleted ones (IsDelete 1). */
    synchronized List<JsonObject> liveRows(String table, Map<String, String> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows(table, filter))
            if (!"1".equals(str(r, "IsDelete")))
                out.add(r);
        return out;
    }

    /** Rows of a table as JSON objects (all values as text), those whose every given column matches. */
    synchronized JsonArray rowsAsJson(Table t, Map<String, String> filter) {
        JsonArray out = new JsonArray();
        for (Row r : t.rows) {
            boolean ok = true;
            for (Map.Entry<String, String> f : filter.entrySet()) {
                String key = f.getKey();
                // CustomerID on MS07_Customer is the table's own id, TID
                if (!r.values.containsKey(key) && key.endsWith("ID") && key.length() > 2
                        && t.name.toLowerCase(Locale.ROOT).contains("_" + key.substring(0, key.length() - 2).toLowerCase(Locale.ROOT)))
                    key = "TID";
                if (r.values.containsKey(key) && !(key.toLowerCase(Locale.ROOT).endsWith("name")
                        ? String.valueOf(r.values.get(key)).contains(f.getValue())
                        : String.valueOf(r.values.get(key)).equalsIgnoreCase(f.getValue())))
                    ok = false;
            }
            if (!ok)
                continue;
            JsonObject o = new JsonObject();
            List<String> cols = t.columns.isEmpty() ? new ArrayList<>(r.values.keySet()) : t.columns;
            for (String c : cols)
                o.addProperty(c, r.values.get(c));
            out.add(o);
        }
        return out;
    }

    // ---------- web-API records ----------

    public synchronized List<JsonObject> records(String collection) {
        return records.computeIfAbsent(collection.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
    }

    synchronized boolean hasRecords(String collection) {
        List<JsonObject> list = records.get(collection.toLowerCase(Locale.ROOT));
        return list != null && !list.isEmpty();
    }

    // ---------- time ----------

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(DB_PATTERN);
        f.setTimeZone(ZONE);
        return f.format(new Date(millis));
    }

    /** A time the app sent back (its LastSyncTime, "1900-01-01" after a reset); 0 when unreadable. */
    static long parseTime(String text) {
        if (text == null)
            return 0;
        for (String p : new String[]{DB_PATTERN, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setTimeZone(ZONE);
                f.setLenient(false);
                return f.parse(text.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    // ---------- helpers ----------

    static String str(JsonObject o, String key) {
        if (o == null)
            return "";
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(key) && e.getValue() != null && !e.getValue().isJsonNull())
                return e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
        return "";
    }

    static Map<String, String> toStrings(JsonObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            map.put(e.getKey(), v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return map;
    }

    private static JsonObject readObject(File f) throws IOException {
        if (!f.isFile())
            return new JsonObject();
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonArray readArray(File f) throws IOException {
        JsonElement e = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null)
                for (File c : children)
                    copyTree(c, new File(to, c.getName()));
        } else
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
