// Stand-in for the game server's app-rating and in-game reporting routes: the store entry of
// a game, and the feedback and complaints the SDK sends, kept in memory.
package gameserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

final class NetworkRoutes {
    /** s.state key of the recorded feedback requests (a List of GameServer.Request). */
    static final String FEEDBACK = "apprating/feedback";
    /** s.state key of the recorded complaint requests (a List of GameServer.Request). */
    static final String COMPLAINTS = "ingamereporting/complain/do";

    /** A feedback star score outside 1..5. */
    static final int INVALID_STAR = 102;

    private NetworkRoutes() {
    }

    static void register(GameServer s) {
        List<GameServer.Request> feedback = new CopyOnWriteArrayList<>();
        List<GameServer.Request> complaints = new CopyOnWriteArrayList<>();
        s.state.put(FEEDBACK, feedback);
        s.state.put(COMPLAINTS, complaints);

        // The game's entry in the default store, Google Play; web_url is the game's page on this server, opened when
        // the store app is missing.
        s.route("apprating/store", r -> {
            String gameId = r.need("game_id");
            JSONObject store = new JSONObject()
                    .put("name", "Google Play")
                    .put("bundle_id", "com.android.vending")
                    .put("web_url", s.root() + "/apprating/page?game_id=" + URLEncoder.encode(gameId, StandardCharsets.UTF_8));
            return GameServer.ok(new JSONObject().put("store", store));
        });
        s.route("apprating/page", r -> GameServer.html("<html><body><h1>Game " + r.need("game_id")
                + "</h1><p>Rate this game in its store.</p></body></html>"));

        s.route("apprating/feedback", r -> {
            for (String key : new String[] {"game_id", "iggid", "content", "star", "timestamp", "type_id", "sign"}) {
                r.need(key);
            }
            if (!r.params.get("star").matches("[1-5]")) {
                return GameServer.error(INVALID_STAR);
            }
            feedback.add(r);
            return GameServer.ok(new JSONObject().put("received", feedback.size()));
        });

        s.route("ingamereporting/complain/do", r -> {
            for (String key : new String[] {"game_id", "iggid", "nickname", "target_iggid", "target_nickname",
                    "content", "timestamp", "type_id", "sign"}) {
                r.need(key);
            }
            complaints.add(r);
            return GameServer.ok(new JSONObject().put("received", complaints.size()));
        });
    }
}
