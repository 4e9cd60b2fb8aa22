/*
 * Bridges a Unity game to a game-services SDK and a game gateway server. Unity calls the public
 * methods, and asynchronous results go back as messages (mostly JSON text) to named callbacks on
 * the SDKManager object. The hosting activity drives the lifecycle methods and must call onCreate
 * first, because nearly every method goes through the stored activity. Set-up runs LoadConfig,
 * then InitVersion, then InitSDK; onSDKReady then fills the app config and agreement state that
 * the shop and agreement calls read. Login and bind exchange passport tokens with gateway POSTs,
 * and they park a pending session or token between a CHECKRELOGIN answer and the matching confirm
 * call.
 */
package com.syvitia.android.dragonbrawlers.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.syvitia.android.dragonbrawlers.OBBActivity;
import com.syvitia.android.dragonbrawlers.R;
import com.syvitia.android.dragonbrawlers.utilsPush.IGGPushMessage;
import com.syvitia.sdk.IGGComplianceReviewConfiguration;
import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.Kungfu;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGWebViewer;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener;
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener;
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener;
import com.syvitia.sdk.apprating.IGGDistributorAppStore;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.IGGEventCollection;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general_iap.IGGCashierDesk;
import com.syvitia.sdk.payment.general_iap.IGGPayResultCode;
import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The bridge Unity calls through UnityPlayerActivity. Results go back to Unity's "SDKManager" object with
 * UnityPlayer.UnitySendMessage(object, callback, json).
 */
public class SDKInterface {

    /**
     * Every sendToUnity call targets this object name, so the receiving object in the Unity scene
     * must carry exactly this name.
     */
    private static final String UNITY_OBJECT = "SDKManager";
    /**
     * Read from the APK assets by LoadConfig. Its keys are language, GAME_ID, SECRETKEY,
     * review_wallet_id and an optional events object that maps event names to importance names.
     */
    private static final String CONFIG_ASSET = "sdk_config.json";
    /**
     * The push receiver registered in onCreate matches broadcasts against this exact action
     * string.
     */
    private static final String PUSH_MESSAGE_ACTION = "action.IGGNotification_message_rceiver";

    /**
     * Type codes shared with Unity: SDKLoginWithType and the confirm and bind methods accept them,
     * and results echo them as "type" or "nType". Only the passport type can bind.
     */
    private static final int LOGIN_TYPE_GUEST = 0;
    private static final int LOGIN_TYPE_PASSPORT = 1;
    /** The bind route's business error: the passport is bound to another IGG id. */
    private static final int BIND_REFUSED_BOUND_ELSEWHERE = 103;

    /**
     * Created lazily by getInstance and never cleared, so fields such as passportManager and the
     * pending login state outlive activity recreation.
     */
    private static SDKInterface instance;

    /**
     * Set by onCreate and cleared by onDestroy of the same activity. runOnUi, readAsset, InitSDK
     * and the OBB check dereference it, so they throw NullPointerException when it is null.
     */
    private Activity activity;
    /**
     * Registered on the stored activity, so it must be unregistered from that same activity before
     * the field changes.
     */
    private BroadcastReceiver pushReceiver;

    private final GameDefine gameDefine = new GameDefine();
    /**
     * Handed to the SDK through getComplianceReviewConfiguration; it stays empty when the config
     * lacks review_wallet_id.
     */
    private String reviewWalletId = "";
    /**
     * Replaced as a whole by LoadConfig and passed to the event collector by InitSDK, so
     * LoadConfig must run first for the events to take effect.
     */
    private List<IGGPredefinedEvent> predefinedEvents = new ArrayList<>();
    /**
     * When true, CheckAndroidOBBFull answers true without looking for an OBB file. isTest makes
     * InitSDK use the "test" environment instead of "live".
     */
    private boolean lite;
    private boolean isTest;

    /**
     * The SDK object from the latest InitSDK. onSDKReady compares its argument against this field
     * to drop callbacks from a replaced instance.
     */
    private Kungfu kungfu;
    /**
     * Source of the shop items for productItems. It is null until an InitSDK callback delivers a
     * config.
     */
    private IGGPrimaryAppConfig appConfig;
    private IGGAgreementSigning agreementSigning;
    /**
     * Set by RequestAgreementSigningStatus and read by SignAgreementSigning. It is cleared after a
     * successful sign, so another sign needs a fresh status request.
     */
    private IGGAgreementSigningStatus signingStatus;
    private IGGAssignedAgreements assignedAgreements;
    /**
     * Purchase limits from the last successful compliance answer. Pay hands them to the cashier
     * desk, and loggedIn drops them when the account changes.
     */
    private IGGPurchaseRestriction purchaseRestriction;

    /**
     * Independent of InitSDK and shared by passport login and bind. onActivityResult forwards the
     * passport activity results to it.
     */
    private final IGGPassportLoginManager passportManager = new IGGPassportLoginManager();
    /** A passport account that differs from the current one, waiting for SDKConfirmLoginWithType. */
    private IGGSession pendingLoginSession;
    /** A passport token bound to another account, waiting for SDKConfirmBindWithType. */
    private String pendingBindToken;

