/*
 * Keeps signed agreements, real-name states and passport tokens in memory only. The agreement page
 * shows just a title and version, not the agreement's text. Real-name verification accepts any
 * non-empty name with a birth year within the last 120 years. Passport sign-in needs only an
 * account name, with no password or other credential.
 */
package gameserver;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes of the modules area: agreement/status|sign|assigned|signed|terminate (+ agreement/document/<id>, the page an
 * agreement's url names), game/compliance/status, realname, passport/login (a form asking for the passport account's
 * name: the same name always gives the same token), game/account/passport_login and game/account/bind.
 * Shared with the app area (guest_login): s.state "accounts" = Map<String iggId, String accessKey> and
 * s.state "passports" = Map<String token, String iggId>, both ConcurrentHashMap; new accounts via newAccount(s).
 * Business errors: 100 missing parameter, 101 unknown passport token, 102 unknown IGG id, 103 passport bound to another
 * IGG id, 104 unknown access key, 105 unknown agreement or version.
 * s.state "compliance.now" (a Long, epoch ms), when set, is the server time the compliance status reports.
 */
final class ModuleRoutes {
    static final int UNKNOWN_TOKEN = 101;
    static final int UNKNOWN_IGGID = 102;
    static final int BOUND_ELSEWHERE = 103;
    static final int UNKNOWN_ACCESS_KEY = 104;
    static final int UNKNOWN_AGREEMENT = 105;

    static final String CLOSE_DIALOG_URL = "iggsdk://account.emailauthentication/close_actived_dialog";
    static final String PASSPORT_RESULT_URL = "iggsdk://account.iggpassport/result?token=";

    /** The game's agreements: id, type, title, version, inner version. */
    private static final Object[][] AGREEMENTS = {
        {1, 1, "Terms of Service", "1.0", 1},
        {2, 2, "Privacy Policy", "1.0", 1},
    };

    private ModuleRoutes() {
    }

