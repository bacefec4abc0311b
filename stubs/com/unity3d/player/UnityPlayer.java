// Stand-in for Unity's player (the game engine is not part of this project): UnitySendMessage logs each
// message and keeps it, so a run can read what the app sent to the game.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /**
     * Every message sent, as "object.method: text", oldest first.
     */
    public static final List<String> SENT = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "." + method + ": " + text;
        SENT.add(message);
        Log.i("Unity", message);
    }
}
