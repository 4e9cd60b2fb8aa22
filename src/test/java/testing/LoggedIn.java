package testing;

import android.app.Application;
import com.syvitia.sdk.IGGComplianceReviewConfiguration;
import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.Kungfu;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import gameserver.GameServer;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

/** The SDK as the game sets it up: Kungfu (game 1001) initialized on the stand-in server, then IGG id 42 logged in. */
public final class LoggedIn {
    private LoggedIn() {
    }

    @SuppressWarnings("unchecked")
    public static Kungfu kungfu(GameServer server, String configKey) {
        Application app = RuntimeEnvironment.getApplication();
        Kungfu kungfu = new Kungfu();
        kungfu.setConfigurationProvider(new IGGConfigurationProvider() {
            public String getAppId() { return "1001"; }
            public IGGGameDelegate getGameDelegate() { return null; }
            public String getFamily() { return ""; }
            public String getPaymentKey() { return ""; }
            public String getGameId() { return "1001"; }
            public String getSecretKey() { return "secret"; }
            public String getRegionalCenter() { return ""; }
            public String getDataCenter() { return ""; }
            public boolean isChinaMainland() { return true; }
            public boolean isUseExternalStorage() { return false; }
            public boolean isSwitchHttps() { return false; }
            public IGGComplianceReviewConfiguration getComplianceReviewConfiguration() { return null; }
            public Application getApplication() { return app; }
            public boolean isPushMessageCustomHandle() { return false; }
        });
        boolean[] done = {false};
        kungfu.initialize(configKey, new Kungfu.IGGSDKInitFinishedListener() {
            public void onInitialized(IGGPrimaryAppConfig c, IGGEasternStandardTime t) { done[0] = true; }
            public void onFailback(IGGPrimaryAppConfigBackup c, IGGEasternStandardTime t) { throw new AssertionError("config"); }
        });
        Idle.until(() -> done[0]);
        ((Map<String, String>) server.state.get("accounts")).put("42", "ak42");
        new IGGSession("42", "ak42").makeCurrent();
        return kungfu;
    }
}
