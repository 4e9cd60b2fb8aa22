// Stand-in for the Unity engine's side of the game: the start. It starts the stand-in game server, launches
// UnityPlayerActivity from the manifest and calls the activity's methods as Unity's scripts would.
// Run: mvn -B -q -Pplay test -Dplay.commands="SDKLoadConfig; InitSDK 1001 true; SDKLogin; SDKGetProductItems"
package unitydriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.syvitia.android.dragonbrawlers.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import gameserver.GameServer;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Not a unit test: compiled and run only under -Pplay. */
@RunWith(RobolectricTestRunner.class)
public class PlayRun {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> startIntents = new ArrayDeque<>();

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
        if (words[0].equals("click")) {
            View view = top.findViewById(top.getResources().getIdentifier(words[1], "id", top.getPackageName()));
            System.out.println("PLAY click " + words[1] + (view == null ? ": no such view" : " = " + view.performClick()));
            return;
        }
        if (words[0].equals("back")) {
            top.onBackPressed();
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Activity game = screens.peekLast().get();
        for (Method m : UnityPlayerActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(words[0]) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(m.getParameterTypes()[i], args[i]);
                }
                m.setAccessible(true); // Unity's JNI calls ignore Java access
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
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == String.class) return word.equals("\"\"") ? "" : word;
        throw new IllegalArgumentException("cannot pass " + word + " as " + type.getSimpleName());
    }

    private static String show(Object result) {
        return result instanceof byte[] ? ((byte[]) result).length + " bytes" : String.valueOf(result);
    }

    /** Runs the main looper until the background replies have stopped coming; opens and closes screens. */
    private void settle() throws InterruptedException {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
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
