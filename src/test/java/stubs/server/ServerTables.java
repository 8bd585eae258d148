package stubs.server;

import java.util.List;
import java.util.Map;

/** For tests: the rows that the running stand-in server holds in a table (seeded and uploaded by the app). */
public final class ServerTables {
    private ServerTables() {
    }

    public static List<Map<String, String>> rows(String table) {
        return StandInServer.data().storedRows(table);
    }
}
