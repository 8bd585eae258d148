package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For tests: the web-API records that the running stand-in server holds in a collection
 * (Area.Module), and rows put into its synced tables as another user's phone uploads them.
 */
public final class ServerState {
    private ServerState() {
    }

    public static List<JsonObject> records(String collection) {
        ServerData data = StandInServer.data();
        synchronized (data) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : data.records(collection)) out.add(r.deepCopy());
            return out;
        }
    }

    public static void upload(String table, Map<String, String> row) {
        StandInServer.data().putRow(table, row);
    }
}
