package gameserver;

import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Core routes of the stand-in game server.
 *
 * GET config?game_id=<id>&key=<remote config key>   (both required, else business error 100)
 * {"error":{"code":0},"data":{
 *   "inform_type": "asap" | "kindly",              agreement inform type ("kindly" for key "test", else "asap")
 *   "app_rating_status": "0" | "1" | "2",          IGGAppRatingMode value: 0 Disable (key "review"), 1 Standard, 2 Minimized (key "test")
 *   "compliance_review": true | false,             true for key "review"
 *   "items": [ {"id": <int>, "title": "<text>", "price": <double, USD>, "rmb_price": <double, CNY>} ... ],
 *                                                  ids <game_id>01.. when game_id is numeric, else 101..
 *   "event_collection": {
 *     "mode": "Normal" | "Close",
 *     "ip": "127.0.0.1",                           the client's address as this server sees it (loopback only)
 *     "game_stream": {"stream_name": "...", "region": "us-east-1", "access_key": "...", "secret_key": "..."},
 *     "sdk_stream":  {"stream_name": "...", "region": "us-east-1", "access_key": "...", "secret_key": "..."},
 *     "limit": {"event_level": 511, "event_name_filters": ["<regex>"...], "send_internal": <minutes>},
 *     "limit_with_iggid": {"iggids": ["<igg id>"...], "event_level": <int>, "event_name_filters": [...], "send_internal": <minutes>}
 *   },
 *   "server_time": <unix seconds>
 * }}
 *
 * State: s.state "config/<game_id>/<key>" may hold a JSONObject whose keys replace those of the computed data
 * (e.g. {"app_rating_status":"0"} or {"event_collection":{...}}); an override holding "error_code" makes the route
 * answer that business error instead.
 */
final class CoreRoutes {
    static void register(GameServer s) {
        s.route("config", r -> {
            String gameId = r.need("game_id");
            String key = r.need("key");
            Object override = s.state.get("config/" + gameId + "/" + key);
            if (override instanceof JSONObject && ((JSONObject) override).has("error_code")) {
                return GameServer.error(((JSONObject) override).getInt("error_code"));
            }
            boolean review = key.equals("review");
            boolean test = key.equals("test");

            JSONObject data = new JSONObject()
                    .put("inform_type", test ? "kindly" : "asap")
                    .put("app_rating_status", review ? "0" : test ? "2" : "1")
                    .put("compliance_review", review)
                    .put("items", items(gameId, test))
                    .put("event_collection", eventCollection(gameId, key))
                    .put("server_time", System.currentTimeMillis() / 1000L);
            if (override instanceof JSONObject) {
                JSONObject replace = (JSONObject) override;
                for (Iterator<String> names = replace.keys(); names.hasNext(); ) {
                    String name = names.next();
                    data.put(name, replace.get(name));
                }
            }
            return GameServer.ok(data);
        });
    }

    private static JSONArray items(String gameId, boolean test) throws JSONException {
        String[] titles = {"Gems x60", "Gems x330", "Gems x680"};
        double[] prices = {0.99, 4.99, 9.99};
        double[] rmbPrices = {6.00, 30.00, 68.00};
        int base = gameId.matches("\\d{1,7}") ? Integer.parseInt(gameId) * 100 : 100;
        JSONArray items = new JSONArray();
        for (int i = 0; i < titles.length; i++) {
            items.put(new JSONObject()
                    .put("id", base + i + 1)
                    .put("title", test ? "[test] " + titles[i] : titles[i])
                    .put("price", prices[i])
                    .put("rmb_price", rmbPrices[i]));
        }
        return items;
    }

    private static JSONObject eventCollection(String gameId, String key) throws JSONException {
        JSONObject limit = new JSONObject()
                .put("event_level", 511)
                .put("event_name_filters", new JSONArray())
                .put("send_internal", 30);
        JSONObject limitWithIGGId = new JSONObject()
                .put("iggids", new JSONArray())
                .put("event_level", 511)
                .put("event_name_filters", new JSONArray())
                .put("send_internal", 1);
        return new JSONObject()
                .put("mode", "Normal")
                .put("ip", "127.0.0.1")
                .put("game_stream", stream(gameId, key, "game"))
                .put("sdk_stream", stream(gameId, key, "sdk"))
                .put("limit", limit)
                .put("limit_with_iggid", limitWithIGGId);
    }

    private static JSONObject stream(String gameId, String key, String client) throws JSONException {
        return new JSONObject()
                .put("stream_name", "g" + gameId.replaceAll("[^A-Za-z0-9]", "") + "-" + client + "-" + key.replaceAll("[^A-Za-z0-9]", ""))
                .put("region", "us-east-1")
                .put("access_key", "AK" + Integer.toHexString((gameId + "/" + client).hashCode()).toUpperCase())
                .put("secret_key", Integer.toHexString((gameId + "/" + key + "/" + client).hashCode()));
    }
}