    static void register(GameServer s) {
        Map<String, Set<String>> signed = new ConcurrentHashMap<>();   // access key -> "id:version" signed
        Map<String, String> realNames = new ConcurrentHashMap<>();     // IGG id -> "adult" | "minor"
        Map<String, String> issuedTokens = new ConcurrentHashMap<>();  // passport account name -> its token

        s.route("agreement", r -> {
            String[] parts = r.path.split("/+");
            String op = parts.length > 1 ? parts[1] : "";
            if (op.equals("document")) {
                JSONObject agreement = parts.length > 2 ? agreement(s, parts[2]) : null;
                if (agreement == null) {
                    return GameServer.status(404);
                }
                return GameServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + escape(agreement.getString("title")) + "</title></head><body><h1>"
                        + escape(agreement.getString("title")) + "</h1><p>Version " + escape(agreement.getString("version"))
                        + "</p></body></html>");
            }
            if (op.equals("assigned")) {
                return GameServer.ok(new JSONObject().put("agreements", agreements(s)));
            }
            String accessKey = r.need("access_key");
            if (!accounts(s).containsValue(accessKey)) {
                return GameServer.error(UNKNOWN_ACCESS_KEY);
            }
            Set<String> mine = signed.computeIfAbsent(accessKey, k -> ConcurrentHashMap.newKeySet());
            switch (op) {
                case "status": {
                    JSONArray unsigned = new JSONArray();
                    JSONArray all = agreements(s);
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject agreement = all.getJSONObject(i);
                        if (!mine.contains(agreement.getInt("id") + ":" + agreement.getString("version"))) {
                            unsigned.put(agreement);
                        }
                    }
                    if (unsigned.length() == 0) {
                        return GameServer.ok(new JSONObject().put("status", 1));
                    }
                    return GameServer.ok(new JSONObject().put("status", 2).put("file", new JSONObject()
                            .put("title", "Our agreements have changed")
                            .put("caption", "Please read and accept the agreements below to keep playing.")
                            .put("action_sign", "Accept")
                            .put("agreements", unsigned)));
                }
                case "sign": {
                    JSONArray list = new JSONArray(r.need("agreements"));
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        JSONObject agreement = agreement(s, item.optString("id"));
                        if (agreement == null || !agreement.getString("version").equals(item.optString("version"))) {
                            return GameServer.error(UNKNOWN_AGREEMENT);
                        }
                    }
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        mine.add(item.getInt("id") + ":" + item.getString("version"));
                    }
                    return GameServer.ok(new JSONObject());
                }
                case "signed": {
                    JSONArray mineList = new JSONArray();
                    JSONArray all = agreements(s);
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject agreement = all.getJSONObject(i);
                        if (mine.contains(agreement.getInt("id") + ":" + agreement.getString("version"))) {
                            mineList.put(agreement);
                        }
                    }
                    return GameServer.ok(new JSONObject()
                            .put("file", new JSONObject()
                                    .put("title", "Your agreements")
                                    .put("caption", "You accepted these agreements.")
                                    .put("action_sign", "OK")
                                    .put("action_refuse", "Withdraw consent")
                                    .put("agreements", mineList))
                            .put("alert", new JSONObject()
                                    .put("title", "Withdraw consent?")
                                    .put("caption", "You will have to accept the agreements again to keep playing.")
                                    .put("action_dismiss", "Keep")
                                    .put("action_terminate", "Withdraw")));
                }
                case "terminate": {
                    signed.remove(accessKey);
                    return GameServer.ok(new JSONObject());
                }
                default:
                    return GameServer.status(404);
            }
        });

        s.route("game/compliance/status", r -> {
            String iggId = r.need("iggid");
            if (!accounts(s).containsKey(iggId)) {
                return GameServer.error(UNKNOWN_IGGID);
            }
            String state = realNames.getOrDefault(iggId, "unverified");
            JSONObject restrictions = new JSONObject();
            if (state.equals("adult")) {
                restrictions.put("purchase", new JSONObject().put("single", 0.0).put("monthly", 0));
            } else {
                restrictions.put("time", new JSONObject().put("start", "20:00").put("end", "21:00")
                        .put("tips", "Minors and unverified accounts may play from 20:00 to 21:00."));
                if (state.equals("minor")) {
                    restrictions.put("purchase", new JSONObject().put("single", 50.0).put("monthly", 200));
                } else {
                    restrictions.put("purchase", new JSONObject().put("single", 0.0).put("monthly", -1));
                }
            }
            return GameServer.ok(new JSONObject()
                    .put("realname", new JSONObject().put("enable", true).put("mode", "force").put("state", state))
                    .put("restrictions", restrictions)
                    .put("timestamp", now(s)));
        });

        s.route("realname", r -> {
            String iggId = r.need("iggid");
            if (!accounts(s).containsKey(iggId)) {
                return GameServer.error(UNKNOWN_IGGID);
            }
            if (!"POST".equals(r.method)) {
                return GameServer.html(realNameForm(iggId, ""));
            }
            String name = r.params.getOrDefault("name", "").trim();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now(s));
            int year = calendar.get(Calendar.YEAR);
            int birthYear;
            try {
                birthYear = Integer.parseInt(r.params.getOrDefault("birth_year", "").trim());
            } catch (NumberFormatException e) {
                birthYear = 0;
            }
            if (name.isEmpty() || birthYear < year - 120 || birthYear > year) {
                return GameServer.html(realNameForm(iggId, "Please enter your name and a valid year of birth."));
            }
            String state = year - birthYear >= 18 ? "adult" : "minor";
            realNames.put(iggId, state);
            return GameServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta http-equiv=\"refresh\" content=\"0;url=" + CLOSE_DIALOG_URL + "\">"
                    + "<title>Real-name verification</title></head><body><p>Verified: " + state + "</p>"
                    + "<a id=\"close\" href=\"" + CLOSE_DIALOG_URL + "\">Close</a></body></html>");
        });

        s.route("passport/login", r -> {
            String scenario = r.need("scenario");
            String gameId = r.need("game_id");
            String account = r.params.getOrDefault("account", "").trim();
            if (!"POST".equals(r.method) || account.isEmpty()) {
                return GameServer.html(passportForm(scenario, gameId, "POST".equals(r.method) ? "Please enter your passport account." : ""));
            }
            String token = issuedTokens.computeIfAbsent(account, a -> "pp" + UUID.randomUUID().toString().replace("-", ""));
            return GameServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>IGG Passport</title></head>"
                    + "<body><h1>IGG Passport: " + escape(scenario) + "</h1><p>Signed in as " + escape(account) + "</p>"
                    + "<a id=\"passport_result\" href=\"" + PASSPORT_RESULT_URL + token + "\">Continue</a></body></html>");
        });

        s.route("game/account/passport_login", r -> {
            String token = r.need("token");
            Map<String, String> passports = passports(s);
            if (!issuedTokens.containsValue(token) && !passports.containsKey(token)) {
                return GameServer.error(UNKNOWN_TOKEN);
            }
            String iggId;
            synchronized (passports) {
                iggId = passports.get(token);
                if (iggId == null) {
                    iggId = newAccount(s);
                    passports.put(token, iggId);
                }
            }
            return GameServer.ok(new JSONObject().put("iggid", iggId).put("access_key", accounts(s).get(iggId)));
        });

        s.route("game/account/bind", r -> {
            String iggId = r.need("iggid");
            String token = r.need("token");
            boolean force = "1".equals(r.params.get("force"));
            Map<String, String> accounts = accounts(s);
            Map<String, String> passports = passports(s);
            if (!accounts.containsKey(iggId)) {
                return GameServer.error(UNKNOWN_IGGID);
            }
            String accessKey = r.params.get("access_key");
            if (accessKey != null && !accessKey.equals(accounts.get(iggId))) {
                return GameServer.error(UNKNOWN_ACCESS_KEY);
            }
            if (!issuedTokens.containsValue(token) && !passports.containsKey(token)) {
                return GameServer.error(UNKNOWN_TOKEN);
            }
            synchronized (passports) {
                String previous = passports.get(token);
                if (previous != null && !previous.equals(iggId) && !force) {
                    return GameServer.error(BOUND_ELSEWHERE);
                }
                passports.put(token, iggId);
            }
            return GameServer.ok(new JSONObject().put("name", passportName(token)));
        });
    }

    /** IGG id -> access key, shared with the app area's guest_login. */
    @SuppressWarnings("unchecked")
    static Map<String, String> accounts(GameServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("accounts", k -> new ConcurrentHashMap<String, String>());
    }

    /** Passport token -> IGG id. */
    @SuppressWarnings("unchecked")
    static Map<String, String> passports(GameServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("passports", k -> new ConcurrentHashMap<String, String>());
    }

    /**
     * Creates an account: the first free IGG id from 10000001 + the number of accounts (8 digits; guest ids have
     * 10), with a random access key.
     */
    static String newAccount(GameServer s) {
        Map<String, String> accounts = accounts(s);
        long n = 10000001L + accounts.size();
        while (accounts.putIfAbsent(String.valueOf(n), UUID.randomUUID().toString().replace("-", "")) != null) {
            n++;
        }
        return String.valueOf(n);
    }

    /** The passport's display name, e.g. "Passport-1a2b3c" for token "pp1a2b3c...". */
    private static String passportName(String token) {
        return "Passport-" + (token.length() > 2 ? token.substring(2, Math.min(token.length(), 8)) : token);
    }

    private static long now(GameServer s) {
        Object fixed = s.state.get("compliance.now");
        return fixed instanceof Long ? (Long) fixed : System.currentTimeMillis();
    }

    private static JSONArray agreements(GameServer s) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object[] row : AGREEMENTS) {
            list.put(new JSONObject()
                    .put("id", row[0])
                    .put("type", row[1])
                    .put("title", row[2])
                    .put("localized_name", row[2])
                    .put("version", row[3])
                    .put("inner_version", row[4])
                    .put("url", s.root() + "/agreement/document/" + row[0]));
        }
        return list;
    }

    private static JSONObject agreement(GameServer s, String id) throws JSONException {
        JSONArray all = agreements(s);
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String realNameForm(String iggId, String message) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Real-name verification</title></head><body>"
                + (message.isEmpty() ? "" : "<p id=\"message\">" + escape(message) + "</p>")
                + "<form id=\"realname\" method=\"post\" action=\"realname\">"
                + "<input type=\"hidden\" name=\"iggid\" value=\"" + escape(iggId) + "\">"
                + "<label>Name <input name=\"name\"></label>"
                + "<label>Year of birth <input name=\"birth_year\" type=\"number\"></label>"
                + "<button type=\"submit\">Verify</button></form></body></html>";
    }

    private static String passportForm(String scenario, String gameId, String message) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>IGG Passport</title></head><body>"
                + (message.isEmpty() ? "" : "<p id=\"message\">" + escape(message) + "</p>")
                + "<form id=\"passport\" method=\"post\" action=\"login\">"
                + "<input type=\"hidden\" name=\"scenario\" value=\"" + escape(scenario) + "\">"
                + "<input type=\"hidden\" name=\"game_id\" value=\"" + escape(gameId) + "\">"
                + "<label>Passport account <input name=\"account\"></label>"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
