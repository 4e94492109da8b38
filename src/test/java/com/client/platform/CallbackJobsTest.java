/*
 * Drives the bridge's asynchronous actions through GameBridge.dispatchAction under Robolectric and
 * reads their answers back from the scripts that Cocos2dxJavascriptJavaBridge logs under the tag
 * evalString. Tests send a JSON array whose first entry picks the action. They then feed the
 * activity whatever it waits on: a bound referrer service, an activity result, a permission result
 * or a local HTTP server. The answers helper gathers one function's callbacks in the order they
 * were logged, so a test reads its later answers by index.
 */
package com.client.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CallbackJobsTest {
    private Activity activity;

    @Before
    public void launch() {
        // setup() runs onCreate, which calls GameBridge.init and stores the running instance that
        // Cocos2dxHelper.getActivity returns, so a dispatch needs no activity argument.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The arguments of the callbacks to the function that reached the JS bridge, waiting up to 5 s for the expected count. */
    private List<String> answers(String function, int expected) throws InterruptedException {
        // Only scripts calling this function count. The substring drops the prefix and the last
        // two characters, the closing backtick and parenthesis, so SDKCALLBACKonAdvertisingId(``)
        // yields the empty string.
        String prefix = "window.callbackSDKJSKEY.SDKCALLBACK" + function + "(`";
        List<String> found = new ArrayList<>();
        for (int wait = 0; wait < 100; wait++) {
            // Idling runs posted callbacks. The list is rebuilt from the whole log on each pass,
            // so it holds every matching script of the test, not just new ones.
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
                if (item.msg.startsWith(prefix)) {
                    found.add(item.msg.substring(prefix.length(), item.msg.length() - 2));
                }
            }
            // With expected 0 this breaks after one idle, so an empty result only shows that
            // nothing was logged by then.
            if (found.size() >= expected) {
                break;
            }
            Thread.sleep(50);
        }
        return found;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 20 by 20 JPEG at quality 90, so the code under test has bytes it can decode and
        // recompress.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private File jpegFile(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
        return file;
    }

    private static void assertJpeg(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, which shows the output was written as
            // JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    private void install(String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void referrerComesOnceFromStoreAndNotWithoutIt() throws Exception {
        // Action 7 with no store package installed must log no referrer callback.
        GameBridge.dispatchAction("[7]");
        assertTrue(answers("onGoogleReferrer", 0).isEmpty());

        // The store package, its service component, the bind action filter and a binder answering
        // utm_source=test together let the referrer client connect.
        install("com.android.vending", 90000000);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(service, new GetInstallReferrerService("utm_source=test"));
        GameBridge.dispatchAction("[7]");
        // A list of exactly one shows the first dispatch never answered, even after the full wait.
        assertEquals(List.of("utm_source=test"), answers("onGoogleReferrer", 1));
    }

    @Test
    public void advertisingIdIsEmptyWithoutPlayServices() throws Exception {
        GameBridge.dispatchAction("[10]");
        // Without the services present, action 10 still answers once, with an empty id.
        assertEquals(List.of(""), answers("onAdvertisingId", 1));
    }

    @Test
    public void pickedImageIsCompressedToCacheAndCancelReportsError() throws Exception {
        // Action 17 takes the file name for its result and starts a pick activity for result.
        GameBridge.dispatchAction("[17,\"pick.jpg\"]");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves the JPEG bytes for the chosen URI. receiveResult goes through
        // AppActivity.onActivityResult to GameBridge.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(jpeg()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        List<String> paths = answers("onSelectImageSDKMethod", 1);
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).endsWith("/pick.jpg"));
        assertJpeg(new File(paths.get(0)));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick gives a second answer on the same callback, error:2.
        assertEquals("error:2", answers("onSelectImageSDKMethod", 2).get(1));
    }

    @Test
    public void savedImageGoesToCameraFolderAfterPermissionAndFailuresReportError() throws Exception {
        File source = jpegFile("source.jpg");
        String call = "[16," + JSONObject.quote(source.getPath()) + "]";
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        GameBridge.dispatchAction(call);
        // Without the permission, the first dispatch asks for it with request code 1001 and gives
        // no answer yet.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(answers("onSaveImageToPhoto", 0).isEmpty());
        // no DCIM folder yet, so the file can't be opened
        activity.onRequestPermissionsResult(1001, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(answers("onSaveImageToPhoto", 1).get(0).startsWith("error:"));
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // Granting again once DCIM exists lets the pending save finish, which gives the second
        // answer.
        activity.onRequestPermissionsResult(1001, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // With the permission already held, the next dispatch saves without asking, which gives
        // the third answer.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        GameBridge.dispatchAction(call);

        List<String> saved = answers("onSaveImageToPhoto", 3).subList(1, 3);
        // No content resolver insert is made. Each answer is JSON whose path names a JPEG placed
        // directly in DCIM/Camera.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        for (String answer : saved) {
            File file = new File(new JSONObject(answer).getString("path"));
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), file.getParentFile());
            assertJpeg(file);
        }
        // Turning off the shadow's acceptance of invalid image data makes decoding the missing
        // file fail, which gives the fourth answer.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        GameBridge.dispatchAction("[16,\"" + activity.getCacheDir() + "/missing.jpg\"]");
        assertEquals("error:decode fail", answers("onSaveImageToPhoto", 4).get(3));
    }

    @Test
    public void uploadPostsMultipartFileAndReportsStatusAndFailure() throws Exception {
        File file = jpegFile("up.jpg");
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // ISO-8859-1 maps each byte to one character, so the binary JPEG part of the body
            // survives as text for the contains check.
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] body = "uploaded".getBytes(StandardCharsets.UTF_8);
            // Only /ok answers 200 and every other path answers 500. Both send the body
            // "uploaded".
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            GameBridge.dispatchAction("[18,\"" + base + "/ok\"," + JSONObject.quote(file.getPath()) + "]");
            // On 200 the answer is the response body. The request carried a multipart part named
            // file, with the file's own name.
            assertEquals(List.of("uploaded"), answers("onUploadImageSDKMethod", 1));
            assertTrue(received.get().contains("name=\"file\"; filename=\"up.jpg\""));
            GameBridge.dispatchAction("[18,\"" + base + "/fail\"," + JSONObject.quote(file.getPath()) + "]");
            assertEquals("error:2", answers("onUploadImageSDKMethod", 2).get(1));
        } finally {
            server.stop(0);
        }

        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // upload's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        GameBridge.dispatchAction("[18,\"http://127.0.0.1:" + closedPort + "/\"," + JSONObject.quote(file.getPath()) + "]");
        String failure = answers("onUploadImageSDKMethod", 3).get(2);
        // The failure answer starts with error: and its text includes the port.
        assertTrue(failure, failure.startsWith("error:") && failure.contains(String.valueOf(closedPort)));
    }

    @Test
    public void callbackEscapesTemplateLiteral() {
        // Each backtick, backslash and ${ gets a backslash, so the template literal keeps them as
        // text: a`b\c${d} becomes a\`b\\c\${d}. The log is read without idling, so the script is
        // logged before the call returns.
        CallbackBridge.sendGoogleReferrer("a`b\\c${d}");
        assertEquals("window.callbackSDKJSKEY.SDKCALLBACKonGoogleReferrer(`a\\`b\\\\c\\${d}`)", ShadowLog.getLogsForTag("evalString").get(0).msg);
    }
}
