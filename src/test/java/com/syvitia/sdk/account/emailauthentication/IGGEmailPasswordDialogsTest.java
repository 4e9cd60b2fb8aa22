/*
 * Opens the password-change and password-reset web dialogs on a Robolectric activity and checks
 * the page URL each one loads. It also checks that each way of closing hides the dialog and calls
 * the close listener exactly once.
 */
package com.syvitia.sdk.account.emailauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IGGEmailPasswordDialogsTest {
    /**
     * Running count of close-listener calls across both dialogs; closedTimes checks this
     * cumulative value.
     */
    private int closed;

    private static IGGWebViewer viewer() {
        return (IGGWebViewer) ShadowDialog.getLatestDialog();
    }

    private static String loaded() {
        WebView web = viewer().findViewById(R.id.wv_auth_content);
        return shadowOf(web).getLastLoadedUrl();
    }

    private void closedTimes(int times) {
        // Idling the main looper runs any posted dismissal work before the dialog state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer().isShowing());
        assertEquals(times, closed);
    }

    @Test
    public void dialogsLoadTheProxysPageAndReportClosing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGEmailPasswordModificationDialog change = new IGGEmailPasswordModificationDialog(activity);
        // The change dialog builds its URL from this proxy: signed_key comes from the access key,
        // followed by gameid and lang.
        change.setCompatProxy(new IGGEmailPasswordDialogCompatProxy() {
            public String getAccessKey() { return "ak42"; }
            public String getGameId() { return "1001"; }
            public String getLang() { return "de"; }
        });
        change.setListener(() -> closed++);
        change.show();
        assertEquals("https://passport.example/game/change_password.php?signed_key=ak42&gameid=1001&lang=de", loaded());
        WebView web = viewer().findViewById(R.id.wv_auth_content);
        // The web view client intercepts this iggsdk close URL, which closes the dialog just as
        // the rl_back click does below.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "iggsdk://account.emailauthentication/close_actived_dialog");
        closedTimes(1);
        change.show();
        viewer().findViewById(R.id.rl_back).performClick();
        closedTimes(2);

        // The retrieve dialog has no proxy, so its game id comes from the shared SDK settings, and
        // its URL carries lang=en.
        IGGSDKFundamental.sharedInstance().setGameId("1001");
        IGGEmailPasswordRetrieveDialog retrieve = new IGGEmailPasswordRetrieveDialog(activity);
        retrieve.setListener(() -> closed++);
        retrieve.show();
        assertEquals("https://passport.example/game/reset_password.php?lang=en&gameid=1001", loaded());
        retrieve.close();
        closedTimes(3);
    }
}
