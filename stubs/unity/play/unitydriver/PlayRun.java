// Stand-in for the Unity engine's side of the game: the start. It starts the stand-in game server, launches
// UnityPlayerActivity from the manifest and calls the activity's methods as Unity's scripts would; it also plays the
// device and the browser: taps, the Back key, and a web page's link or form.
// Run: mvn -B -q -Pplay test -Dplay.commands="SDKLoadConfig; InitSDK 1001 true; SDKLogin; SDKGetProductItems"
package unitydriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import com.syvitia.android.dragonbrawlers.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import gameserver.GameServer;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Not a unit test: compiled and run only under -Pplay. */
@RunWith(RobolectricTestRunner.class)
public class PlayRun {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> startIntents = new ArrayDeque<>();
    /** The dialog showing over the top screen, if any; taps, Back and the browser act on it first. */
    private Dialog dialog;
    private int toasts;

    @Test
    public void play() throws Exception {
        GameServer server = GameServer.start();
        try {
            screens.push(Robolectric.buildActivity(UnityPlayerActivity.class).setup());
            startIntents.push(new Intent());
            System.out.println("PLAY screen " + UnityPlayerActivity.class.getName());
            settle();
            for (String command : System.getProperty("play.commands", "").split(";")) {
                if (!command.isBlank()) {
                    run(command.trim().split("\\s+"));
                    settle();
                }
            }
            while (!screens.isEmpty()) {
                screens.pop().pause().stop().destroy();
            }
        } finally {
            server.stop();
        }
    }

