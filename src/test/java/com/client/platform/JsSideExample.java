package com.client.platform;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric and plays the game's JavaScript side, which is not here: each
 * call of -Dcalls (a JSON array of dispatch arrays) goes to GameBridge.dispatchAction, and the
 * answer and the scripts that reached the JS bridge are printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class JsSideExample {
    @Test
    public void play() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        JSONArray calls = new JSONArray(System.getProperty("calls", "[[1],[15]]"));
        for (int i = 0; i < calls.length(); i++) {
            ShadowLog.clear();
            String call = calls.get(i).toString();
            System.out.println("call:   " + call);
            System.out.println("answer: " + GameBridge.dispatchAction(call));
            for (int wait = 0; wait < 20; wait++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
                System.out.println("script: " + item.msg);
            }
        }
    }
}
