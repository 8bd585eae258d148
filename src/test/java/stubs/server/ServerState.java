package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the running stand-in server holds, for tests to read back: rows of its tables, its records. */
public final class ServerState {
    private ServerState() {
    }

    /** The rows of a synced table (code like "MS09" or full name) whose every given column matches. */
    public static List<JsonObject> rows(String table, Map<String, String> filter) {
        ServerData data = StandInServer.data();
        List<JsonObject> out = new ArrayList<>();
        ServerData.Table t = data.findTableByCode(table);
        if (t == null) return out;
        JsonArray rows = data.rowsAsJson(t, filter);
        rows.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The records of a web-API collection (Area.Module) as the server keeps them. */
    public static List<JsonObject> records(String collection) {
        ServerData data = StandInServer.data();
        synchronized (data) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : data.records(collection)) out.add(r.deepCopy());
            return out;
        }
    }
}
