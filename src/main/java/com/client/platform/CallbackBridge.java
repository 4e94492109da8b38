/*
 * Sends results from Java to the game's JavaScript side. Each send method passes a string to
 * callJs under its own fixed function name, and callJs calls that function on the window property
 * named by callbackKey on the GL thread.
 */
package com.client.platform;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CallbackBridge {
    /**
     * Public and not final, so callers can retarget every callback to another window property
     * before any call.
     */
    public static String callbackKey = "callbackSDKJSKEY";

    public static void  sendAdvertisingId(String value) {
        callJs("SDKCALLBACKonAdvertisingId",value);
    }
    public static void  sendGoogleReferrer(String value) {
        callJs("SDKCALLBACKonGoogleReferrer",value);
    }
    public static void  sendSelectImageResult(String value) {
        callJs("SDKCALLBACKonSelectImageSDKMethod",value);
    }
    public static void  sendUploadImageResult(String value) {
        callJs("SDKCALLBACKonUploadImageSDKMethod",value);
    }
    public static void  sendSaveImageResult(String value) {
        callJs("SDKCALLBACKonSaveImageToPhoto",value);
    }
   
    /**
     * A null argument becomes an empty literal. For example, funcName "f" and arg a`b evaluate
     * window.callbackSDKJSKEY.f(`a\`b`). The call is posted to the GL thread, so the caller
     * returns before the script runs.
     */
    public static void callJs(final String funcName, final String arg) {
        // escape the characters that would end or interpolate the JS template literal
        final String safeArg = arg == null ? "" : arg.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$");
        Cocos2dxHelper.runOnGLThread(() -> {
            Cocos2dxJavascriptJavaBridge.evalString("window." + callbackKey + "."+funcName + "(`" + safeArg + "`)");
        });
    }
}
