/*
 * Stand-in for the Cocos engine's JS bridge, which is not here: there is no JS engine, so each
 * script it is given is logged under the tag "evalString".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("evalString", value);
    }
}
