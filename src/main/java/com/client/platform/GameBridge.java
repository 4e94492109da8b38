/*
 * Serves as the native end of a string-based call channel from the game script: dispatchAction
 * parses a JSON array whose first item picks an action and whose later items are its arguments.
 * Only the init and emulator-risk actions return data directly; install referrer, advertising ID,
 * image pick, upload and gallery save answer later through CallbackBridge. init must run first,
 * because many methods read hostActivity, while others use Cocos2dxHelper's activity. Image
 * picking and saving span two steps: pickImage or saveImageWithPermission start an activity or a
 * permission request. The host then forwards the outcome through onActivityResult or
 * onRequestPermissionsResult, with imageName and pendingPath carrying state between the two steps.
 */
package com.client.platform;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import host.setup.ActivitySetup;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bet77.pg.app.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.MediaType;
import org.cocos2dx.okhttp3.MultipartBody;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.cocos2dx.okhttp3.RequestBody;
import org.cocos2dx.okhttp3.Response;
import org.json.JSONArray;

public class GameBridge {
	/**
	 * Set only by init; the image, version, orientation and init-info methods read it, so init
	 * must run before any of them.
	 */
	public static Activity hostActivity;
    /**
     * Holds the client of the latest startInstallReferrer call while its connection is open, and
     * null otherwise.
     */
    public static InstallReferrerClient referrerClient;
    /**
     * Temp image path kept while the storage permission request is pending;
     * onRequestPermissionsResult passes it to saveImageToGallery for request code 1001.
     */
    private static String pendingPath = "";
    /**
     * File name set by pickImage and used by saveCompressedBitmap for the copy it writes in the
     * cache directory.
     */
    public static String imageName;