    /**
     * Synchronized so that concurrent first calls from different threads still create only one
     * instance.
     */
    public static synchronized SDKInterface getInstance() {
        if (instance == null) {
            instance = new SDKInterface();
        }
        return instance;
    }

    public void Log(String msg) {
        android.util.Log.d(GlobalDefine.TAG, msg);
    }

    // ---------------------------------------------------------------- lifecycle

    public void onCreate(Activity activity) {
        // A recreated activity can call onCreate before the old activity's onDestroy. The receiver
        // is therefore unregistered here while the field still holds the old activity it was
        // registered on, and the old onDestroy then returns early.
        unregisterPushReceiver();
        this.activity = activity;
        // The device id (GetDeviceID) and the SDK's storage need the application before InitSDK.
        IGGSDKFundamental.sharedInstance().setApplication(activity.getApplication());
        // A null result from IGGPushMessage.create means the extras are not a recognised push, and
        // the broadcast is dropped without telling Unity.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                IGGPushMessage message = IGGPushMessage.create(intent.getExtras());
                if (message == null) {
                    return;
                }
                // json drops null values, so a broadcast without m_state reaches Unity without a
                // "state" key.
                sendToUnity("OnPushMessage", json("msg", message.getMsg(), "messageId", message.getMessageId(),
                        "crm", message.getCrmInfo(), "display", message.getDisplay(),
                        "state", intent.getStringExtra("m_state")));
            }
        };
        IntentFilter filter = new IntentFilter(PUSH_MESSAGE_ACTION);
        // The flag exists from API 33 (TIRAMISU) on. It stops the receiver from receiving
        // broadcasts that other apps send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(pushReceiver, filter);
        }
    }

    /**
     * Both onNewIntent and onResume may see the same intent; reportPushOpened removes the extra
     * after reporting, so a tap is reported once.
     */
    public void onNewIntent(Intent intent) {
        reportPushOpened(intent);
    }

    public void onResume(Intent intent) {
        reportPushOpened(intent);
    }

    public void onDestroy(Activity activity) {
        if (this.activity != activity) {
            // Without this guard, the old activity's onDestroy would tear down the SDK and the
            // receiver that now belong to the new activity.
            return; // an older instance going away after a newer one took over
        }
        unregisterPushReceiver();
        // After this, any call that uses the activity fails until the next onCreate. The session
        // and the pending login or bind state are kept.
        UnInitSDK();
        this.activity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passport results go to the manager, which then calls the listener given in
        // requestPassportToken.
        if (requestCode == IGGPassportLoginManager.REQUEST_CODE_LOGIN || requestCode == IGGPassportLoginManager.REQUEST_CODE_BIND) {
            passportManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == IGGCashierDesk.REQUEST_PAY_CODE) {
            // A desk closed without a result (e.g. back) counts as cancelled.
            int code = data == null ? IGGPayResultCode.IGGPaymentPurchaseCancel
                    : data.getIntExtra(IGGCashierDesk.PAY_RESULT_CODE_KEY, IGGPayResultCode.IGGPaymentPurchaseCancel);
            // The code is sent without itemId. For example, a desk that closes with null data
            // reports IGGPaymentPurchaseCancel.
            sendToUnity("OnPay", json("result", code));
        }
    }

    private void unregisterPushReceiver() {
        // When nothing is registered this does nothing, so onCreate and onDestroy can both call
        // it.
        if (pushReceiver != null) {
            activity.unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
    }

    /** A launch intent from a tapped push carries messageId; it is reported once, then the extra is removed. */
    private void reportPushOpened(Intent intent) {
        // Only intents carrying a messageId string count as a tapped push; a normal launch returns
        // here.
        if (intent == null || intent.getStringExtra("messageId") == null) {
            return;
        }
        String messageId = intent.getStringExtra("messageId");
        String state = intent.getStringExtra("messageState");
        // The extras are removed from the intent object itself, so a later onResume that sees the
        // same intent finds nothing to report.
        intent.removeExtra("messageId");
        intent.removeExtra("messageState");
        sendToUnity("OnPushMessageOpened", json("messageId", messageId, "state", state));
    }

    // ---------------------------------------------------------------- set-up

    public void LoadConfig() {
        // Any failure is logged and swallowed, such as a missing asset, bad JSON or an unknown
        // importance name. Fields assigned before the failure keep their new values, while
        // predefinedEvents keeps its old list because it is replaced only at the end.
        try {
            JSONObject config = new JSONObject(new String(readAsset(CONFIG_ASSET), "UTF-8"));
            gameDefine.language = config.optString("language", "");
            gameDefine.GAME_ID = config.optString("GAME_ID", "");
            gameDefine.SECRETKEY = config.optString("SECRETKEY", "");
            reviewWalletId = config.optString("review_wallet_id", "");
            List<IGGPredefinedEvent> events = new ArrayList<>();
            JSONObject eventConfig = config.optJSONObject("events");
            if (eventConfig != null) {
                for (Iterator<String> names = eventConfig.keys(); names.hasNext(); ) {
                    String name = names.next();
                    // The value must be the exact name of an IGGEventImportance constant;
                    // otherwise valueOf throws and the rest of the config is skipped.
                    events.add(new IGGPredefinedEvent(name, IGGEventImportance.valueOf(eventConfig.getString(name))));
                }
            }
            predefinedEvents = events;
            Log("LoadConfig game id:" + gameDefine.GAME_ID + ", events:" + events.size());
        } catch (Exception e) {
            android.util.Log.e(GlobalDefine.TAG, "LoadConfig failed", e);
        }
    }

    public void ChangeLanguage(String language) {
        // A null language becomes empty, and gateway then sends the device language as
        // Accept-Language.
        gameDefine.language = language == null ? "" : language;
    }

    public void InitVersion(boolean lite, boolean isTest) {
        this.lite = lite;
        this.isTest = isTest;
    }

    public void InitSDK(final String appId, boolean debugMode) {
        Log("InitSDK appId:" + appId + ", debug:" + debugMode);
        // Destroying the previous SDK and replacing kungfu before the new initialize makes
        // onSDKReady ignore any late callback from the old instance.
        UnInitSDK();
        // Captured once, so the provider's getApplication keeps returning this application even
        // after activity changes.
        final Application application = activity.getApplication();
        final Kungfu sdk = new Kungfu();
        kungfu = sdk;
        sdk.setConfigurationProvider(new IGGConfigurationProvider() {
            @Override
            public String getAppId() {
                return appId;
            }

            @Override
            public IGGGameDelegate getGameDelegate() {
                // A new GameDelegate is built each time the SDK asks for one.
                return new GameDelegate();
            }

            @Override
            public String getFamily() {
                return "";
            }

            @Override
            public String getPaymentKey() {
                return "";
            }

            @Override
            public String getGameId() {
                // Each getter reads gameDefine when the SDK calls it, so the values loaded by
                // LoadConfig must be in place before InitSDK runs.
                return gameDefine.GAME_ID;
            }

            @Override
            public String getSecretKey() {
                return gameDefine.SECRETKEY;
            }

            @Override
            public String getRegionalCenter() {
                return "";
            }

            @Override
            public String getDataCenter() {
                return "";
            }

            @Override
            public boolean isChinaMainland() {
                return true;
            }

            @Override
            public boolean isUseExternalStorage() {
                return false;
            }

            @Override
            public boolean isSwitchHttps() {
                return false;
            }

            @Override
            public IGGComplianceReviewConfiguration getComplianceReviewConfiguration() {
                // Built from reviewWalletId at the time the SDK asks, so a later LoadConfig
                // changes what a later call returns.
                return new IGGComplianceReviewConfiguration(reviewWalletId);
            }

            @Override
            public Application getApplication() {
                return application;
            }

            @Override
            public boolean isPushMessageCustomHandle() {
                return false;
            }
        });
        // isTest comes from InitVersion, which must therefore be called before InitSDK.
        sdk.initialize(isTest ? "test" : "live", new Kungfu.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig appConf, IGGEasternStandardTime easternStandardTime) {
                // Both outcomes pass along the SDK captured for this call, so onSDKReady can tell
                // whether it is still current.
                onSDKReady(sdk, appConf);
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime easternStandardTime) {
                // The saved config stands in when the server is down; without one the set-up failed.
                onSDKReady(sdk, appConfigBackup == null ? null : appConfigBackup.appConf);
            }
        });
        // Runs right away instead of waiting for the SDK callback, using the predefinedEvents list
        // as it stands at this moment.
        IGGEventCollection.Companion.sharedInstance().eventCollector().initialize(predefinedEvents);
    }

    private void onSDKReady(Kungfu sdk, IGGPrimaryAppConfig config) {
        // For example, if InitSDK is called twice in a row, the first SDK's callback finds a
        // different kungfu and is dropped, so Unity gets one OnInitSDK for the latest call.
        if (sdk != kungfu) {
            return; // a later InitSDK or UnInitSDK replaced it
        }
        // This happens when the fallback path has no saved config. Fail is reported and appConfig
        // stays null, so productItems stays empty.
        if (config == null) {
            sendToUnity("OnInitSDK", json("result", GlobalDefine.RESULT_FAIL));
            return;
        }
        appConfig = config;
        agreementSigning = sdk.getAgreementSigning();
        // The agreements request is asynchronous and OnInitSDK is sent before it answers, so
        // GetAgreementURL can return empty strings for a while.
        agreementSigning.requestAssignedAgreements(new IGGAssignedAgreementsRequestListener() {
            @Override
            public void onResponse(IGGException exception, IGGAssignedAgreements agreements) {
                if (exception.isOccurred()) {
                    Log("assigned agreements failed:" + exception.getCode());
                }
                // Whatever arrives is stored; GetAgreementURL treats a null set as having no
                // agreements.
                assignedAgreements = agreements;
            }
        });
        sendToUnity("OnInitSDK", json("result", GlobalDefine.RESULT_SUCCESS));
    }

    public void UnInitSDK() {
        // Clears only the SDK-derived state. The current session, gameDefine, passportManager and
        // the pending login or bind values stay.
        if (kungfu != null) {
            kungfu.destroy();
        }
        kungfu = null;
        appConfig = null;
        agreementSigning = null;
        signingStatus = null;
        assignedAgreements = null;
        purchaseRestriction = null;
    }

    // ---------------------------------------------------------------- login and bind

    public void Login() {
        // Unity gets the in-progress state first and then a final OnLogin from loggedIn or the
        // guest route.
        sendToUnity("OnLogin", json("result", GlobalDefine.LOGIN_RESULT_LOGINING));
        // A restored session is reported with the guest type, whatever type first created it.
        IGGSession session = IGGSession.restoreAsCurrent();
        if (session != null) {
            loggedIn(session, LOGIN_TYPE_GUEST);
        } else {
            guestLogin();
        }
    }

    public void SDKLoginWithType(int type) {
        // Each known type first reports the in-progress state. An unknown type fails at once, and
        // the type Unity passed is echoed back.
        if (type == LOGIN_TYPE_GUEST) {
            sendToUnity("OnLogin", json("result", GlobalDefine.LOGIN_RESULT_LOGINING));
            guestLogin();
        } else if (type == LOGIN_TYPE_PASSPORT) {
            sendToUnity("OnLogin", json("result", GlobalDefine.LOGIN_RESULT_LOGINING));
            // The token is exchanged for an account by passportLogin; a failed or cancelled token
            // request ends the login here.
            requestPassportToken(IGGPassportLoginManager.REQUEST_CODE_LOGIN, new IGGPassportLoginManagerRequestTokenListener() {
                @Override
                public void onLoginIGGPassportResult(IGGException exception, IGGPassportTokenResult result) {
                    if (exception.isOccurred()) {
                        sendToUnity("OnLogin", json("result", loginFailureResult(exception), "type", LOGIN_TYPE_PASSPORT));
                    } else {
                        passportLogin(result.getToken());
                    }
                }
            });
        } else {
            sendToUnity("OnLogin", json("result", GlobalDefine.LOGIN_RESULT_FAIL, "type", type));
        }
    }

    public void SDKConfirmLoginWithType(int type, boolean confirmLogin) {
        // The pending session is taken and cleared before branching, so a second confirm for the
        // same prompt gets FAIL.
        IGGSession pending = pendingLoginSession;
        pendingLoginSession = null;
        if (pending == null) {
            sendToUnity("OnLogin", json("result", GlobalDefine.LOGIN_RESULT_FAIL, "type", type));
        } else if (confirmLogin) {
            loggedIn(pending, type);
        } else {
            // On decline, the current account's iggid is sent so the game can stay on that
            // account.
            sendToUnity("OnLogin", json("result", GlobalDefine.LOGIN_RESULT_CANCEL, "iggid", GetPlatformParam1(), "type", type));
        }
    }

    public void SDKBindWithType(int type) {
        // Binding needs the passport type and a logged-in session, because bindPassport reads the
        // session's id and key.
        if (type != LOGIN_TYPE_PASSPORT || IGGSession.currentSession == null) {
            sendToUnity("OnBind", json("result", GlobalDefine.RESULT_FAIL, "nType", type));
            return;
        }
        requestPassportToken(IGGPassportLoginManager.REQUEST_CODE_BIND, new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(IGGException exception, IGGPassportTokenResult result) {
                if (exception.isOccurred()) {
                    sendToUnity("OnBind", json("result", loginFailureResult(exception), "nType", LOGIN_TYPE_PASSPORT));
                } else {
                    // The first attempt is never forced; a refusal comes back through the
                    // CHECKRELOGIN branch in bindPassport.
                    bindPassport(result.getToken(), false);
                }
            }
        });
    }

    public void SDKConfirmBindWithType(int type, boolean confirmBind) {
        String token = pendingBindToken;
        pendingBindToken = null;
        // The session is checked again because it may have changed between the prompt and this
        // confirm.
        if (token == null || IGGSession.currentSession == null) {
            sendToUnity("OnBind", json("result", GlobalDefine.RESULT_FAIL, "nType", type));
        } else if (confirmBind) {
            bindPassport(token, true);
        } else {
            sendToUnity("OnBind", json("result", GlobalDefine.LOGIN_RESULT_CANCEL, "nType", type));
        }
    }

    private void guestLogin() {
        // A guest account is identified by the SDK's device id together with the game id.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", GetDeviceID());
        params.put("game_id", gameDefine.GAME_ID);
        gateway("/game/account/guest_login", params, new GatewayListener() {
            @Override
            public void onFinished(int code, JSONObject data) {
                IGGSession session = loginSession(code, data, LOGIN_TYPE_GUEST);
                if (session != null) {
                    loggedIn(session, LOGIN_TYPE_GUEST);
                }
            }
        });
    }

    private void passportLogin(String token) {
        // The current account is captured before the request, so the later comparison uses the
        // account from request time.
        final IGGSession current = IGGSession.currentSession;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("game_id", gameDefine.GAME_ID);
        // Without a current session an empty iggid is sent, and the answer then logs in directly.
        params.put("iggid", current == null ? "" : current.getIGGId());
        gateway("/game/account/passport_login", params, new GatewayListener() {
            @Override
            public void onFinished(int code, JSONObject data) {
                IGGSession session = loginSession(code, data, LOGIN_TYPE_PASSPORT);
                if (session == null) {
                    return;
                }
                // A differing account is parked instead of being switched to;
                // SDKConfirmLoginWithType finishes or drops it.
                if (current != null && !session.getIGGId().equals(current.getIGGId())) {
                    // The passport belongs to another account: the game asks the player first.
                    pendingLoginSession = session;
                    sendToUnity("OnLogin", json("result", GlobalDefine.LOGIN_RESULT_CHECKRELOGIN, "iggid", session.getIGGId(), "type", LOGIN_TYPE_PASSPORT));
                    return;
                }
                loggedIn(session, LOGIN_TYPE_PASSPORT);
            }
        });
    }

    /** The session a login route answered, or null once the failure is reported to OnLogin. */
    private IGGSession loginSession(int code, JSONObject data, int type) {
        // A success code without an iggid still fails. For example, code 0 with no iggid sends
        // OnLogin fail with error 0.
        String iggId = data.optString("iggid", "");
        if (code != 0 || iggId.isEmpty()) {
            sendToUnity("OnLogin", json("result", GlobalDefine.LOGIN_RESULT_FAIL, "type", type, "error", code));
            return null;
        }
        // A missing access_key becomes an empty key, which GetPlatformParam2 then reports.
        return new IGGSession(iggId, data.optString("access_key", ""));
    }

    private void loggedIn(IGGSession session, int type) {
        // The comparison happens before makeCurrent, while GetPlatformParam1 still returns the
        // previous account's id.
        if (!session.getIGGId().equals(GetPlatformParam1())) {
            purchaseRestriction = null; // it was answered for the account before
        }
        // From here on, GetPlatformParam1 and GetPlatformParam2 return this session's id and key.
        session.makeCurrent();
        sendToUnity("OnLogin", json("result", GlobalDefine.LOGIN_RESULT_SUCCESS, "iggid", session.getIGGId(), "type", type));
    }

    private void bindPassport(final String token, final boolean force) {
        // Callers check currentSession for null before reaching here.
        IGGSession session = IGGSession.currentSession;
        HashMap<String, String> params = new HashMap<>();
        params.put("iggid", session.getIGGId());
        params.put("access_key", session.getAccesskey());
        params.put("token", token);
        params.put("game_id", gameDefine.GAME_ID);
        // "1" is sent only from SDKConfirmBindWithType after the player agrees.
        params.put("force", force ? "1" : "0");
        gateway("/game/account/bind", params, new GatewayListener() {
            @Override
            public void onFinished(int code, JSONObject data) {
                if (code == 0) {
                    // The bind info only gathers the fields for the JSON sent to Unity.
                    UserBindInfo info = new UserBindInfo();
                    info.nType = LOGIN_TYPE_PASSPORT;
                    info.strName = data.optString("name", "");
                    info.strToken = token;
                    sendToUnity("OnBind", json("result", GlobalDefine.RESULT_SUCCESS, "nType", info.nType,
                            "strName", info.strName, "strToken", info.strToken));
                } else if (code == BIND_REFUSED_BOUND_ELSEWHERE && !force) {
                    // The server refuses a passport bound to another account unless forced.
                    pendingBindToken = token;
                    // Sent with the passport type, not the type Unity passed, because the type was
                    // already checked to be passport.
                    sendToUnity("OnBind", json("result", GlobalDefine.LOGIN_RESULT_CHECKRELOGIN, "nType", LOGIN_TYPE_PASSPORT, "error", code));
                } else {
                    sendToUnity("OnBind", json("result", GlobalDefine.RESULT_FAIL, "nType", LOGIN_TYPE_PASSPORT, "error", code));
                }
            }
        });
    }

    private void requestPassportToken(final int requestCode, final IGGPassportLoginManagerRequestTokenListener listener) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Starting the passport screen needs the activity on the UI thread; the listener
                // runs later, when onActivityResult passes the result to the manager.
                passportManager.login(requestCode, activity, listener);
            }
        });
    }

    /** 114103 is the passport's "cancelled"; every other failure is a failure. */
    private static int loginFailureResult(IGGException exception) {
        // The exception code is compared as a string, so an equal number in another form would
        // count as a failure.
        return "114103".equals(exception.getCode()) ? GlobalDefine.LOGIN_RESULT_CANCEL : GlobalDefine.LOGIN_RESULT_FAIL;
    }

    // ---------------------------------------------------------------- platform and device

    public int GetPlatform() {
        // A fixed code from GlobalDefine, independent of the SDK state.
        return GlobalDefine.nPlatformCode;
    }

    public String GetPlatformParam1() {
        IGGSession session = IGGSession.currentSession;
        // Returns an empty string both when no one is logged in and when the session has no id, so
        // callers cannot tell these cases apart.
        return session == null || session.getIGGId() == null ? "" : session.getIGGId();
    }

    public String GetPlatformParam2() {
        IGGSession session = IGGSession.currentSession;
        return session == null || session.getAccesskey() == null ? "" : session.getAccesskey();
    }

    public String GetPlatformParam3() {
        return gameDefine.GAME_ID;
    }

    public String GetDeviceName() {
        return Build.MODEL;
    }

    public String GetDeviceID() {
        // Relies on the application set in onCreate, so it can run before InitSDK.
        return IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
    }

    public String GetSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String GetSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // ---------------------------------------------------------------- agreements

    public void RequestAgreementSigningStatus() {
        // Before onSDKReady there is no signing object, so the answer is status 0 with fail.
        if (agreementSigning == null) {
            sendToUnity("OnAgreementSigningStatus", json("status", 0, "result", GlobalDefine.RESULT_FAIL));
            return;
        }
        agreementSigning.requestStatus(new IGGStatusRequestListener() {
            @Override
            public void onResponse(IGGException exception, IGGAgreementSigningStatus status) {
                if (exception.isOccurred() || status == null) {
                    sendToUnity("OnAgreementSigningStatus", json("status", 0, "result", GlobalDefine.RESULT_FAIL, "error", exception.getCode()));
                    return;
                }
                // Kept for SignAgreementSigning, which prepares its file from this status.
                signingStatus = status;
                sendToUnity("OnAgreementSigningStatus", json("status", status.getIGGAgreementSigningStatusValue(), "result", GlobalDefine.RESULT_SUCCESS));
            }
        });
    }

    public void SignAgreementSigning() {
        IGGAgreementSigningFile file = signingStatus == null ? null : signingStatus.prepareFileToBeSigned(null);
        // Signing needs a requested status, an initialised SDK and a file that has agreements;
        // otherwise it fails at once.
        if (agreementSigning == null || file == null || file.getAgreements() == null) {
            sendToUnity("OnAgreementSigned", json("result", GlobalDefine.RESULT_FAIL));
            return;
        }
        agreementSigning.sign(file, new IGGSigningListener() {
            @Override
            public void onSigned(IGGException exception) {
                if (exception.isNone()) {
                    // Cleared only on success, so a failed sign can be retried with the same
                    // status.
                    signingStatus = null;
                }
                sendToUnity("OnAgreementSigned", json("result", exception.isNone() ? GlobalDefine.RESULT_SUCCESS : GlobalDefine.RESULT_FAIL));
            }
        });
    }

    public String GetAgreementURL(int type) {
        // The type is passed straight to assignedAgreements.get; a missing set or agreement gives
        // an empty URL.
        IGGAgreement agreement = assignedAgreements == null ? null : assignedAgreements.get(type);
        return agreement == null ? "" : agreement.getUrl();
    }

    // ---------------------------------------------------------------- compliance

    public void GetComplianceState() {
        requestComplianceState("OnComplianceState");
    }

    public void RealNameVerification() {
        // The URL is built now, so it carries the iggid, key and language current at this moment.
        final String url = pageUrl("/realname");
        runOnUi(new Runnable() {
            @Override
            public void run() {
                IGGWebViewer viewer = new IGGWebViewer(activity);
                viewer.setUrl(url);
                viewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
                    @Override
                    public void onClose() {
                        // Closing the page fetches the compliance state again and answers on a
                        // separate callback, so the game sees the outcome of verification.
                        requestComplianceState("OnRealNameVerification");
                    }
                });
                viewer.show();
            }
        });
    }

    /**
     * Shared by two Unity callbacks; the callback name decides which one receives the answer.
     */
    private void requestComplianceState(final String callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameDefine.GAME_ID);
        params.put("iggid", GetPlatformParam1());
        params.put("access_key", GetPlatformParam2());
        gateway("/game/compliance/status", params, new GatewayListener() {
            @Override
            public void onFinished(int code, JSONObject data) {
                if (code != 0) {
                    sendToUnity(callback, json("result", GlobalDefine.RESULT_FAIL, "error", code));
                    return;
                }
                JSONObject realName = data.optJSONObject("realname");
                IGGComplianceStatus status = new IGGComplianceStatus();
                // The server's timestamp is used when present, otherwise the device clock.
                status.setTimestamp(data.optLong("timestamp", System.currentTimeMillis()));
                if (realName != null) {
                    status.setRealNameVerficationEnable(realName.optBoolean("enable"));
                    status.setRealNameVerficationMode(IGGComplianceStatus.RealnameMode.Companion.getMode(realName.optString("mode")));
                }
                IGGComplianceRestrictions restrictions = new IGGComplianceRestrictions();
                JSONObject limits = data.optJSONObject("restrictions");
                JSONObject time = limits == null ? null : limits.optJSONObject("time");
                if (time != null) {
                    IGGComplianceTimeRestriction window = new IGGComplianceTimeRestriction();
                    window.setStart(time.optString("start"));
                    window.setEnd(time.optString("end"));
                    window.setTips(time.optString("tips"));
                    restrictions.setTime(window);
                }
                JSONObject purchase = limits == null ? null : limits.optJSONObject("purchase");
                if (purchase != null) {
                    // A missing single limit becomes 0.0 and a missing monthly limit becomes 0.
                    restrictions.setPurchase(new IGGPurchaseRestriction(purchase.optDouble("single", 0.0), purchase.optInt("monthly", 0)));
                }
                // Overwritten on every successful answer, and set to null when the answer has no
                // purchase block, so Pay then passes no restriction.
                purchaseRestriction = restrictions.getPurchase();
                IGGComplianceTimeRestriction window = restrictions.getTime();
                // The violation flag comes from the status checked against the time window, which
                // may be null when the answer has none.
                sendToUnity(callback, json("result", GlobalDefine.RESULT_SUCCESS,
                        "realname", realName == null ? "" : realName.optString("state"),
                        "violation", status.checkViolation(window),
                        "tips", window == null ? "" : window.getTips()));
            }
        });
    }

    // ---------------------------------------------------------------- shop

    public String GetProductItems() {
        JSONArray items = new JSONArray();
        for (IGGGameItem item : productItems()) {
            // The currency is set to RMB before formatting, so every price string Unity gets is an
            // RMB price.
            item.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            items.put(jsonObject("id", item.getId(), "title", item.getTitle(), "price", item.getPurchase().getFormattedPrice()));
        }
        return items.toString();
    }

    /** The config's items ({"id","title","price" USD,"rmb_price"}); none before InitSDK. */
    private List<IGGGameItem> productItems() {
        List<IGGGameItem> items = new ArrayList<>();
        // The list is rebuilt from the config on each call, so GetProductItems and Pay see the
        // same items.
        JSONArray config = appConfig == null ? null : appConfig.getItems();
        for (int i = 0; config != null && i < config.length(); i++) {
            JSONObject item = config.optJSONObject(i);
            if (item != null) {
                // A missing id becomes 0 and missing prices become 0.0; the RMB price is passed
                // before the USD price.
                items.add(new IGGGameItem(item.optInt("id"), item.optString("title"), item.optDouble("rmb_price", 0.0), item.optDouble("price", 0.0)));
            }
        }
        return items;
    }

    public void Pay(String itemId) {
        IGGGameItem found = null;
        for (IGGGameItem item : productItems()) {
            // Ids are compared as decimal strings, so item 12 matches "12" but not "012".
            if (String.valueOf(item.getId()).equals(itemId)) {
                found = item;
                break;
            }
        }
        // A purchase needs a known item and a logged-in account; otherwise OnPay fails with the
        // item id echoed back.
        if (found == null || IGGSession.currentSession == null) {
            sendToUnity("OnPay", json("result", IGGPayResultCode.IGGPaymentPurchaseFailed, "itemId", itemId));
            return;
        }
        final IGGGameItem item = found;
        // The restriction is captured now, so a compliance answer that arrives before the UI task
        // runs does not change this purchase.
        final IGGPurchaseRestriction restriction = purchaseRestriction;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The desk's result returns through onActivityResult with REQUEST_PAY_CODE and is
                // reported there as OnPay.
                new IGGCashierDesk(activity.getString(R.string.wx_app_id)).checkout(activity, item, restriction, null);
            }
        });
    }

    // ---------------------------------------------------------------- translate and service page

    public void TranslateText(String text, String toLanguage, final String callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", text);
        params.put("to", toLanguage);
        params.put("game_id", gameDefine.GAME_ID);
        gateway("/game/translate", params, new GatewayListener() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // Unity gets plain text on the callback it named, and an empty string on any
                // error, so a failure looks like an empty translation.
                sendToUnity(callBack, code == 0 ? data.optString("text", "") : "");
            }
        });
    }

    public void RequestServiceURL() {
        // Sent as a bare URL string rather than JSON.
        sendToUnity("OnServiceURL", pageUrl("/service"));
    }

    /** The gateway page for the current player, in the game's language. */
    private String pageUrl(String route) {
        // Each value is URI-encoded; the access key travels as signed_key.
        return IGGURLHelper.gateway() + route + "?game_id=" + Uri.encode(gameDefine.GAME_ID)
                + "&iggid=" + Uri.encode(GetPlatformParam1()) + "&signed_key=" + Uri.encode(GetPlatformParam2())
                + "&lang=" + Uri.encode(gameDefine.language);
    }

    // ---------------------------------------------------------------- local notifications

    public void CreateNotification(int id, long delayTime, String title, String content) {
        UnityNotificationManager.CreateNotification(id, delayTime, title, content);
    }

    public void CancelNotification(int id) {
        UnityNotificationManager.CancelNotification(id);
    }

    public void CancelAllNotification() {
        UnityNotificationManager.CancelAllNotification();
    }

    // ---------------------------------------------------------------- analytics

    public void EventLog(String key, String s1, String s2, String s3, String s4, String s5, String s6) {
        // Nulls drop their keys, so an event with only s1 set carries a single field.
        IGGEventCollection.Companion.sharedInstance().eventCollector().push(key,
                jsonObject("s1", s1, "s2", s2, "s3", s3, "s4", s4, "s5", s5, "s6", s6));
    }

    public void TrackEvent(String event, HashMap<String, Object> values) {
        // A null map sends an empty JSON object instead of failing.
        IGGEventCollection.Companion.sharedInstance().unmanagedEventCollector().push(event,
                values == null ? new JSONObject() : new JSONObject(values));
    }

    public void ExceptionLog(String title, String log) {
        try {
            // Title and log are joined as "title: log"; any failure in the collector is logged
            // here and not passed on.
            IGGEventCollection.Companion.sharedInstance().logCollector().error(title + ": " + log);
        } catch (Exception e) {
            android.util.Log.e(GlobalDefine.TAG, "ExceptionLog failed", e);
        }
    }

    // ---------------------------------------------------------------- system

    public void CopyToClipboard(final String text) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The clipboard is touched on the UI thread through the activity's system service.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }

    public void ShareText(final String title, final String text) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, title);
                send.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser takes the same title as the subject, so the player picks the app to
                // share with.
                activity.startActivity(Intent.createChooser(send, title));
            }
        });
    }

    /** Opens the app's page in the store app storePackage when installed, else url in a browser. */
    public void JumpToAppStore(final String url, final String storePackage) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null package is passed as an empty string; any failure opening the store
                    // is only logged.
                    new IGGDistributorAppStore("", storePackage == null ? "" : storePackage, url).openStore(activity);
                } catch (Exception e) {
                    android.util.Log.e(GlobalDefine.TAG, "JumpToAppStore failed", e);
                }
            }
        });
    }

    // ---------------------------------------------------------------- OBB and files

    /**
     * True for a lite build (no OBB) or when main.&lt;versionCode&gt;.&lt;package&gt;.obb is in the OBB folder; otherwise
     * the download screen is opened and the answer is false.
     */
    public boolean CheckAndroidOBBFull() {
        if (lite) {
            return true;
        }
        File obb;
        try {
            // For example, versionCode 42 and package p give main.42.p.obb. When the lookup fails,
            // the answer is false and no download screen opens.
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            obb = new File(activity.getObbDir(), "main." + versionCode + "." + activity.getPackageName() + ".obb");
        } catch (Exception e) {
            android.util.Log.e(GlobalDefine.TAG, "CheckAndroidOBBFull", e);
            return false;
        }
        if (obb.isFile()) {
            return true;
        }
        Log("OBB missing: " + obb.getPath());
        // The download screen is started on every call that finds the file missing.
        activity.startActivity(new Intent(activity, OBBActivity.class));
        return false;
    }

    public void DownloadOBBSuccess() {
        // Only forwards the notice to Unity; it does not check the OBB file again.
        sendToUnity("OnDownloadOBBSuccess", json("result", GlobalDefine.RESULT_SUCCESS));
    }

    /** The asset's bytes, or null when there is no such asset. */
    public byte[] LoadFile(String filePath) {
        try {
            // The path is relative to the APK assets root, and any read failure is turned into
            // null.
            return readAsset(filePath);
        } catch (Exception e) {
            Log("LoadFile: no asset " + filePath);
            return null;
        }
    }

    private byte[] readAsset(String path) throws java.io.IOException {
        // The stream is closed in finally, even when reading fails partway.
        InputStream in = activity.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks and appends each chunk to the output until read reports no more
            // bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- helpers

    private void runOnUi(Runnable task) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(task);
    }

    private static void sendToUnity(String callback, String message) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, callback, message);
    }

    /** A JSON object text from key, value pairs; a null value leaves its key out. */
    private static String json(Object... keyValues) {
        return jsonObject(keyValues).toString();
    }

    private static JSONObject jsonObject(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Arguments are read as key, value pairs, so a trailing key without a value is
            // ignored; for example json("a",1,"b") gives {"a":1}. A key that is not a String
            // throws ClassCastException, which is logged, and the pairs added so far are returned.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            android.util.Log.e(GlobalDefine.TAG, "", e);
        }
        return json;
    }

    private interface GatewayListener {
        /**
         * code: 0 success, the answer's business error code, or HTTPClient's transport code when no usable answer
         * came (then data is empty).
         */
        void onFinished(int code, JSONObject data);
    }

    /** POSTs params to the gateway route; the listener runs on the main thread. */
    private void gateway(String route, HashMap<String, String> params, final GatewayListener listener) {
        // POSTs the params to the gateway base URL plus the route.
        HTTPRequest request = new HTTPRequest(HTTPRequest.POST, IGGURLHelper.gateway() + route, params);
        // An empty game language falls back to the device language.
        request.getHeaders().addHeader("Accept-Language", gameDefine.language.isEmpty() ? Locale.getDefault().getLanguage() : gameDefine.language);
        HTTPClient.request(request, new HTTPClient.EnvelopeListener() {
            @Override
            public void onFinished(int code, HTTPResponse response, JSONObject envelope) {
                // Without an envelope, the listener gets HTTPClient's code and an empty data
                // object, never null.
                JSONObject data = envelope == null ? null : envelope.optJSONObject("data");
                // With an envelope, the code is its error.code; optInt gives 0 when the code is
                // absent, and listeners read 0 as success.
                listener.onFinished(envelope == null ? code : envelope.optJSONObject("error").optInt("code"),
                        data == null ? new JSONObject() : data);
            }
        });
    }
}
