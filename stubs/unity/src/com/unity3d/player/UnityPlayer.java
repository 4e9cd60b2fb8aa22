// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine view from Unity's classes.jar): a FrameLayout that
// records the lifecycle and input calls it receives, and UnitySendMessage that prints and keeps each message.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Every UnitySendMessage line, in order: "UnitySendMessage <obj> <method> <msg>". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /** The calls this player received, in order, e.g. "start", "pause", "windowFocusChanged true". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = "UnitySendMessage " + obj + " " + method + " " + msg;
        messages.add(line);
        System.out.println(line);
    }

    public void destroy() {
        calls.add("destroy");
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void start() {
        calls.add("start");
    }

    public void stop() {
        calls.add("stop");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        calls.add("configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged " + hasFocus);
    }

    /** The engine consumes every event it is given. */
    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent " + event.getClass().getSimpleName());
        return true;
    }
}
