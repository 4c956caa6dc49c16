// Stand-in of the app's server: the scale/rope sync and the band sync (HTTP android_sync.do and
// encBandjson.do, TCP 8993, WebSocket /json.do), answered phase by phase from the rows it holds.
// Rows are kept as the client sent them (without its dataKey), under the email without '#', and get
// a server key (syncKey) from one counter for scale rows and one for band rows; a new row that brings
// a key no row holds (the client's answer to phase 11 after the server lost rows) keeps it. A row
// with a known syncKey, or else with the same dataType and measureTime (scale) / collectTime (band),
// is updated in place. Dates are compared as "yyyy-MM-dd HH:mm:ss" text, as the client does.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class Sync {
    static final String NO_DATE = "1900-01-01 00:00:00";
    /** Rows per answer of a band key exchange; more follow in TCP phase 3 / WebSocket phase 7. */
    static final int PAGE = 100;

    public final List<JsonObject> scaleRows = new ArrayList<>();
    public final List<JsonObject> bandRows = new ArrayList<>();
    private int mNextScaleKey = 1, mNextBandKey = 1;

    /** Scale and rope (DataSyncService, TCP "sync_scale*"): C 1/3/6/8, S 2/4/5/7/9. */
    public synchronized JsonObject scale(JsonObject req) {
        String email = Server.email(req);
        JsonObject res = reply(req);
        JsonArray list = new JsonArray();
        res.add("dataList", list);
        Predicate<JsonObject> mine = r -> email.equals(Server.str(r, "email", ""));
        switch (Server.i(req, "phase")) {
            case 1:
                for (JsonElement e : Server.arr(req, "dataList")) {
                    list.add(keys(e.getAsJsonObject(), put(scaleRows, e.getAsJsonObject(), email, "measureTime", true)));
                }
                return phase(res, 2);
            case 3: {
                String date = Server.str(req, "updDate", NO_DATE);
                select(scaleRows, mine.and(r -> date(r).compareTo(date) > 0), list);
                String max = maxDate(scaleRows, mine);
                if (list.size() > 0) {
                    phase(res, 4);
                } else if (date.compareTo(max) > 0) {
                    res.addProperty("updDate", max);
                    return phase(res, 5);
                } else {
                    phase(res, 7);
                }
                res.addProperty("count", count(scaleRows, mine));
                return res;
            }
            case 6:
                for (JsonElement e : Server.arr(req, "dataList")) put(scaleRows, e.getAsJsonObject(), email, "measureTime", true);
                res.addProperty("count", count(scaleRows, mine));
                return phase(res, 7);
            case 8: {
                Set<Integer> held = new HashSet<>();
                for (JsonElement e : Server.arr(req, "dataList")) held.add(Server.i(e.getAsJsonObject(), "syncKey"));
                select(scaleRows, mine.and(r -> !held.contains(Server.i(r, "syncKey"))), list);
                return phase(res, 9);
            }
            default:
                return fail(res);
        }
    }

    /** Band over HTTP (BandDataSyncService, op sync_band_data): C 1/3/6, S 2/4/5/7. */
    public synchronized JsonObject bandHttp(JsonObject req) {
        String email = Server.email(req);
        JsonObject res = reply(req);
        String[] lists = {"heartDataList", "stepDataList", "sleepDataList"};
        for (String name : lists) res.add(name, new JsonArray());
        Predicate<JsonObject> mine = r -> email.equals(Server.str(r, "email", ""));
        switch (Server.i(req, "phase")) {
            case 1:
                for (String name : lists) {
                    for (JsonElement e : Server.arr(req, name)) {
                        res.getAsJsonArray(name).add(keys(e.getAsJsonObject(), put(bandRows, e.getAsJsonObject(), email, "collectTime", false)));
                    }
                }
                return phase(res, 2);
            case 3: {
                String date = Server.str(req, "updDate", NO_DATE);
                JsonArray newer = new JsonArray();
                select(bandRows, mine.and(r -> date(r).compareTo(date) > 0), newer);
                for (JsonElement e : newer) res.getAsJsonArray(listOf(Server.i(e.getAsJsonObject(), "dataType"))).add(e);
                String max = maxDate(bandRows, mine);
                if (newer.size() > 0) return phase(res, 4);
                if (date.compareTo(max) > 0) {
                    res.addProperty("updDate", max);
                    return phase(res, 5);
                }
                return phase(res, 7);
            }
            case 6:
                for (String name : lists) {
                    for (JsonElement e : Server.arr(req, name)) put(bandRows, e.getAsJsonObject(), email, "collectTime", false);
                }
                return phase(res, 7);
            default:
                return fail(res);
        }
    }

    /**
     * One band stream (op sync_band_heart/step/sleep) over TCP (pages == null) or the WebSocket
     * (pages: the connection's paging state). Returns null where the protocol has no answer.
     * 1 {syncKey} → the rows above that key: 2, or a page with more to come (TCP 3, WebSocket 7,
     * whose echo 7 asks for the next page); 3 (WebSocket) / 4 (TCP) rows → 4 / 5 with their keys;
     * 6 {updDate} → 11 asking for the client's rows changed since the server's newest
     * date when the client's is newer, else 7 with the rows changed after the client's date;
     * 10 rows → stored, 7.
     */
    public synchronized JsonObject band(JsonObject req, Map<String, Integer> pages) {
        String op = Server.str(req, "op", ""), email = Server.email(req);
        int type = op.endsWith("heart") ? 3 : op.endsWith("sleep") ? 2 : 0;
        String name = listOf(type);
        JsonObject res = reply(req);
        JsonArray list = new JsonArray();
        res.add(name, list);
        Predicate<JsonObject> mine = r -> email.equals(Server.str(r, "email", "")) && listOf(Server.i(r, "dataType")).equals(name);
        int phase = Server.i(req, "phase");
        if (phase == 1 || (phase == 7 && pages != null && pages.containsKey(op))) {
            int after = phase == 1 ? Server.i(req, "syncKey") : pages.get(op);
            select(bandRows, mine.and(r -> Server.i(r, "syncKey") > after), list);
            boolean more = list.size() > PAGE;
            while (list.size() > PAGE) list.remove(PAGE);
            if (pages != null && more) pages.put(op, Server.i(list.get(PAGE - 1).getAsJsonObject(), "syncKey"));
            else if (pages != null) pages.remove(op);
            return phase(res, more ? (pages != null ? 7 : 3) : 2);
        }
        if (phase == 3 && pages != null || phase == 4) {
            for (JsonElement e : Server.arr(req, name)) list.add(keys(e.getAsJsonObject(), put(bandRows, e.getAsJsonObject(), email, "collectTime", false)));
            return phase(res, phase + 1);
        }
        if (phase == 6) {
            String date = Server.str(req, "updDate", ""), max = maxDate(bandRows, mine);
            if (date.compareTo(max) > 0) {
                res.addProperty("updDate", max);
                return phase(res, 11);
            }
            select(bandRows, mine.and(r -> date(r).compareTo(date) > 0), list);
            return phase(res, 7);
        }
        if (phase == 10) {
            for (JsonElement e : Server.arr(req, name)) put(bandRows, e.getAsJsonObject(), email, "collectTime", false);
            return phase(res, 7);
        }
        return null;
    }

    private int put(List<JsonObject> rows, JsonObject row, String email, String natural, boolean scale) {
        JsonObject r = row.deepCopy();
        r.remove("dataKey");
        r.addProperty("email", email);
        int key = Server.i(row, "syncKey"), at = -1;
        for (int n = 0; n < rows.size() && at < 0 && key > 0; n++) {
            if (Server.i(rows.get(n), "syncKey") == key && email.equals(Server.str(rows.get(n), "email", ""))) at = n;
        }
        String when = Server.str(row, natural, null);
        for (int n = 0; n < rows.size() && at < 0 && when != null; n++) {
            JsonObject o = rows.get(n);
            if (email.equals(Server.str(o, "email", "")) && when.equals(Server.str(o, natural, null))
                    && Server.i(o, "dataType") == Server.i(row, "dataType")) at = n;
        }
        if (at >= 0) {
            key = Server.i(rows.get(at), "syncKey");
            r.addProperty("syncKey", key);
            rows.set(at, r);
        } else {
            final int held = key;
            if (key <= 0 || rows.stream().anyMatch(o -> Server.i(o, "syncKey") == held)) key = scale ? mNextScaleKey++ : mNextBandKey++;
            else if (scale) mNextScaleKey = Math.max(mNextScaleKey, key + 1);
            else mNextBandKey = Math.max(mNextBandKey, key + 1);
            r.addProperty("syncKey", key);
            rows.add(r);
        }
        return key;
    }

    private static JsonObject keys(JsonObject row, int syncKey) {
        JsonObject k = new JsonObject();
        k.add("dataKey", row.get("dataKey"));
        k.addProperty("syncKey", syncKey);
        return k;
    }

    private static String listOf(int dataType) {
        return dataType == 3 ? "heartDataList" : dataType == 2 ? "sleepDataList" : "stepDataList";
    }

    private static String date(JsonObject row) {
        return Server.str(row, "updDate", "");
    }

    private static String maxDate(List<JsonObject> rows, Predicate<JsonObject> which) {
        String max = NO_DATE;
        for (JsonObject r : rows) if (which.test(r) && date(r).compareTo(max) > 0) max = date(r);
        return max;
    }

    private static int count(List<JsonObject> rows, Predicate<JsonObject> which) {
        return (int) rows.stream().filter(which).count();
    }

    private static void select(List<JsonObject> rows, Predicate<JsonObject> which, JsonArray into) {
        for (JsonObject r : rows) if (which.test(r)) into.add(r.deepCopy());
    }

    private static JsonObject reply(JsonObject req) {
        JsonObject res = new JsonObject();
        res.addProperty("op", Server.str(req, "op", ""));
        res.addProperty("email", Server.email(req));
        res.addProperty("resultCode", 0);
        return res;
    }

    private static JsonObject phase(JsonObject res, int phase) {
        res.addProperty("phase", phase);
        return res;
    }

    private static JsonObject fail(JsonObject res) {
        res.addProperty("resultCode", 1);
        res.addProperty("resultMsg", "unknown phase");
        return res;
    }
}
