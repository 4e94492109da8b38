package host.setup;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup for the game's activity: full screen, as a game's window is.
 */
public class ActivitySetup {
    public static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
