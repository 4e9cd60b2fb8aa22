/*
 * Builds a Kungfu instance with a reflective proxy as its configuration provider, starts
 * initialization with the given key and waits for it on the main looper. It then records account
 * 42 with key ak42 on the server and makes that session current.
 */
package testing;

import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.Kungfu;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import gameserver.GameServer;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

/** As the game starts the SDK: Kungfu for game 1001 initialized on the stand-in server, then IGG id 42 logged in. */
public final class LoggedIn {
    private LoggedIn() {
    }

    @SuppressWarnings("unchecked")
    public static Kungfu kungfu(GameServer server, String configKey) {
        Kungfu kungfu = new Kungfu();
        // The proxy answers getApplication with the Robolectric application, any String getter
        // with "1001", any boolean getter with false, and anything else with null.
        kungfu.setConfigurationProvider((IGGConfigurationProvider) Proxy.newProxyInstance(LoggedIn.class.getClassLoader(),
                new Class<?>[] {IGGConfigurationProvider.class}, (p, m, a) ->
                        m.getName().equals("getApplication") ? RuntimeEnvironment.getApplication()
                                : m.getReturnType() == String.class ? "1001" : m.getReturnType() == boolean.class ? false : null));
        boolean[] done = {false};
        // Only onInitialized sets done: initialization that ends in onFailback leaves it false,
        // and Idle.until fails with "timed out".
        kungfu.initialize(configKey, new Kungfu.IGGSDKInitFinishedListener() {
            public void onInitialized(IGGPrimaryAppConfig c, IGGEasternStandardTime t) { done[0] = true; }
            public void onFailback(IGGPrimaryAppConfigBackup c, IGGEasternStandardTime t) { }
        });
        Idle.until(() -> done[0]);
        ((Map<String, String>) server.state.get("accounts")).put("42", "ak42");
        // The server's accounts map was given 42 → ak42 just above, so both the server and the
        // current session hold the same id and key.
        new IGGSession("42", "ak42").makeCurrent();
        return kungfu;
    }
}
