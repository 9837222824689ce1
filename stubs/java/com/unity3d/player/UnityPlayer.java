// Stand-in for the Unity engine's player view (the engine itself is not part of this project).
// It records what the game's scripts would receive through UnitySendMessage.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent to the game, as "object.method(params)". */
    public static final List<String> sentMessages = new ArrayList<String>();
    /** Lifecycle calls and events the engine received, in order. */
    public final List<String> events = new ArrayList<String>();

    private final Bundle mSettings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Only records; the real UnityPlayer hands it to the engine to call that method on the
     * GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String params) {
        String message = gameObject + "." + method + "(" + params + ")";
        Log.i("Unity", "UnitySendMessage " + message);
        synchronized (sentMessages) {
            sentMessages.add(message);
        }
    }

    public Bundle getSettings() {
        return mSettings;
    }

    public void quit() { events.add("quit"); }

    public void pause() { events.add("pause"); }

    public void resume() { events.add("resume"); }

    public void configurationChanged(Configuration configuration) { events.add("configurationChanged"); }

    public void windowFocusChanged(boolean hasFocus) { events.add("windowFocusChanged " + hasFocus); }

    public boolean injectEvent(InputEvent event) {
        events.add("inject " + event.getClass().getSimpleName());
        return true;
    }
}