    /**
     * Sends the link as plain text to one app and returns true on each path that returns. For
     * example, if "org.telegram.messenger" can't be started, the call retries with
     * "org.telegram.messenger.web". If that fails too, the web ID contains "telegram", so the Play
     * Store search page opens. IDs containing neither "whats" nor "telegram" return without any
     * fallback.
     */
    public static boolean shareToPackage(String packageId, String link) {
        final Activity activity = Cocos2dxHelper.getActivity();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, link);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageId);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (packageId.equals("org.telegram.messenger")) {
                shareToPackage("org.telegram.messenger.web", link);
                return true;
            }
            String url = null;
            if (packageId.contains("whats")) {
                url = "https://play.google.com/store/search?q=whatsapp&c=apps";
            } else if (packageId.contains("telegram")) {
                url = "https://play.google.com/store/search?q=telegram&c=apps";
            } else {
                return true;
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
    }

    /**
     * Takes the link first, unlike shareToPackage. Returns false when no app accepts the intent,
     * after retrying Telegram once under its web package ID; there is no store fallback here.
     */
    public static boolean tryShareToPackage(String link, String packageId) {
        final Context activity = Cocos2dxHelper.getActivity();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, link);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageId);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (packageId.equals("org.telegram.messenger")) {
                return tryShareToPackage(link, "org.telegram.messenger.web");
            }
        }
        return false;
    }

    /**
     * Lets the user choose any app that accepts plain text, with title shown as the chooser
     * heading.
     */
    public static void showShareChooser(String text, String title) {
        final Context activity = Cocos2dxHelper.getActivity();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(sharingIntent, title));
    }

    /**
     * Runs on the UI thread and swallows any exception, such as the package not being installed.
     * The caller gets no result either way.
     */
    public static void openUrlInPackage(final String packageId, final String url) {
        final Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(() -> {
            try {
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                launchIntent.setPackage(packageId);
                Cocos2dxHelper.getActivity().startActivity(launchIntent);
            } catch (Exception ex) {
            }
        });
    }

    /**
     * Closes any earlier client before building a new one, so referrerClient holds at most one
     * open connection. The referrer string goes to sendGoogleReferrer only when setup reports OK
     * and the details are non-null. Otherwise the script hears nothing.
     */
    public static void startInstallReferrer() {
        endReferrerConnection();
        final Activity activity = Cocos2dxHelper.getActivity();
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(activity).build();
        referrerClient = client;
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = client.getInstallReferrer();
                        if (response != null) {
                            CallbackBridge.sendGoogleReferrer(response.getInstallReferrer());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closes and nulls this call's client after its first setup result, whatever the
                // response code, so the referrer is sent at most once per call. A newer call has
                // closed this client already and keeps its own open.
                if (referrerClient == client) {
                    endReferrerConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Posts the file as a multipart form field named "file", carrying the file's own name, and
     * OkHttp runs the call on its own threads. The script receives the body text on a 2xx status,
     * "error:2" on any other status, or "error:" plus the message when the request itself fails.
     */
    public static void uploadImage(String url, String path) {
        File file = new File(path);
        OkHttpClient client = new OkHttpClient();
        RequestBody file_body = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), file_body)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                CallbackBridge.sendUploadImageResult("error:"+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                CallbackBridge.sendUploadImageResult(response.isSuccessful()?response.body().string():"error:2");
                // Closing after the body is read releases the connection back to the client.
                response.close();
            }
        });
    }
    public static void vibrate() {
        Cocos2dxHelper.vibrate(0.3f);
    }
    
    /**
     * Writes the bitmap as JPEG to the cache directory under imageName and returns that path, or
     * null if any step throws. The quality is first found by compressing into memory; the bitmap
     * is then compressed again directly to the file at that quality.
     */
    public static String saveCompressedBitmap(Bitmap bitmap) {
        String savePath = null;
        try {
            savePath = hostActivity.getCacheDir().getPath() + "/" + imageName;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // lower the JPEG quality in steps of 10 until the image is at most 200 KB
            while (baos.toByteArray().length / 1024 > 200) {
                baos.reset();
                options -= 10;
                // At quality 0 the loop stops, and the file is written at 0 whatever its size. For
                // example, if quality 100 gives 450 KB and 90 gives 190 KB, the loop ends with
                // options at 90.
                if(options<=0) {
                    break;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            try (FileOutputStream stream = new FileOutputStream(savePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);
                stream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            savePath = null;
        }
        return savePath;
    }
 
    /**
     * Fills position 6 (counting from 0) of the init array with an empty string.
     */
    public static String getReservedValue() {
		return "";
    }
    
    
    public static void copyToClipboard(String text) {
        Cocos2dxHelper.copyTextToClipboard(text);
    }


    /**
     * Does nothing when no client is open. Clearing the field also tells a pending setup listener
     * that its client is no longer the current one.
     */
    public static void endReferrerConnection() {
        if (referrerClient != null) {
            referrerClient.endConnection();
            referrerClient = null;
        }
    }

    /**
     * Always answers exactly once through sendAdvertisingId. The answer is "" when Play services
     * isn't available or when the read throws. The read runs on a new thread, not the
     * caller's.
     */
    public static void fetchAdvertisingId() {
        final Activity activity = Cocos2dxHelper.getActivity();
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CallbackBridge.sendAdvertisingId(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        CallbackBridge.sendAdvertisingId("");
                    }
                }
            }).start();
        } else {
            CallbackBridge.sendAdvertisingId("");
        }
    }
    public static String getAndroidId() {
        return Settings.System.getString(Cocos2dxHelper.getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Hashes the Android ID, Wi-Fi MAC address, build serial and a UUID derived from build fields
     * into a 32-character MD5 hex string. Returns "" if any step throws.
     */
    public static String getDeviceId() {
        String deviceId = "";
        try {
            String androidId, wlan;
            WifiManager wifi = (WifiManager) Cocos2dxHelper.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wlan = wifi.getConnectionInfo().getMacAddress();
            // Prefixing "" turns a null setting into the text "null", so the concatenation below
            // never fails on it.
            androidId = "" + Settings.System.getString(Cocos2dxHelper.getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String buildSerial = Build.SERIAL;
            // Appends seven single digits to "35", each one a Build field's length mod 10. For
            // example, BOARD "msm" (3) and BRAND "google" (6) start it as "3536", and the full
            // string is always 9 characters.
            String devIdShort = "35" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                    Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10;
            // SERIAL is read by reflection; the int hashes of devIdShort and this serial become
            // the UUID's high and low 64-bit halves.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            deviceId = md5Hex(androidId + wlan + buildSerial + new UUID(devIdShort.hashCode(), serial.hashCode()).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Runs the checks in a fixed order and returns the score of the first one that matches, so the
     * result is one of 90, 80, 70, 60, 50, 40 or 0; scores never add up. For example, hardware
     * "ranchu" with no accelerometer returns 80, not 50.
     */
    public static int getEmulatorRisk() {
        // 1. Kiểm tra Build info cơ bản
        if (Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk".equals(Build.PRODUCT)) {
            return 90; // Rủi ro rất cao
        }

        // 2. Kiểm tra Droid4X / Hardware
        if (Build.MODEL.toLowerCase().contains("droid4x") ||
                Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") ||
                Build.HARDWARE.contains("vbox86")) {
            return 80;
        }

        // 3. Kiểm tra Product
        String product = Build.PRODUCT;
        if (product.contains("sdk") || product.contains("sdk_x86") ||
                product.contains("sdk_google") || product.contains("sdk_gphone") ||
                product.contains("emulator") || product.contains("simulator")) {
            return 80;
        }

        // 4. Kiểm tra File đặc trưng
        String[] files = {
                "/dev/socket/qemud",
                "/dev/qemu_pipe"
        };
        for (String file : files) {
            if (new File(file).exists()) {
                return 70;
            }
        }

        // 5. Kiểm tra System Properties (tìm kiếm thuộc tính đặc trưng)
        String[] propNames = {
                "ro.kernel.qemu",
                "ro.product.device",
                "ro.product.model",
                "ro.hardware"
        };
        for (String propName : propNames) {
            String propValue = null;
            try {
                // android.os.SystemProperties is a hidden platform class, so it is reached by
                // reflection. Any failure leaves propValue null, and that property is skipped.
                Class<?> ifaceClass = Class.forName("android.os.SystemProperties");
                Method getMethod = ifaceClass.getMethod("get", String.class);
                propValue = (String) getMethod.invoke(null, propName);
            } catch (Exception ignored) {
            }

            if (propValue != null) {
                // The match ignores case, so "SDK" and "sdk" both score 60.
                if (propValue.toLowerCase().contains("sdk")) {
                    return 60;
                }
            }
        }

        // 6. Kiểm tra Sensors (Thiếu cảm biến quan trọng)
        Activity activity = Cocos2dxHelper.getActivity();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

            // Both an accelerometer and a gyroscope must be present; a missing one of either
            // scores 50.
            if ((accelerometer == null) || (gyroscope == null)) {
                return 50;
            }
        }

        // 7. Kiểm tra Telephony (Mạng là Android)
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperatorName = telephonyManager.getNetworkOperatorName();
        // Only the exact operator name "Android" matches; the case must match too.
        if ("Android".equals(networkOperatorName)) {
            return 40; // Rủi ro trung bình
        }

        // Nếu không có chỉ số nào rõ ràng, coi là an toàn
        return 0; // An toàn
    }

    /**
     * Returns firstInstallTime as text, in milliseconds since the epoch, or "" if the package
     * lookup throws.
     */
    public static String getInstallTime() {
        String installTime = "";
        try {
            installTime = ""+Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxHelper.getPackageName(), 0).firstInstallTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return installTime;
    }

    /**
     * The operator string starts with the three-digit mobile country code, followed by the network
     * code, so "310260" gives 310. An empty or null string gives -1.
     */
    public static int getMobileCountryCode(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            return Integer.parseInt(networkOperator.substring(0, 3));
        }

        return -1;
    }

    /**
     * Hashes the message's UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex
     * digits, so the result is always 32 characters long.
     */
    public static String md5Hex(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        md.update(message.getBytes("UTF-8"));
        byte[] bytes = md.digest();
        StringBuilder ret = new StringBuilder();
        for (int aByte : bytes) {
            // The mask maps the signed byte into 0..255, so byte -1 prints as "ff" rather than
            // "ffffffff". A value below 16, such as 0x0A, gets a leading zero and prints as "0a".
            int b = aByte & 0xff;
            if (Integer.toHexString(b).length() == 1) ret.append("0");
            ret.append(Integer.toHexString(b));
        }
        return ret.toString();
    }


    /**
     * Builds a 14-element JSON array in a fixed order, which the script reads by position.
     * Inserting or reordering an entry shifts every later index. The last three entries come from
     * string resources read through hostActivity, so init must have run.
     */
    public static String buildInitInfo() {
        JSONArray arr = new JSONArray();
        arr.put(Cocos2dxActivity.getContext().getPackageName());
        arr.put(getVersionCode());
        arr.put(getVersionName());
        arr.put(getInstallTime());
        arr.put(DeviceInfo.get(Cocos2dxActivity.getContext()));
        arr.put(getMobileCountryCode(Cocos2dxActivity.getContext()));
        arr.put(getReservedValue());
        arr.put(getAndroidId());
        arr.put(getDeviceId());
        arr.put(Build.MODEL);
        arr.put(Build.BRAND);
        arr.put(hostActivity.getString(R.string.api_host));
        arr.put(hostActivity.getString(R.string.api_encrypt));
        arr.put(hostActivity.getString(R.string.kimi));
        String result = arr.toString();
        Log.i("init","---- "+arr.length()+" fields");
        return result;
    }

    /**
     * Uses the long version code from API 28 (P) on and the int field before that. Returns 1 when
     * the package lookup throws.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static long getVersionCode() {
        PackageManager manager = hostActivity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(hostActivity.getPackageName(), 0);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return info.versionCode;
            } else {
                return info.getLongVersionCode();
            }
        } catch (Exception el) {
            el.printStackTrace();
        }
        return 1;
    }

    /**
     * Falls back to "1.0.0" only when the lookup throws; a null versionName is returned as it is.
     */
    public static String getVersionName() {
        String result = "1.0.0";
        try {
            result = hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Must run before dispatchAction and the activity-result hooks, since they read hostActivity.
     * Pan mode makes the keyboard shift the window instead of resizing it. The activity is then
     * passed to ActivitySetup.
     */
    public static void init(Activity activity) {
        hostActivity = activity;
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActivitySetup.apply(hostActivity);
        hostActivity.isTaskRoot();
    }

    /**
     * Expects a JSON array whose first element is an integer action ID. For example, [4,1] calls
     * setOrientation(1) and returns "". Only IDs 1 and 15 return data. Unknown IDs, IDs 8, 11 and
     * 12, and any parse or argument error all return "", and errors are only printed.
     */
    public static String dispatchAction(String arg) {
        try {
            JSONArray data = new JSONArray(arg);
            int funcId = data.getInt(0);
            if (funcId == 1) {// init
                return buildInitInfo();
            } else if (funcId == 2) {// vibrate
                vibrate();
            } else if (funcId == 3) {// copyClipboard
                copyToClipboard(data.getString(1));
            } else if (funcId == 4) {// setOrientation
                setOrientation(data.getInt(1));
            } else if (funcId == 5) {// setKeepScreenOn
                setKeepScreenOn(data.getBoolean(1));
            } else if (funcId == 6) {// tryShareToPackage
                tryShareToPackage(data.getString(1), data.getString(2));
            } else if (funcId == 7) {// startInstallReferrer
                startInstallReferrer();
            } else if (funcId == 8) {// no action
            } else if (funcId == 9) {// openUrlInPackage
                openUrlInPackage(data.getString(1), data.getString(2));
            } else if (funcId == 10) {// fetchAdvertisingId
                fetchAdvertisingId();
            } else if (funcId == 11) {// no action
            } else if (funcId == 12) {// no action
            } else if (funcId == 13) {// showShareChooser
                showShareChooser(data.getString(1), data.getString(2));
            } else if (funcId == 14) {// shareToPackage
                shareToPackage(data.getString(1), data.getString(2));
            } else if (funcId == 15) {// getEmulatorRisk
                return getEmulatorRisk() + "";
            } else if (funcId == 16) {// saveImageWithPermission
                saveImageWithPermission(data.getString(1));
            } else if (funcId == 17) {// pickImage
                pickImage(data.getString(1));
            } else if (funcId == 18) {// uploadImage
                uploadImage(data.getString(1), data.getString(2));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * The host activity forwards its results here; only request code 102, used by pickImage, is
     * acted on.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleImagePick(requestCode, resultCode, data);
    }

    /**
     * Request code 1001 is the code saveImageWithPermission uses; the path stored there is handed
     * to saveImageToGallery.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {
            saveImageToGallery(pendingPath);
        }
    }

    /**
     * A cancelled pick or an empty result answers "error:2" at once. Otherwise the image is
     * decoded and recompressed on a new thread so the caller isn't blocked. The script then gets
     * the cached file path or an "error:" message.
     */
    protected static void handleImagePick(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                CallbackBridge.sendSelectImageResult("error:2");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Uri selectedImage = data.getData();
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(hostActivity.getContentResolver(), selectedImage);
                            String path = saveCompressedBitmap(bitmap);
                            if (path == null) {
                                CallbackBridge.sendSelectImageResult("error:compress fail");
                                return;
                            }
                            CallbackBridge.sendSelectImageResult(path);
                        } catch (Exception e) {
                            CallbackBridge.sendSelectImageResult("error:"+e.getMessage());
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Decodes the temp image and writes it at quality 100 into DCIM/Camera on external storage,
     * named by the current time in milliseconds. Any existing file with that name is replaced
     * first.
     */
    private static void saveImageToGallery(String tempPath) {
        String fileName = System.currentTimeMillis() + ".jpg";
        String destination = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
        final String destFile = destination + "/" + fileName;
        File dir = new File(destination);
        if (!dir.exists()) {
            // mkdir creates only the last directory in the path, so DCIM must already exist for
            // Camera to be created here.
            dir.mkdir();
        }
        File file = new File(destFile);
        if (file.exists()) {
            file.delete();
        }
        Bitmap source = BitmapFactory.decodeFile(tempPath);
        if (source == null) {
            // A failed decode answers before any file is written or any broadcast is sent.
            CallbackBridge.sendSaveImageResult("error:decode fail");
            return;
        }
        // The broadcast below puts the file in the gallery; the answer is its path only once saved.
        String result = "error:compress fail";
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (source.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                result = String.format("{\"path\":\"%s\"}",file.getAbsolutePath());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = "error:" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            result = "error:" + e.getMessage();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + destFile));
        hostActivity.sendBroadcast(intent);
        CallbackBridge.sendSaveImageResult(result);
    }

    /**
     * Below API 23 (M) this returns without saving or answering. On later versions it saves at
     * once when storage write access is granted. Otherwise it stores the path and requests the
     * permission, and onRequestPermissionsResult resumes the save.
     */
    public static void saveImageWithPermission(String tempPath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (hostActivity.checkSelfPermission(Manifest.permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveImageToGallery(tempPath);
        } else {
            pendingPath = tempPath;
            hostActivity.requestPermissions(new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    /**
     * Stores the name for saveCompressedBitmap, then opens the gallery picker; the pick comes back
     * through onActivityResult with request code 102.
     */
    public static void pickImage(String name) {
        imageName= name;
        Intent photoPickerIntent = new Intent(Intent
                .ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        hostActivity.startActivityForResult(photoPickerIntent, 102);
    }

    public static void setKeepScreenOn(boolean isOn) {
        Cocos2dxHelper.setKeepScreenOn(isOn);
    }

    /**
     * Mode 1 lets the system choose the orientation; any other value locks to landscape, either
     * way round as the sensor decides. The change runs on the UI thread because it alters the
     * activity.
     */
    public static void setOrientation(int mode) {
        final Activity activity = hostActivity;
        activity.runOnUiThread(() -> {
            int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            if (mode == 1) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
            activity.setRequestedOrientation(orientation);
        });
    }


}
