/*
 * Stand-in back-end server: data sync at syncUrl. Download (TransformType "2") answers every table asked
 * for with its rows changed since the table's LastSyncTime (of the user's own tables, only the requester's
 * rows: OWN_ROWS; of the stores, those linked to the requester in RS07_Customer_User); upload (TransformType "1", body = request JSON
 * + "\n" + Base64 stream) stores the rows it carries (a message reply, TS15, also as its message's MS41
 * row). The binary stream is the app's own encoding,
 * com.sylatia.datasync.util.ConvertType; the columns of each table follow the app's schema
 * (src/main/assets/SQL/create_table.sql) in their order. ?action=GetUpdatedTableData is the same download
 * as JSON rows inside the web-API envelope.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sylatia.datasync.util.ConvertType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SyncApi {

    private final ServerData data;
    private final WebApi web;

    SyncApi(ServerData data, WebApi web) {
        this.data = data;
        this.web = web;
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        String body = StandInServer.readText(ex);
        data.reloadSchema();
        if ("GetUpdatedTableData".equalsIgnoreCase(q.get("action"))) {
            StandInServer.sendJson(ex, updatedTableData(StandInServer.parseObject(body)));
            return;
        }
        if (q.containsKey("action")) {
            StandInServer.sendJson(ex, web.call(q.get("action"), StandInServer.parseObject(body)));
            return;
        }
        int newline = body.indexOf('\n');
        JsonObject request = StandInServer.parseObject(newline < 0 ? body : body.substring(0, newline));
        JsonObject res = new JsonObject();
        try {
            if ("1".equals(ServerData.str(request, "TransformType")))
                upload(newline < 0 ? "" : body.substring(newline + 1).trim(), res);
            else
                download(request, res, StandInServer.baseUrl(ex));
        } catch (IOException | RuntimeException e) {
            res = new JsonObject();
            res.addProperty("Code", 500);
            res.addProperty("DownloadData", "");
            res.addProperty("LastSyncTime", "");
            res.addProperty("Message", "数据同步失败: " + e.getMessage());
        }
        StandInServer.sendJson(ex, res);
    }

    /**
     * Download; a value holding ${server} (a URL of this server, e.g. CM01 C303) gets this server's address,
     * ${today} gets today's date (yyyy-MM-dd, e.g. MS19 VisitDate).
     */
    private void download(JsonObject request, JsonObject res, String base) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String lastSyncTime;
        synchronized (data) {
            long until = data.nextStamp();
            lastSyncTime = ServerData.format(until);
            ConvertType.writeHeader(out);
            for (Map.Entry<String, Long> asked : askedTables(request.get("DownloadTables")).entrySet()) {
                ServerData.Table t = data.findTable(asked.getKey());
                if (t == null || t.columns.isEmpty())
                    continue;
                List<String[]> rows = new ArrayList<>();
                for (ServerData.Row r : t.rows) {
                    long stamp = personsStamp(t, r, request);
                    if (stamp <= asked.getValue() || stamp > until || !sameDomain(r, request) || !ownRow(t, r, request))
                        continue;
                    String[] row = new String[t.columns.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = r.values.get(t.columns.get(i));
                        if (row[i] != null)
                            row[i] = row[i].replace("${server}", base).replace("${today}", LocalDate.now(ServerData.ZONE.toZoneId()).toString());
                    }
                    rows.add(row);
                }
                int[] types = new int[t.columns.size()];
                Arrays.fill(types, ConvertType.TYPE_STRING);
                ConvertType.writeTable(out, t.name, types, rows);
            }
            ConvertType.writeEnd(out);
        }
        res.addProperty("Code", 0);
        res.addProperty("DownloadData", Base64.getEncoder().encodeToString(out.toByteArray()));
        res.addProperty("LastSyncTime", lastSyncTime);
        res.addProperty("Message", "OK");
    }

    /** A row that names a DomainID goes only to that domain. */
    private static boolean sameDomain(ServerData.Row r, JsonObject request) {
        String own = r.values.get("DomainID");
        String asked = ServerData.str(request, "DomainID");
        return own == null || own.isEmpty() || asked.isEmpty() || own.equalsIgnoreCase(asked);
    }

    /**
     * Tables of the user's own rows {table, its column, what of the requester's it must hold}: the app reads
     * them without a filter (one account in MS01_Account, the menus of RS03_Role_Menu, the customers of
     * RS07_Customer_User, the van in MS09_Vehicle, the proofs of MS135 and the plans of MS136, which the
     * app counts and edits as the user's own, the visit plans of MS19, today's route of MS169 and the visits of MS23 and
     * MS140, which the visit lists and counts read as the user's own), so only the requester's rows are sent.
     * A row with an empty column goes to all.
     */
    private static final String[][] OWN_ROWS = {{"MS01_Account", "TID", "AccountID"}, {"MS04_Role", "TID", "RoleID"},
            {"RS03_Role_Menu", "RoleID", "RoleID"}, {"RS07_Customer_User", "AccountID", "AccountID"},
            {"MS09_Vehicle", "PersonID", "PersonID"}, {"TS115_IdentityVerification", "PersonID", "PersonID"},
            {"MS146_CoinOwerBalance", "PersonID", "PersonID"}, {"MS207_PromotionPlan", "PersonID", "PersonID"},
            {"MS135_ClockOutRecord", "PersonID", "PersonID"}, {"MS136_WorkRecordScore", "PersonID", "PersonID"},
            {"MS19_VisitPlan", "AccountID", "AccountID"}, {"MS169_RouteUseRecord", "AccountID", "AccountID"},
            {"MS23_Visit", "AccountID", "AccountID"}, {"MS140_WorkRecord", "AccountID", "AccountID"}};

    private boolean ownRow(ServerData.Table t, ServerData.Row r, JsonObject request) {
        for (String[] own : OWN_ROWS) {
            String value = r.values.get(own[1]);
            String account = ServerData.str(request, "AccountID");
            if (!own[0].equalsIgnoreCase(t.name) || value == null || value.isEmpty() || account.isEmpty())
                continue;
            if (own[2].equals("RoleID"))
                return rolesOf(account).contains(value.toLowerCase());
            return value.equalsIgnoreCase(ServerData.str(request, own[2]));
        }
        return true;
    }

    /**
     * When the row is new to the requester: its own stamp; a store (MS07_Customer) goes only to the accounts
     * linked to it (live RS07_Customer_User rows), and again when a link is newer than the store; Long.MIN_VALUE = not theirs.
     */
    private long personsStamp(ServerData.Table t, ServerData.Row r, JsonObject request) {
        String account = ServerData.str(request, "AccountID");
        if (!"MS07_Customer".equalsIgnoreCase(t.name) || account.isEmpty())
            return r.stamp;
        long stamp = Long.MIN_VALUE;
        ServerData.Table links = data.findTable("RS07_Customer_User");
        if (links != null)
            for (ServerData.Row l : links.rows)
                if (account.equalsIgnoreCase(l.values.get("AccountID")) && !"1".equals(l.values.get("IsDelete"))
                        && String.valueOf(r.values.get("TID")).equalsIgnoreCase(l.values.get("CustomerID")))
                    stamp = Math.max(stamp, Math.max(r.stamp, l.stamp));
        return stamp;
    }

    /** The roles of an account: RoleID of its MS01_Account rows and of its user in company.json. */
    private List<String> rolesOf(String accountID) {
        List<String> roles = new ArrayList<>();
        ServerData.Table accounts = data.findTable("MS01_Account");
        if (accounts != null)
            for (ServerData.Row a : accounts.rows)
                if (accountID.equalsIgnoreCase(a.values.get("TID")) && a.values.get("RoleID") != null)
                    roles.add(a.values.get("RoleID").toLowerCase());
        roles.add(ServerData.str(data.findUserByAccountID(accountID), "roleID").toLowerCase());
        return roles;
    }

    /** DownloadTables items, whatever the spelling of their keys (TableName, _tableName...). */
    private static Map<String, Long> askedTables(JsonElement items) {
        Map<String, Long> out = new LinkedHashMap<>();
        if (items == null || !items.isJsonArray())
            return out;
        for (JsonElement e : items.getAsJsonArray()) {
            if (!e.isJsonObject())
                continue;
            String name = "";
            String time = "";
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                String key = kv.getKey().replace("_", "").toLowerCase();
                String value = kv.getValue().isJsonNull() ? "" : kv.getValue().getAsString();
                if (key.equals("tablename"))
                    name = value;
                if (key.equals("lastsynctime") || key.equals("lastupdatetime"))
                    time = value;
            }
            if (!name.isEmpty())
                out.put(name, ServerData.parseTime(time));
        }
        return out;
    }

    private void upload(String base64, JsonObject res) throws IOException {
        int count = 0;
        if (!base64.isEmpty()) {
            Map<String, List<String[]>> tables = ConvertType.readTables(
                    new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            synchronized (data) {
                List<Map<String, String>> soldLines = new ArrayList<>();   // sale-note lines new to the server
                List<Map<String, String>> reservedLines = new ArrayList<>();   // reserve and give-back lines new to the server
                for (Map.Entry<String, List<String[]>> t : tables.entrySet()) {
                    ServerData.Table table = data.table(t.getKey());
                    for (String[] row : t.getValue()) {
                        if (table.columns.size() != row.length)
                            throw new IOException(t.getKey() + " 列数不一致: 收到 " + row.length + " 列, 服务端 " + table.columns.size() + " 列");
                        Map<String, String> values = new LinkedHashMap<>();
                        for (int i = 0; i < row.length; i++)
                            values.put(table.columns.get(i), row[i]);
                        if (t.getKey().equalsIgnoreCase("TS09_SaleNoteDetail") && data.rows(t.getKey(), Map.of("TID", String.valueOf(values.get("TID")))).isEmpty())
                            soldLines.add(values);
                        if (t.getKey().equalsIgnoreCase("TS44_OrderGoodsDetail") && data.rows(t.getKey(), Map.of("TID", String.valueOf(values.get("TID")))).isEmpty())
                            reservedLines.add(values);
                        data.putRow(t.getKey(), values);
                        if (t.getKey().equalsIgnoreCase("TS15_MessageReply"))
                            data.putRow("MS41_MessageReply", values);   // the reply joins its message's replies
                        count++;
                    }
                }
                VanSalesActions van = new VanSalesActions(data);
                van.sold(soldLines);   // what the van sold leaves its stock
                van.reserved(reservedLines);   // what a customer reserved or took back moves its warehouse's stock
            }
        }
        res.addProperty("Code", 0);
        res.addProperty("DownloadData", "");
        res.addProperty("LastSyncTime", ServerData.now());
        res.addProperty("Message", "OK");
        System.out.println("stand-in server: sync upload stored " + count + " rows");
    }

    /** GetUpdatedTableData: {LastSyncInfo:{DownloadTables:[{TableName, LastSyncTime}]}} -> rows as text arrays. */
    private JsonObject updatedTableData(JsonObject envelope) {
        JsonObject params = WebApi.parameters(envelope);
        JsonObject info = params.has("LastSyncInfo") && params.get("LastSyncInfo").isJsonObject()
                ? params.getAsJsonObject("LastSyncInfo") : params;
        JsonArray tablesOut = new JsonArray();
        synchronized (data) {
            long until = data.nextStamp();
            for (Map.Entry<String, Long> asked : askedTables(info.get("DownloadTables")).entrySet()) {
                ServerData.Table t = data.findTable(asked.getKey());
                if (t == null || t.columns.isEmpty())
                    continue;
                JsonArray rows = new JsonArray();
                for (ServerData.Row r : t.rows) {
                    long stamp = personsStamp(t, r, envelope);
                    if (stamp <= asked.getValue() || stamp > until || !sameDomain(r, envelope) || !ownRow(t, r, envelope))
                        continue;
                    JsonArray row = new JsonArray();
                    for (String c : t.columns) {
                        String value = r.values.get(c);
                        row.add(value == null ? null : value.replace("${today}", LocalDate.now(ServerData.ZONE.toZoneId()).toString()));
                    }
                    rows.add(row);
                }
                JsonObject table = new JsonObject();
                table.addProperty("TableName", t.name);
                table.addProperty("LastUpdateTime", ServerData.format(until));
                table.add("Rows", rows);
                tablesOut.add(table);
            }
        }
        JsonObject dataOut = new JsonObject();
        dataOut.add("DownloadedTables", tablesOut);
        JsonObject res = new JsonObject();
        res.addProperty("ResultCode", 0);
        res.addProperty("Message", "OK");
        res.add("Data", dataOut);
        return res;
    }
}
