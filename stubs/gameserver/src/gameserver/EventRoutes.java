// Stand-in for the Kinesis service the SDK's event recorder submits to: POST kinesis/<stream> with
// {"records":[...]} stores the records in memory, GET kinesis/<stream> lists them.
package gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventRoutes {
    /** s.state key of the stored records: a Map from stream name to its List of record strings, in arrival order. */
    static final String KINESIS = "kinesis";

    private EventRoutes() {
    }

    static void register(GameServer s) {
        Map<String, List<String>> streams = new ConcurrentHashMap<>();
        s.state.put(KINESIS, streams);

        // GET answers {"stream":..,"count":n,"records":[...]}: a record that is a JSON object (an event packet) is
        // listed as that object, any other as its string.
        s.route("kinesis", r -> {
            String stream = r.path.startsWith("kinesis/") ? r.path.substring("kinesis/".length()) : "";
            if (stream.isEmpty()) {
                return GameServer.error(GameServer.MISSING_PARAMETER);
            }
            if ("POST".equals(r.method)) {
                JSONArray records = r.body.trim().startsWith("{") ? new JSONObject(r.body).optJSONArray("records") : null;
                if (records == null) {
                    return GameServer.error(GameServer.MISSING_PARAMETER);
                }
                List<String> stored = streams.computeIfAbsent(stream, k -> new CopyOnWriteArrayList<>());
                List<String> received = new ArrayList<>();
                for (int i = 0; i < records.length(); i++) {
                    received.add(records.getString(i));
                }
                stored.addAll(received);
                return GameServer.ok(new JSONObject().put("stream", stream).put("accepted", received.size())
                        .put("count", stored.size()));
            }
            if ("GET".equals(r.method)) {
                JSONArray list = new JSONArray();
                for (String record : streams.getOrDefault(stream, new ArrayList<>())) {
                    list.put(listed(record));
                }
                return GameServer.ok(new JSONObject().put("stream", stream).put("count", list.length()).put("records", list));
            }
            return GameServer.status(405);
        });
    }

    private static Object listed(String record) {
        try {
            return new JSONObject(record);
        } catch (JSONException e) {
            return record;
        }
    }
}
