package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** For tests: the rows that the running stand-in server holds in a table (seeded and uploaded by the app). */
public final class ServerTables {
    private ServerTables() {
    }

    public static List<Map<String, String>> rows(String table) {
        List<Map<String, String>> out = new ArrayList<>();
        ServerData data = StandInServer.data();
        synchronized (data) {
            ServerData.Table t = data.findTable(table);
            if (t != null)
                for (ServerData.Row r : t.rows) out.add(new java.util.LinkedHashMap<>(r.values));
        }
        return out;
    }
}
