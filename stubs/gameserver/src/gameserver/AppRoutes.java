/*
 * Answers guest login, translation and push registration from in-memory maps. Translation only
 * tags the text with the target language, as in "[fr] hello", and never translates it.
 */
package gameserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/** The game's own routes: guest login, translation, push device registration. */
final class AppRoutes {

    @SuppressWarnings("unchecked")
    static void register(GameServer s) {
        // iggId -> access key, shared with the passport routes; deviceId -> iggId
        Map<String, String> accounts = (Map<String, String>) s.state.computeIfAbsent("accounts", k -> new ConcurrentHashMap<String, String>());
        Map<String, String> devices = new ConcurrentHashMap<>();
        // push token -> iggId ("" before login)
        Map<String, String> pushTokens = (Map<String, String>) s.state.computeIfAbsent("push_tokens", k -> new ConcurrentHashMap<String, String>());
        SecureRandom random = new SecureRandom();

        // The same device always gets the same IGG id and access key.
        s.route("game/account/guest_login", r -> {
            String deviceId = r.need("device_id");
            String iggId = devices.computeIfAbsent(deviceId, d -> {
                String id;
                do {
                    id = String.valueOf(1_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 9_000_000_000L);
                } while (accounts.putIfAbsent(id, UUID.randomUUID().toString().replace("-", "")) != null);
                return id;
            });
            String accessKey = accounts.computeIfAbsent(iggId, id -> UUID.randomUUID().toString().replace("-", ""));
            return GameServer.ok(new JSONObject().put("iggid", iggId).put("access_key", accessKey));
        });

        s.route("game/translate", r -> {
            String text = r.need("text");
            String to = r.need("to");
            return GameServer.ok(new JSONObject().put("text", "[" + to + "] " + text));
        });

        s.route("game/push/register", r -> {
            String token = r.need("token");
            String iggId = r.params.getOrDefault("iggid", "");
            pushTokens.put(token, iggId);
            return GameServer.ok(new JSONObject().put("token", token).put("iggid", iggId));
        });
    }
}
