/*
 * Drives UnityPlayerActivity through the calls a Unity game makes and checks the UnitySendMessage
 * replies left in UnityPlayer.messages, with a GameServer started for each test. await reads those
 * replies in arrival order and remembers how far it has read, so each reply is consumed once.
 * Tests steer the server through server.state and through the gateway system property. Screens the
 * activity opens are built from its started intents, and their results are fed back to it by hand.
 */
package com.syvitia.android.dragonbrawlers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.impl.BroadcastDownloaderClient;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.android.dragonbrawlers.utilsPush.DBFCMMessagingService;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGWebViewer;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.payment.general_iap.IGGCashierDeskActivity;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Idle;

/** The game's jobs G1-G15, played through UnityPlayerActivity as Unity calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Same name as the property IGGURLHelper.gateway reads on every call, so setting it changes
     * the server for the SDK's next request.
     */
    private static final String GATEWAY = "syvitia.sdk.gateway";
    /**
     * Gateway the tests switch to whenever the SDK must not reach GameServer.
     */
    private static final String DOWN = "http://127.0.0.1:1";
    private GameServer server;
    private ActivityController<UnityPlayerActivity> game;
    private UnityPlayerActivity a;
    /**
     * Index just past the last message await consumed; JUnit builds a new instance for each test,
     * so it starts at 0 each time.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // currentSession is a static field, so it is cleared to keep one test's login from
        // carrying into the next.
        IGGSession.currentSession = null;
        UnityPlayer.messages.clear();
        start();
    }

    @After
    public void tearDown() {
        // Shuts down whichever activity game holds at this point; tests that destroy theirs early
        // call start again so there is a live one here.
        game.pause().stop().destroy();
        server.stop();
    }

    private void start() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        a = game.get();
    }

    /** The message of the next UnitySendMessage to callback cb. */
    private String await(String cb) {
        // For cb "OnLogin" the prefix is "UnitySendMessage SDKManager OnLogin ", and the text
        // after it is returned.
        String prefix = "UnitySendMessage SDKManager " + cb + " ";
        String[] found = new String[1];
        Idle.until(() -> {
            for (int i = seen; i < UnityPlayer.messages.size(); i++) {
                if (UnityPlayer.messages.get(i).startsWith(prefix)) {
                    // seen jumps past every earlier message, matched or not, so replies to
                    // different callbacks must be awaited in the order they arrive.
                    seen = i + 1;
                    found[0] = UnityPlayer.messages.get(i).substring(prefix.length());
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private JSONObject json(String cb) throws Exception {
        return new JSONObject(await(cb));
    }

    /**
     * Each call consumes one reply, so result followed by json on the same callback reads two
     * different replies.
     */
    private int result(String cb) throws Exception {
        return json(cb).getInt("result");
    }

    private void init() throws Exception {
        a.SDKLoadConfig();
        a.InitSDK("1001", true);
        assertEquals(1, result("OnInitSDK"));
    }

    private String guest() throws Exception {
        // SDKLogin sends two OnLogin replies here: the first must carry result 4 and the second
        // supplies the returned iggid.
        a.SDKLogin();
        assertEquals(4, result("OnLogin"));
        return json("OnLogin").getString("iggid");
    }

    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // setDoOutput makes HttpURLConnection send a POST with the form as body; with a null
            // form the request is a GET.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Plays the passport page the game opened: signs in to the passport account of that name; its token. */
    private String passport(String account) throws Exception {
        // Takes the next intent the game started and checks that it targets the passport page
        // before building that page with it.
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(IGGPassportWebViewActivity.class.getName(), request.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(IGGPassportWebViewActivity.class, request).setup().get();
        // The WebView is taken as the second child of the first view under the content frame, so
        // this depends on the page's layout.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Posts account=<name> to the page's last loaded URL; the greedy leading .* makes the
        // capture take the last href in the reply.
        String link = fetch(shadowOf(web).getLastLoadedUrl(), "account=" + account).replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // Hands that link to the page's WebViewClient as if the WebView were navigating to it,
        // after which the page must be finishing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertTrue(page.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The token is everything after the first '=' in the link, e.g. a link ending in ?token=T1
        // with no earlier '=' gives T1.
        return link.substring(link.indexOf('=') + 1);
    }

    @Test
    public void lifecycleAndInputReachThePlayer() {
        UnityPlayer player = a.mUnityPlayer;
        assertSame(a, UnityPlayer.currentActivity);
        assertSame(player, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        game.windowFocusChanged(true);
        a.onConfigurationChanged(new Configuration());
        a.onTrimMemory(Activity.TRIM_MEMORY_UI_HIDDEN);
        a.onTrimMemory(Activity.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
        assertTrue(a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertFalse(a.isFinishing());
        game.pause().stop();
        // Of the two onTrimMemory calls only one leaves a lowMemory entry, while the two key
        // events and the touch each leave an injectEvent entry.
        assertEquals(Arrays.asList("start", "resume", "windowFocusChanged true", "configurationChanged 0", "lowMemory",
                "injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent MotionEvent", "pause", "stop"), player.calls);
        game.destroy();
        assertEquals("destroy", player.calls.get(10));
        // Starts a fresh activity so tearDown has one to pause, stop and destroy.
        start();
    }

    @Test
    public void initWithServerConfigThenSavedOne() throws Exception {
        String live = System.getProperty(GATEWAY);
        // With the gateway DOWN the first init answers 2; after the saved gateway is restored,
        // init answers 1 and the products include id 101.
        System.setProperty(GATEWAY, DOWN);
        a.SDKLoadConfig();
        a.InitSDK("1001", true);
        assertEquals(2, result("OnInitSDK"));
        System.setProperty(GATEWAY, live);
        init();
        String items = a.SDKGetProductItems();
        assertTrue(items, items.contains("\"id\":101"));
        System.setProperty(GATEWAY, DOWN);
        // Back on DOWN, a second init still answers 1 and returns the same product list as the
        // live init did.
        a.InitSDK("1001", true);
        assertEquals(1, result("OnInitSDK"));
        assertEquals(items, a.SDKGetProductItems());
        a.UnInitSDK();
        assertEquals("[]", a.SDKGetProductItems());
    }

    @Test
    public void loginGuestRestoredAndPassportWithConfirm() throws Exception {
        init();
        String iggId = guest();
        assertEquals(iggId, a.GetPlatformParam1());
        assertFalse(a.GetPlatformParam2().isEmpty());
        assertEquals("1051029902", a.GetPlatformParam3());
        game.pause().stop().destroy();
        IGGSession.currentSession = null;
        start();
        // After a restart with the session cleared and the gateway DOWN, guest login still returns
        // the earlier iggid.
        System.setProperty(GATEWAY, DOWN);
        assertEquals(iggId, guest());
        System.setProperty(GATEWAY, server.root());
        for (boolean yes : new boolean[] {false, true}) {
            a.SDKLoginWithType(1);
            assertEquals(4, result("OnLogin"));
            passport("alice");
            JSONObject ask = json("OnLogin");
            assertEquals(11, ask.getInt("result"));
            a.SDKConfirmLoginWithType(1, yes);
            // Declining gives 3 and leaves the guest iggid in place; accepting gives 1 and
            // switches to the iggid carried by the result 11 reply.
            assertEquals(yes ? 1 : 3, result("OnLogin"));
            assertEquals(yes ? ask.getString("iggid") : iggId, a.GetPlatformParam1());
        }
        a.SDKLoginWithType(5);
        assertEquals(2, result("OnLogin"));
    }

    @Test
    public void bindPassportAndConfirm() throws Exception {
        init();
        guest();
        a.SDKBindWithType(1);
        String token = passport("alice");
        JSONObject bound = json("OnBind");
        assertEquals(1, bound.getInt("result"));
        assertEquals(token, bound.getString("strToken"));
        assertTrue(bound.getString("strName").startsWith("Passport-"));
        a.SDKLoginWithType(1);
        passport("bob");
        // Skips the first OnLogin sent after the type 1 login started, so the next result read is
        // the one after the passport page.
        await("OnLogin");
        assertEquals(11, result("OnLogin"));
        a.SDKConfirmLoginWithType(1, true);
        assertEquals(1, result("OnLogin"));
        // Now signed in with bob's account, binding alice again answers 11, and declining or
        // accepting gives 3 or 1.
        for (boolean yes : new boolean[] {false, true}) {
            a.SDKBindWithType(1);
            passport("alice");
            assertEquals(11, result("OnBind"));
            a.SDKConfirmBindWithType(1, yes);
            assertEquals(yes ? 1 : 3, result("OnBind"));
        }
    }

    @Test
    public void agreementsSignedAndTheirUrl() throws Exception {
        init();
        guest();
        // Status moves from 2 before signing to 3 after a signing answered with result 1.
        a.SDKRequestAgreementSigningStatus();
        assertEquals(2, json("OnAgreementSigningStatus").getInt("status"));
        a.SDKSignAgreementSigning();
        assertEquals(1, result("OnAgreementSigned"));
        a.SDKRequestAgreementSigningStatus();
        assertEquals(3, json("OnAgreementSigningStatus").getInt("status"));
        assertTrue(a.SDKGetAgreementURL(1), a.SDKGetAgreementURL(1).startsWith(server.root() + "/agreement/document/"));
        assertEquals("", a.SDKGetAgreementURL(9));
    }

    private static long at(int hour) {
        Calendar c = Calendar.getInstance();
        // Only hour and minute change, so at(20) is 20:30 today in the default time zone, with the
        // current seconds kept.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        return c.getTimeInMillis();
    }

    @Test
    public void complianceWindowAndRealName() throws Exception {
        init();
        String iggId = guest();
        // At a server time of 20:30 the state shows an unverified real name and no violation; at
        // 10:30 it reports a violation with non-empty tips.
        server.state.put("compliance.now", at(20));
        a.SDKGetComplianceState();
        JSONObject inside = json("OnComplianceState");
        assertEquals("unverified", inside.getString("realname"));
        assertFalse(inside.getBoolean("violation"));
        server.state.put("compliance.now", at(10));
        a.SDKGetComplianceState();
        JSONObject outside = json("OnComplianceState");
        assertTrue(outside.getBoolean("violation"));
        assertFalse(outside.getString("tips").isEmpty());
        a.SDKRealNameVerification();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof IGGWebViewer && page.isShowing());
        // The test posts the real-name form to the server itself while the IGGWebViewer dialog is
        // open; dismissing the dialog then brings OnRealNameVerification with an adult,
        // non-violating state.
        fetch(server.root() + "/realname?iggid=" + iggId, "name=Li+Lei&birth_year=1990");
        page.dismiss();
        JSONObject verified = json("OnRealNameVerification");
        assertEquals("adult", verified.getString("realname"));
        assertFalse(verified.getBoolean("violation"));
    }

    /**
     * Intent of the cashier desk opened by pay, kept so paid can return the desk's result against
     * it.
     */
    private Intent payRequest;

    /** SDKPay, then Alipay and the pay button at the cashier desk the game opened. */
    private Activity pay(String item) {
        a.SDKPay(item);
        payRequest = shadowOf(a).getNextStartedActivity();
        Activity desk = Robolectric.buildActivity(IGGCashierDeskActivity.class, payRequest).setup().get();
        desk.findViewById(R.id.rl_alipay).performClick();
        desk.findViewById(R.id.tv_pay).performClick();
        return desk;
    }

    private int paid(Activity desk) throws Exception {
        // Waits for the desk to finish, forwards its result code and intent to the game, then
        // reads the OnPay result.
        Idle.until(desk::isFinishing);
        shadowOf(a).receiveResult(payRequest, shadowOf(desk).getResultCode(), shadowOf(desk).getResultIntent());
        return result("OnPay");
    }

    @Test
    public void payThroughTheCashierUnpaidUnknownAndRestricted() throws Exception {
        init();
        guest();
        JSONArray items = new JSONArray(a.SDKGetProductItems());
        assertEquals("Gems x60", items.getJSONObject(0).getString("title"));
        assertEquals(-1, paid(pay("101")));
        // An unknown item id is answered at once with result -1 and the id echoed, and no cashier
        // desk is started.
        a.SDKPay("999");
        assertEquals("{\"result\":-1,\"itemId\":\"999\"}", await("OnPay"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Once the guest has requested its compliance state, the same purchase ends with -10
        // instead of -1.
        a.SDKGetComplianceState();
        await("OnComplianceState");
        assertEquals(-10, paid(pay("101")));
    }

    @Test
    public void purchaseRestrictionIsTheCurrentAccounts() throws Exception {
        init();
        guest();
        a.SDKGetComplianceState();
        await("OnComplianceState");
        a.SDKLoginWithType(1);
        passport("alice");
        await("OnLogin");
        assertEquals(11, result("OnLogin"));
        a.SDKConfirmLoginWithType(1, true);
        assertEquals(1, result("OnLogin"));
        // Although the guest fetched its compliance state, the purchase as alice ends with -1, and
        // it still does after alice's own check and a fresh init.
        assertEquals(-1, paid(pay("101")));
        a.SDKGetComplianceState();
        await("OnComplianceState");
        a.UnInitSDK();
        init();
        assertEquals(-1, paid(pay("101")));
    }

    @Test
    public void reviewModePaysThroughTheMockDialog() throws Exception {
        // Puts a live config with compliance_review true on the server before init.
        server.state.put("config/1051029902/live", new JSONObject().put("compliance_review", true));
        init();
        guest();
        // With that config the desk shows an AlertDialog; pressing its positive button makes the
        // payment end with result 1.
        Activity desk = pay("102");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, paid(desk));
    }

    @Test
    public void translateAndServiceUrl() throws Exception {
        a.SDKLoadConfig();
        a.SDKChangeLanguage("fr");
        a.SDKTranslateText("hello", "de", "OnHello");
        assertEquals("[de] hello", await("OnHello"));
        // SDKRequestServiceURL is called through reflection with setAccessible, since the test
        // does not call it directly.
        java.lang.reflect.Method m = UnityPlayerActivity.class.getDeclaredMethod("SDKRequestServiceURL");
        m.setAccessible(true);
        m.invoke(a);
        assertEquals(server.root() + "/service?game_id=1051029902&iggid=&signed_key=&lang=fr", await("OnServiceURL"));
    }

    @Test
    public void localNotificationAlarmPostAndCancel() throws Exception {
        AlarmManager alarms = a.getSystemService(AlarmManager.class);
        NotificationManager notes = a.getSystemService(NotificationManager.class);
        long now = System.currentTimeMillis();
        // Both notifications use id 7, and the alarm fires no earlier than now + 60000 ms, so the
        // second call's delay, in milliseconds, is the one scheduled.
        a.CreateNotification(7, 30000, "Chest", "Ready");
        a.CreateNotification(7, 60000, "Energy", "Full again");
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= now + 60000);
        alarm.operation.send();
        Idle.until(() -> notes.getActiveNotifications().length == 1);
        assertEquals("Energy", shadowOf(notes).getNotification(7).extras.getString("android.title"));
        a.CancelNotification(7);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        a.CancelAllNotification();
        assertEquals(0, notes.getActiveNotifications().length);
    }

    @Test
    public void pushMessageAndOpenedOnce() throws Exception {
        Bundle data = new Bundle();
        data.putString("msg", "Castle attacked");
        data.putString("m_qid", "q42");
        DBFCMMessagingService fcm = Robolectric.setupService(DBFCMMessagingService.class);
        fcm.onMessageReceived(new RemoteMessage(data));
        JSONObject message = json("OnPushMessage");
        assertEquals("Castle attacked", message.getString("msg"));
        assertEquals("q42", message.getString("messageId"));
        NotificationManager notes = a.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(notes.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        // The tap is played by handing the notification's content intent to the running activity
        // and cycling pause and resume.
        game.newIntent(tap).pause().resume();
        assertEquals("q42", json("OnPushMessageOpened").getString("messageId"));
        Idle.until(() -> true);
        // Only one OnPushMessageOpened reply exists after idling, so the resume does not report
        // the same open twice.
        assertEquals(1, UnityPlayer.messages.stream().filter(s -> s.contains("OnPushMessageOpened")).count());
        fcm.onNewToken("token-1");
        Idle.until(() -> ((Map<?, ?>) server.state.get("push_tokens")).containsKey("token-1"));
    }

    @Test
    public void deviceInfoClipboardShareAndStore() throws Exception {
        assertEquals(1001, a.GetPlatform());
        assertEquals(Build.MODEL, a.GetDeviceName());
        assertEquals(Build.VERSION.RELEASE, a.GetSystemVersion());
        assertEquals(java.util.Locale.getDefault().getLanguage(), a.GetSystemLanguage());
        String device = a.GetDeviceID();
        assertFalse(device.isEmpty());
        assertEquals(device, a.GetDeviceID());
        a.CopyToClipboard("GIFT-2024");
        assertEquals("GIFT-2024", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        a.ShareText("Join", "Play with me");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Play with me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        a.JumpToAppStore("https://store.example/app/dragonbrawlers");
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app/dragonbrawlers", store.getDataString());
    }

    @Test
    public void analyticsReachKinesis() throws Exception {
        // Takes the server's live event_collection config, sets limit.send_internal to 0 and
        // stores it back before init, so the SDK starts with that limit.
        JSONObject events = new JSONObject(fetch(server.root() + "/config?game_id=1051029902&key=live", null))
                .getJSONObject("data").getJSONObject("event_collection");
        events.getJSONObject("limit").put("send_internal", 0);
        server.state.put("config/1051029902/live", new JSONObject().put("event_collection", events));
        init();
        a.EventLog("level_up", "12", "", "", "", "", "");
        HashMap<String, Object> values = new HashMap<>();
        values.put("gems", 60);
        a.TrackEvent("shop_open", values);
        a.ExceptionLog("NullReferenceException", "at Hero.Update");
        // Each check logs one more event before reading the server's kinesis state, and the wait
        // ends once all three earlier events appear in it.
        Idle.until(() -> {
            a.EventLog("tutorial_finish", "", "", "", "", "", "");
            String all = String.valueOf(server.state.get("kinesis"));
            return all.contains("level_up") && all.contains("shop_open") && all.contains("Hero.Update");
        });
    }

    @Test
    public void obbScreenAndFiles() throws Exception {
        // LoadFile reads the bundled sdk_config.json, which contains the game_id used in the
        // config URL above; a missing file gives null.
        assertTrue(new String(a.LoadFile("sdk_config.json"), "UTF-8").contains("1051029902"));
        assertNull(a.LoadFile("missing.bin"));
        a.InitVersion(true, false);
        assertTrue(a.CheckAndroidOBBFull());
        // With the first InitVersion flag false the check fails and an activity is started, which
        // the test builds as OBBActivity.
        a.InitVersion(false, false);
        assertFalse(a.CheckAndroidOBBFull());
        Intent request = shadowOf(a).getNextStartedActivity();
        ActivityController<OBBActivity> screen = Robolectric.buildActivity(OBBActivity.class, request).setup();
        OBBActivity obb = screen.get();
        obb.sendBroadcast(new Intent(BroadcastDownloaderClient.ACTION_PROGRESS)
                .putExtra(BroadcastDownloaderClient.EXTRA_OVERALL_TOTAL, 25600L)
                .putExtra(BroadcastDownloaderClient.EXTRA_OVERALL_PROGRESS, 6400L));
        Idle.until(() -> true);
        ProgressBar bar = obb.findViewById(R.id.progressBar);
        assertEquals(100, bar.getMax());
        // 6400 of 25600 on a bar with max 100 shows 6400 * 100 / 25600 = 25.
        assertEquals(25, bar.getProgress());
        obb.sendBroadcast(new Intent(BroadcastDownloaderClient.ACTION_STATE_CHANGED).putExtra(BroadcastDownloaderClient.EXTRA_STATE, 16));
        Idle.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Download failed because the resources could not be found", ShadowToast.getTextOfLatestToast());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(obb.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The second back press comes 2.1 s after the first. Both presses are consumed, each adds
        // an exit prompt toast after the failure toast, and the screen stays open.
        Thread.sleep(2100);
        assertTrue(obb.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Click Again Exit Game", ShadowToast.getTextOfLatestToast());
        assertFalse(obb.isFinishing());
        // Another state change brings OnDownloadOBBSuccess with result 1 and makes the OBB screen
        // finish.
        obb.sendBroadcast(new Intent(BroadcastDownloaderClient.ACTION_STATE_CHANGED).putExtra(BroadcastDownloaderClient.EXTRA_STATE, 5));
        assertEquals("{\"result\":1}", await("OnDownloadOBBSuccess"));
        assertTrue(obb.isFinishing());
    }
}
