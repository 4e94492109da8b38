/*
 * Checks launch: AppActivity's window pans for soft input and is full screen, and the init action
 * answers its array, while other dispatches answer empty.
 */
package com.client.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchSetsUpWindowAndInitAnswersFourteenEntries() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, window.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Action 1 answers a 14-entry JSON array: package id, version code 1, version name,
        // DeviceInfo's text at entry 4 and a base URL at entry 11.
        JSONArray info = new JSONArray(GameBridge.dispatchAction("[1]"));
        assertEquals(14, info.length());
        assertEquals("com.bet77.pg.app", info.getString(0));
        assertEquals(1, info.getLong(1));
        assertEquals("1.0.0", info.getString(2));
        assertEquals(DeviceInfo.get(activity), info.getString(4));
        assertEquals("http://localhost:8080", info.getString(11));
    }

    @Test
    public void unknownNoActionAndBadInputAnswerEmpty() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // An unknown action, action 8 and text that isn't JSON all answer the empty string instead
        // of throwing.
        assertEquals("", GameBridge.dispatchAction("[99]"));
        assertEquals("", GameBridge.dispatchAction("[8]"));
        assertEquals("", GameBridge.dispatchAction("not json"));
    }
}
