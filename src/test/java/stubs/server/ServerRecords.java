package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** For tests: the web-API records that the running stand-in server holds in a collection (Area.Module). */
public final class ServerRecords {
    private ServerRecords() {
    }

    public static List<JsonObject> of(String collection) {
        ServerData data = StandInServer.data();
        synchronized (data) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : data.records(collection)) out.add(r.deepCopy());
            return out;
        }
    }
}
