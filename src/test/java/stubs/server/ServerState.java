package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For tests: what the running stand-in server holds (rows of its tables, the web-API records of a
 * collection, Area.Module), and rows put into its synced tables as another user's phone uploads them.
 */
public final class ServerState {
    private ServerState() {
    }

    /** The rows of a synced table (code like "MS09" or full name) whose every given column matches. */
    public static List<JsonObject> rows(String table, Map<String, String> filter) {
        return StandInServer.data().rows(table, filter);
    }

    /** The same rows but the deleted ones (IsDelete 1), each as column → text. */
    public static List<Map<String, String>> liveRows(String table, Map<String, String> filter) {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonObject row : StandInServer.data().liveRows(table, filter))
            out.add(ServerData.toStrings(row));
        return out;
    }

    /** The records of a web-API collection (Area.Module) as the server keeps them. */
    public static List<JsonObject> records(String collection) {
        ServerData data = StandInServer.data();
        List<JsonObject> out = new ArrayList<>();
        synchronized (data) {   // copies, taken while the server keeps its records still
            for (JsonObject r : data.records(collection))
                out.add(r.deepCopy());
        }
        return out;
    }

    public static void upload(String table, Map<String, String> row) {
        StandInServer.data().putRow(table, row);
    }

    /** A web-API action as another user's phone sends it (envelope with the user's ids, Parameters as given). */
    public static JsonObject call(String action, String accountId, String personId, JsonObject parameters) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("DomainID", "d0000000-0000-4000-8000-000000000001");
        envelope.addProperty("AccountID", accountId);
        envelope.addProperty("PersonID", personId);
        envelope.add("Parameters", parameters);
        return new WebApi(StandInServer.data()).call(action, envelope);
    }
}
