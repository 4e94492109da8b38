/*
 * Stand-in for the Cocos engine's helper, which is not here: only the members the app calls,
 * done with the plain Android services. There is no GL thread: runOnGLThread uses the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.WindowManager;

public class Cocos2dxHelper {
    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static String getPackageName() {
        return getActivity().getPackageName();
    }

    public static void runOnGLThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    public static void vibrate(float duration) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate((long) (duration * 1000));
    }

    public static void copyTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void setKeepScreenOn(boolean value) {
        if (value) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