    private void run(String[] words) throws Exception {
        System.out.println("PLAY > " + String.join(" ", words));
        Activity top = screens.peek().get();
        View root = (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView();
        if (words[0].equals("click")) {
            int id = top.getResources().getIdentifier(words[1], "id", top.getPackageName());
            View view = root.findViewById(id != 0 ? id : top.getResources().getIdentifier(words[1], "id", "android"));
            System.out.println("PLAY click " + words[1] + (view == null ? ": no such view" : " = " + view.performClick()));
            return;
        }
        if (words[0].equals("back")) {
            // a device's Back key: down and up through the dispatch of the dialog or screen on top
            Window.Callback target = dialog != null ? dialog : top;
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        if (words[0].equals("follow") || words[0].equals("submit")) {
            browse(webView(root), words);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Activity game = screens.peekLast().get();
        // A method is picked by name and argument count alone, the first that getDeclaredMethods
        // yields, in an order Java leaves unspecified; Unity's calls match the whole signature, so
        // overloads with equal counts can resolve differently here.
        for (Method m : UnityPlayerActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(words[0]) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(m.getParameterTypes()[i], args[i]);
                }
                m.setAccessible(true); // Unity's JNI calls ignore Java access
                // The method runs on the Robolectric main looper thread, while Unity calls Java
                // from its engine thread; work the method posts to the UI thread may wait until
                // settle idles the looper.
                Object result = m.invoke(game, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("PLAY " + words[0] + " returned " + show(result));
                }
                return;
            }
        }
        System.out.println("PLAY no method " + words[0] + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String word) {
        // Fewer types pass here than Unity's calls accept (float, for one): only int, long,
        // boolean, String (the word "" gives an empty one) and a HashMap built from comma-joined
        // name=value pairs.
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == String.class) return word.equals("\"\"") ? "" : word;
        if (type == HashMap.class) {
            HashMap<String, Object> map = new HashMap<>(); // level=3,item=101
            for (String pair : word.split(",")) {
                put(map, pair);
            }
            return map;
        }
        throw new IllegalArgumentException("cannot pass " + word + " as " + type.getSimpleName());
    }

    /** Puts "name=value" (or a bare "name", value "") into the map. */
    private static void put(Map<String, ? super String> map, String pair) {
        int eq = pair.indexOf('=');
        map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
    }

    private static String show(Object result) {
        return result instanceof byte[] ? ((byte[]) result).length + " bytes" : String.valueOf(result);
    }

    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /**
     * The browser's part: fetches the page the WebView last loaded; "submit name=value ..." posts its form with those
     * fields and takes the answer as the page. The page's message is printed, and its link handed to the WebView's
     * client as a tap on it would.
     */
    private static void browse(WebView web, String[] words) throws Exception {
        if (web == null) {
            System.out.println("PLAY no web page");
            return;
        }
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The page is fetched apart from the WebView, so none of its scripts run; the first form's
        // action is used, but every input on the page is sent, and the command's fields override
        // them.
        String page = fetch(url, null);
        if (words[0].equals("submit")) {
            Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
            if (!form.find()) {
                System.out.println("PLAY no form on " + url);
                return;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (Matcher input = Pattern.compile("<input([^>]*)>").matcher(page); input.find(); ) {
                fields.put(attribute(input.group(1), "name"), attribute(input.group(1), "value"));
            }
            for (String field : Arrays.copyOfRange(words, 1, words.length)) {
                put(fields, field);
            }
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            }
            url = URI.create(url).resolve(form.group(1)).toString();
            page = fetch(url, body.toString());
        }
        Matcher text = Pattern.compile("(?s)<p[^>]*>(.*?)</p>").matcher(page);
        Matcher title = Pattern.compile("(?s)<title>(.*?)</title>").matcher(page);
        System.out.println("PLAY page " + (text.find() ? plain(text.group(1)) : title.find() ? plain(title.group(1)) : url));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        // Only the first href on the page is followed, and the client's answer from
        // shouldOverrideUrlLoading is ignored, where a WebView would load the link itself when the
        // client returns false.
        if (link.find()) {
            String target = URI.create(url).resolve(plain(link.group(1))).toString();
            System.out.println("PLAY follow " + target);
            Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, target);
        }
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? plain(m.group(1)) : "";
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim().replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** Runs the main looper until the background replies have stopped coming; opens and closes screens. */
    private void settle() throws InterruptedException {
        followScreens(); // what the command itself opened or closed comes before the replies
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        // Each command waits until no new UnitySendMessage, screen or dialog change has come for
        // 700 ms, capped at 15 s, whereas Unity keeps running; a reply that arrives later is
        // printed under the next command.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            boolean changed = followScreens();
            int now = UnityPlayer.messages.size();
            if (now != seen || changed) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 700) {
                return;
            }
        }
    }

    private boolean followScreens() {
        Activity top = screens.peek().get();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("PLAY toast " + ShadowToast.getTextOfLatestToast());
        }
        if (dialog != null && !dialog.isShowing()) {
            System.out.println("PLAY dialog closed " + dialog.getClass().getName());
            dialog = null;
            return true;
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest != dialog && latest.isShowing()) {
            System.out.println("PLAY dialog " + latest.getClass().getName());
            dialog = latest;
            return true;
        }
        Intent next = Shadows.shadowOf(top).getNextStartedActivity();
        if (next == null && screens.size() == 1) {
            next = Shadows.shadowOf(top.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("PLAY screen " + type.getName());
                screens.push(Robolectric.buildActivity(type, next).setup());
                startIntents.push(next);
            } catch (ClassNotFoundException e) {
                System.out.println("PLAY not a screen of the app: " + next);
            }
            return true;
        }
        if (next != null) {
            System.out.println("PLAY outside intent " + next.getAction() + " " + next.getDataString());
            return true;
        }
        if (screens.size() > 1 && top.isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            Intent request = startIntents.pop();
            System.out.println("PLAY screen closed " + top.getClass().getName() + " result " + Shadows.shadowOf(top).getResultCode());
            Shadows.shadowOf(screens.peek().get()).receiveResult(request, Shadows.shadowOf(top).getResultCode(), Shadows.shadowOf(top).getResultIntent());
            done.pause().stop().destroy();
            return true;
        }
        return false;
    }
}
