/*
 * Checks the bridge's device actions, each sent to GameBridge.dispatchAction as a JSON array led
 * by its action number. Effects are read back from Robolectric shadows: the vibrator, the
 * clipboard, the requested orientation, window flags, started intents and the risk score text that
 * action 15 returns. Once checkActivities is on, a start fails unless install registered a
 * matching activity, and that is how the fallbacks are reached.
 */
package com.client.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private Activity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Lets an activity of the package resolve the action, so a start aimed at it succeeds. */
    private void install(String packageId, String action, String scheme) throws Exception {
        ComponentName component = new ComponentName(packageId, packageId + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit starts resolve only through filters with the DEFAULT category, so without it
        // the start would still fail.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null scheme registers a text/plain send target. Otherwise it registers a view target
        // for URLs of that scheme.
        if (scheme == null) {
            filter.addDataType("text/plain");
        } else {
            filter.addDataScheme(scheme);
        }
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void vibrateRunsForThreeTenthsOfASecond() {
        GameBridge.dispatchAction("[2]");
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void copyPutsTextOnClipboard() {
        GameBridge.dispatchAction("[3,\"hello\"]");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void orientationModeOneIsUnspecifiedOtherModesSensorLandscape() {
        // Mode 0 gives sensor landscape and mode 1 gives unspecified, so the second call also
        // undoes the first.
        GameBridge.dispatchAction("[4,0]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        GameBridge.dispatchAction("[4,1]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void keepScreenOnSetsAndClearsFlag() {
        GameBridge.dispatchAction("[5,true]");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        GameBridge.dispatchAction("[5,false]");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void tryShareSendsLinkToPackageAndRetriesTelegramWeb() throws Exception {
        // Action 6 takes the link, then the package. Without activity checks every start succeeds,
        // so the send goes straight to the named package.
        GameBridge.dispatchAction("[6,\"https://link\",\"com.whatsapp\"]");
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("https://link", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.whatsapp", sent.getPackage());

        // From here a start fails unless a registered activity resolves it. Only the .web package
        // is registered, so a logged start there shows the bridge retried after the named package
        // failed.
        shadowOf(activity.getApplication()).checkActivities(true);
        install("org.telegram.messenger.web", Intent.ACTION_SEND, null);
        GameBridge.dispatchAction("[6,\"https://link\",\"org.telegram.messenger\"]");
        sent = nextStarted();
        assertEquals("org.telegram.messenger.web", sent.getPackage());
        assertEquals("https://link", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openUrlViewsInPackageAndSwallowsFailure() {
        GameBridge.dispatchAction("[9,\"com.android.chrome\",\"https://example.org/\"]");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/", view.getDataString());
        assertEquals("com.android.chrome", view.getPackage());

        shadowOf(activity.getApplication()).checkActivities(true);
        // The failed start is caught: the dispatch still answers the empty string, and no intent
        // is recorded.
        assertEquals("", GameBridge.dispatchAction("[9,\"com.missing\",\"https://example.org/\"]"));
        assertNull(nextStarted());
    }

    @Test
    public void chooserSharesFirstArgumentTitledBySecond() {
        // Action 13 takes the text, then the title, and wraps a send intent in a chooser.
        GameBridge.dispatchAction("[13,\"the text\",\"the title\"]");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("the title", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("the text", inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareToPackageFallsBackToStoreSearch() throws Exception {
        shadowOf(activity.getApplication()).checkActivities(true);
        // The store gets an https view filter so its search page can open, and the target package
        // gets a send filter.
        install("com.android.vending", Intent.ACTION_VIEW, "https");
        install("com.whatsapp", Intent.ACTION_SEND, null);
        GameBridge.dispatchAction("[14,\"com.whatsapp\",\"https://link\"]");
        assertEquals("com.whatsapp", nextStarted().getPackage());

        // A package that isn't installed falls back to a store search whose query word depends on
        // it. The .w4b package maps to the same word as its base package.
        GameBridge.dispatchAction("[14,\"com.whatsapp.w4b\",\"https://link\"]");
        assertEquals("https://play.google.com/store/search?q=whatsapp&c=apps", nextStarted().getDataString());
        GameBridge.dispatchAction("[14,\"org.telegram.messenger\",\"https://link\"]");
        assertEquals("https://play.google.com/store/search?q=telegram&c=apps", nextStarted().getDataString());
        GameBridge.dispatchAction("[14,\"com.other\",\"https://link\"]");
        assertNull(nextStarted());
    }

    @Test
    public void emulatorRiskFirstMatchingCheckWins() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // With no accelerometer or gyroscope the score is 50, and adding both drops it to 0.
        assertEquals("50", GameBridge.dispatchAction("[15]"));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        assertEquals("0", GameBridge.dispatchAction("[15]"));
        // Each step keeps the earlier conditions, so the scores show that fingerprint outranks
        // hardware, then operator name, then missing sensors. Scores aren't added: 40 then
        // hardware gives 80, not 120.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Android");
        assertEquals("40", GameBridge.dispatchAction("[15]"));
        ShadowBuild.setHardware("goldfish");
        assertEquals("80", GameBridge.dispatchAction("[15]"));
        ShadowBuild.setFingerprint("generic/sdk/generic");
        assertEquals("90", GameBridge.dispatchAction("[15]"));
    }
}
