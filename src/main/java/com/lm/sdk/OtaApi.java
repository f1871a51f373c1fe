/*
 * Runs a firmware upgrade for a Bluetooth device. It asks a server whether a newer build exists
 * for a given version, downloads that file to app storage, then hands it to one of three upgrade
 * paths chosen by the first character of the returned version. State lives in static fields that
 * all calls share: the OTACore set by init, the downloaded fileName, the current Activity and the
 * progress listener. So init must run before a download completes, and a version check must finish
 * before an upgrade rebuilds the file path from fileName. Progress and completion from every path
 * go to the single stored LmOtaProgressListener. The device address is kept under LAST_MAC in the
 * "YtFrame" preferences while an upgrade runs, and it is blanked when the upgrade completes.
 */
package com.lm.sdk;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lm.sdk.amota.AmotaUtils;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.lm.sdk.inter.ICheckOtaVersion;
import com.lm.sdk.inter.LmOTACallback;
import com.lm.sdk.inter.LmOtaProgressListener;
import com.lm.sdk.inter.VersionCallback;
import com.lm.sdk.library.AppConfig;
import com.lm.sdk.library.constant.Constant;
import com.lm.sdk.library.utils.PreferencesUtils;
import com.lm.sdk.library.utils.ToastUtils;
import com.lm.sdk.mode.VersionBean;
import com.lm.sdk.utils.BLEUtils;
import com.lm.sdk.utils.DfuService;
import com.lm.sdk.utils.FileUtil;
import com.lm.sdk.utils.Logger;
import com.lm.sdk.utils.StringUtils;
import com.phy.otalib.ble.OTACallback;
import com.phy.otalib.ble.OTACore;
import com.phy.otalib.model.PhyDevice;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class OtaApi {
    /**
     * Holds the base name of the last downloaded firmware file, written by downloadFile.
     * otaUpdateWithVersion and dfuUpData rebuild the full path from it through FileUtil.getSDPath,
     * so an upgrade started with no prior download sees whatever value is left here, or null.
     */
    public static String fileName;
    /**
     * Stays null until init runs. setUpdateFile, isUpgrade and startUpdate dereference it, and
     * setUpdateFile is reached from every successful download.
     */
    public static OTACore otaCore;

    /**
     * Takes the shared OTACore bound to the application context. It must run before the first
     * download finishes, because the download callback parses the file through this instance.
     */
    public static void init(Application application) {
        otaCore = OTACore.getInstance(application);
    }

    /**
     * 校验版本
     *
     * @param version
     * @param checkOtaVersion
     */
    public static void checkCurrentVersionNeedUpdate(String version, Activity activity, ICheckOtaVersion checkOtaVersion) {
        // Without a stored token the method shows only a toast and returns, so checkOtaVersion is
        // never called in that case.
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            ToastUtils.show("token无效，请调用createToken接口获取");
            return;
        }

        // The Activity is kept statically so later asynchronous steps can reach a context. Each
        // call overwrites the one stored before it.
        mActivity = activity;
        // error() covers a failed request, a non-200 status, an empty result, bad JSON and a
        // failed download alike, so false with two empty strings cannot tell "no update" from a
        // failure.
        checkVersion(version, new VersionCallback() {
            @Override
            public void error() {
                if (checkOtaVersion != null) {
                    checkOtaVersion.checkVersionResult(false, "", "");
                }
            }

            @Override
            public void success(String currentVersion, String upgradeDescribe) {
                if (checkOtaVersion != null) {
                    checkOtaVersion.checkVersionResult(true, currentVersion, upgradeDescribe);
                }
            }
        }, mActivity);
    }

    /**
     * Holds the receiver registered by the latest dfuUpData call. MsgReceiver compares itself with
     * this field to ignore stale instances, and the field is set back to null when progress -6
     * arrives.
     */
    private static MsgReceiver msgReceiver;

    private static Activity mActivity;
    /**
     * Set in otaUpdateWithVersion and read through getLmOtaProgressListener by all three upgrade
     * paths. A later upgrade replaces it.
     */
    private static LmOtaProgressListener lmOtaProgressListener;

    /**
     * Posts {"version": version} as JSON to the base URL plus app/checkDeviceVersion. Success is
     * reported only after the returned file has been downloaded and parsed. An empty version shows
     * a toast and returns without calling versionCallback, and activity must be non-null for that
     * toast string.
     */
    public static void checkVersion(final String version, final VersionCallback versionCallback, Activity activity) {

        if (StringUtils.isEmpty(version)) {
            ToastUtils.show(activity.getString(R.string.missing_parameter));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("version", version);
        OkHttpUtils
                .postString()
                .url(AppConfig.getBaseUrl() + "app/checkDeviceVersion")
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                versionCallback.error();
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject json = null;
                try {
                    Logger.show("sdk内ota接口返回", response);
                    json = new JSONObject(response);
                    // This "status" is a field inside the response body, not the HTTP code. A body
                    // such as {"status":500} goes to error() even though the HTTP request
                    // succeeded.
                    if (json.getInt("status") == 200) {
                        String result = json.getString("result");
                        // The isNull check matters because getString on a JSON null gives the text
                        // "null", which is not empty. So {"status":200,"result":null} passes the
                        // first test and is caught only by the second.
                        if (TextUtils.isEmpty(result) || json.isNull("result")) { // nothing newer
                            versionCallback.error();
                            return;
                        }
                        // The result field is itself a JSON string describing the build. Gson maps
                        // it to VersionBean, which supplies the file name, download URL, version
                        // and description.
                        VersionBean versionBean = new Gson().fromJson(result, VersionBean.class);
                        downloadFile(versionBean, versionCallback, activity);
                    } else {
                        versionCallback.error();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    versionCallback.error();
                }
            }
        });
    }


/**
 * 校验版本，同时提交 isTester
 *
 * @param version
 * @param versionCallback
 */
public static void checkVersionTester(boolean isTester,final String version,  final VersionCallback versionCallback,Activity activity){

    if(StringUtils.isEmpty(version)) {
        ToastUtils.show(activity.getString(R.string.missing_parameter));
        return;
    }
    Map<String,Object> map = new HashMap<>();
    map.put("version",version);
    map.put("isTester",isTester);

    OkHttpUtils
            .postString()
            .url(AppConfig.getBaseUrl()+"app/checkDeviceVersion")
            .content(new Gson().toJson(map))
            .mediaType(MediaType.parse("application/json; charset=utf-8"))
            .build().execute(new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            versionCallback.error();
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject json = null;
            try {
                json = new JSONObject(response);
                if(json.getInt("status")==200){
                    String result = json.getString("result");
                    if(TextUtils.isEmpty(result) || json.isNull("result")){ // nothing newer
                        versionCallback.error();
                        return;
                    }
                    VersionBean versionBean  = new Gson().fromJson(result, VersionBean.class);
                    downloadFile(versionBean,versionCallback,activity);
                }else{
                    versionCallback.error();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                versionCallback.error();
            }
        }
    });
}


    /**
     * 下载升级文件
     *
     * @param versionBean
     */
    public static void downloadFile(VersionBean versionBean, VersionCallback versionCallback, Activity activity) {
        // Strips any directory part from the server's name so the file lands directly in the
        // storage directory. For example, "fw/ota_v2.zip" becomes "ota_v2.zip".
        fileName = baseFileName(versionBean.getFileName());
        // A null name, an empty name, "." or ".." would not name a file, so each of them ends the
        // flow through error() before anything is written.
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            versionCallback.error();
            return;
        }
        File updateFile = new File(FileUtil.getSDPath(activity, fileName));
        // Deleting an earlier file of the same name keeps a previous download from being taken as
        // this one.
        if (updateFile.exists()) {
            updateFile.delete();
        }
        try {
            // Both checks open the same "YtFrame" preferences. If neither API is initialised, the
            // reference stays null and edit() throws. The catch swallows that, so the download
            // still proceeds with the path unrecorded.
            SharedPreferences mSharedPreferences = null;
            if (LmAPI.isInit()) {
                mSharedPreferences = BaseLmAPi.mApplication.getSharedPreferences("YtFrame", Context.MODE_PRIVATE);
            }

            if (LmAPILite.isInit()) {
                mSharedPreferences = BaseLmAPi.mApplication.getSharedPreferences("YtFrame", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("DOWN_VERSION_FILE", updateFile.getAbsolutePath());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // FileCallBack gets the parent directory and file name of updateFile, so the saved file
        // ends up at the same path that later code rebuilds from fileName.
        OkHttpUtils.get().url(versionBean.getDownload()).build().execute(new FileCallBack(updateFile.getParentFile().getAbsolutePath(), updateFile.getName()) {

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.show("#####", e.getLocalizedMessage());
                versionCallback.error();
            }

            @Override
            public void onResponse(File response, int id) {
                Logger.show("#####", response.getAbsolutePath());
                // OTACore parses the file before success is reported, so the LEOTA path finds it
                // already loaded. The parse runs whichever upgrade path the version later selects.
                setUpdateFile(response.getAbsolutePath());
                versionCallback.success(versionBean.getVersion(), versionBean.getUpgradeDescribe());
            }
        });
    }


    /**
     * OTA升级 前会校验当前设备版本号， 如果返回版本有更新，会下载文件，然后进行升级操作
     *
     * @param version
     * @param activity
     * @param bluetoothDevice
     * @param rssi
     * @param lmOtaProgressListener
     */
    public static void otaUpdateWithCheckVersion(String version, Activity activity, final BluetoothDevice bluetoothDevice, final int rssi, final LmOtaProgressListener lmOtaProgressListener) {
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            ToastUtils.show("token无效，请调用createToken接口获取");
            return;
        }

        mActivity = activity;
        checkVersion(version, new VersionCallback() {
            @Override
            public void error() {
                if (lmOtaProgressListener != null) {
                    lmOtaProgressListener.isLatestVersion();
                }
            }

            @Override
            public void success(String currentVersion, String upgradeDescribe) {
                otaUpdateWithVersion(currentVersion, upgradeDescribe, bluetoothDevice, rssi, activity, lmOtaProgressListener);
            }
        }, mActivity);
    }

    /**
     * @param isTester              是否测试版
     * @param version
     * @param activity
     * @param bluetoothDevice
     * @param rssi
     * @param lmOtaProgressListener
     */
    public static void otaUpdateWithCheckVersionForTester(boolean isTester, String version, Activity activity, final BluetoothDevice bluetoothDevice, final int rssi, final LmOtaProgressListener lmOtaProgressListener) {
        if (StringUtils.isEmpty(PreferencesUtils.getString(Constant.TOKEN))) {
            ToastUtils.show("token无效，请调用createToken接口获取");
            return;
        }
        mActivity = activity;
        checkVersionTester(isTester, version, new VersionCallback() {
                    @Override
                    public void error() {
                        if (lmOtaProgressListener != null) {
                            lmOtaProgressListener.isLatestVersion();
                        }
                    }

                    @Override
                    public void success(String currentVersion, String upgradeDescribe) {
                        otaUpdateWithVersion(currentVersion, upgradeDescribe, bluetoothDevice, rssi, activity, lmOtaProgressListener);
                    }
                }, mActivity
        );
    }

    /**
     * Picks the upgrade path from the first character of currentVersion: "7" runs Amota, "1" or
     * "2" runs LEOTA through OTACore, and anything else runs the DFU library. For example, "2.0.5"
     * goes to startUpdate and "3.1" goes to dfuUpData. currentVersion and the listener must be
     * non-null, since both are dereferenced directly.
     */
    public static void otaUpdateWithVersion(String currentVersion, String upgradeDescribe, final BluetoothDevice bluetoothDevice, final int rssi, Activity activity, LmOtaProgressListener lmOtaProgressListener) {
        try {
            SharedPreferences mSharedPreferences = null;
            if (LmAPI.isInit()) {
                mSharedPreferences = BaseLmAPi.mApplication.getSharedPreferences("YtFrame", Context.MODE_PRIVATE);
            }

            if (LmAPILite.isInit()) {
                mSharedPreferences = BaseLmAPi.mApplication.getSharedPreferences("YtFrame", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // The address is stored before any path starts, so it stays on record for the whole
            // upgrade. clearLastMac blanks it on completion, and the same null-preference case as
            // in downloadFile applies here.
            editor.putString("LAST_MAC", bluetoothDevice.getAddress());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener goes into the static field before any path starts, because the callbacks
        // read it through getLmOtaProgressListener instead of capturing the parameter.
        OtaApi.lmOtaProgressListener = lmOtaProgressListener;
        lmOtaProgressListener.upgradeDescribe(upgradeDescribe);
        mActivity = activity;
        if (currentVersion.startsWith("7")) { // Amota升级
            // Rebuilds the path from the fileName left by the last downloadFile call.
            final String path = FileUtil.getSDPath(mActivity, fileName);
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread. AmotaUtils.init runs 2 seconds after
            // the call and startAmota 3 seconds after that, 5 seconds in all.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AmotaUtils.init(path, bluetoothDevice.getAddress(), getActivity());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AmotaUtils.startAmota(getActivity(), getLmOtaProgressListener());
                        }
                    }, 3000);
                }
            }, 2000);

        } else if (currentVersion.startsWith("1") || currentVersion.startsWith("2")) { // LEOTA升级
            // The upgrade flag in BLEUtils is raised before OTACore starts. Nothing in this method
            // clears it.
            BLEUtils.setUpgrade(true);
            startUpdate(bluetoothDevice, rssi, new LmOTACallback() {
                @Override
                public void onComplete() {
                    if (getLmOtaProgressListener() != null) {
                        getLmOtaProgressListener().onComplete();
                        // LAST_MAC is cleared here only when a listener is set. startUpdate's own
                        // callback also clears it, so a LEOTA completion blanks it twice.
                        clearLastMac();
                    }
                }

                @Override
                public void onProgress(int currentPart, int progress) {
                    if (getLmOtaProgressListener() != null) {
                        // currentPart is dropped, and the listener receives only the second value
                        // that OTACore reports.
                        getLmOtaProgressListener().onProgress(progress);
                    }
                }

                @Override
                public void onDeviceStateChange(int status) {
                }
            });
        } else { // DFU 升级
            // The same static listener object is registered on each DFU start. It forwards
            // percentages only, while completion and errors reach the listener through MsgReceiver
            // broadcasts.
            DfuServiceListenerHelper.registerProgressListener(mActivity, mDfuProgressListener);
            dfuUpData(bluetoothDevice.getAddress(), bluetoothDevice.getName(), mActivity);
        }
    }


    /**
     * Returns null for null input and otherwise keeps only the last path element. For example,
     * "a/b/c.bin" becomes "c.bin".
     */
    private static String baseFileName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * 设置OTA文件
     *
     * @param file
     */
    public static void setUpdateFile(String file) {
        // Loads the firmware into the shared OTACore, and init must have run first. startUpdate
        // then upgrades from whichever file was parsed last.
        otaCore.parseFile(file);
    }

    /**
     * Reads the flag kept by OTACore. startUpdate's callback sets it to false once the device list
     * empties.
     */
    public static boolean isUpgrade() {
        return otaCore.isUpgrade();
    }

    /**
     * Returns the listener for the nested classes and the Amota code in this package. It can be
     * null before the first upgrade starts.
     */
    static LmOtaProgressListener getLmOtaProgressListener() {
        return lmOtaProgressListener;
    }

    static Activity getActivity() {
        return mActivity;
    }

    /**
     * Wraps the BluetoothDevice as a single PhyDevice carrying the given rssi. It installs a
     * callback that bridges to lmOTACallback, then starts the upgrade through the static OTACore
     * method. It needs init and a parsed file beforehand.
     */
    public static void startUpdate(BluetoothDevice phyDevice, int rssi, LmOTACallback lmOTACallback) {
        List<PhyDevice> devices = new ArrayList<>();
        devices.add(new PhyDevice(phyDevice, false, rssi));
        otaCore.setDevicesConnectFirst(devices);
        otaCore.setOtaCallback(new OTACallback() {
            @Override
            public void onComplete(int updateResult, PhyDevice phyDevice) {
                // Each finished device is removed from the core's list, and completion is reported
                // only when the list is empty. With the single device added above, the first
                // onComplete empties it whatever updateResult holds.
                otaCore.getDevices().remove(phyDevice);
                if (otaCore.getDevices().size() == 0) {
                    otaCore.setUpgrade(false);
                    lmOTACallback.onComplete();
                    clearLastMac();
                }
            }

            @Override
            public void onDeviceStateChange(int status) {
                lmOTACallback.onDeviceStateChange(status);
            }

            @Override
            public void onProgress(int currentPart, int total) {
                lmOTACallback.onProgress(currentPart, total);
            }
        });
        // The callback and this flag are both set before startUpgrade, so they are in place when
        // the run begins.
        otaCore.setShouldDisconnected(true);
        OTACore.startUpgrade();
    }


    /**
     * Writes an empty string instead of removing the key. If neither API is initialised, the null
     * preferences make edit() throw, the catch swallows it, and nothing changes.
     */
    public static void clearLastMac() {
        try {
            SharedPreferences mSharedPreferences = null;
            if (LmAPI.isInit()) {
                mSharedPreferences = BaseLmAPi.mApplication.getSharedPreferences("YtFrame", Context.MODE_PRIVATE);
            }

            if (LmAPILite.isInit()) {
                mSharedPreferences = BaseLmAPi.mApplication.getSharedPreferences("YtFrame", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("LAST_MAC", "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every callback here logs, and only onProgressChanged also forwards the percent to the
     * listener. DFU completion reaches the listener through MsgReceiver's -6 broadcast instead.
     */
    private static final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            super.onDeviceConnecting(deviceAddress);
            Log.e("RxBaseActivity", "onDeviceConnecting = " + deviceAddress);
        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
            super.onDeviceConnected(deviceAddress);
            Log.e("RxBaseActivity", "onDeviceConnected = " + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            super.onDfuProcessStarting(deviceAddress);
            Log.e("RxBaseActivity", "onDfuProcessStarting = " + deviceAddress);
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            super.onDfuProcessStarted(deviceAddress);
            Log.e("RxBaseActivity", "onDfuProcessStarted = " + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            super.onEnablingDfuMode(deviceAddress);
            Log.e("RxBaseActivity", "onEnablingDfuMode = " + deviceAddress);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            Log.e("RxBaseActivity", "onProgressChanged = " + percent);
            if (getLmOtaProgressListener() != null) {
                getLmOtaProgressListener().onProgress(percent);
            }
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            super.onFirmwareValidating(deviceAddress);
            Log.e("RxBaseActivity", "onFirmwareValidating = " + deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            super.onDeviceDisconnecting(deviceAddress);
            Log.e("RxBaseActivity", "onDeviceDisconnecting = " + deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
            super.onDeviceDisconnected(deviceAddress);
            Log.e("RxBaseActivity", "onDeviceDisconnected = " + deviceAddress);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            Log.e("RxBaseActivity", "onDfuCompleted = " + deviceAddress);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            super.onDfuAborted(deviceAddress);
            Log.e("RxBaseActivity", "onDfuAborted = " + deviceAddress);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            super.onError(deviceAddress, error, errorType, message);
            Log.e("RxBaseActivity", "onError = " + message);
        }
    };


    /**
     * A missing file shows a toast and returns without notifying the listener. Otherwise it
     * configures the DFU run with three retries, packet receipt notifications off, keepBond and
     * forceDfu false, and the buttonless option on. It starts DfuService with the file as a zip,
     * then registers a fresh MsgReceiver. The start and the registration use mActivity, which
     * otaUpdateWithVersion set to the same activity just before.
     */
    private static void dfuUpData(String mac, String deviceName, Activity activity) {
        String filePath = FileUtil.getSDPath(activity, fileName);
        Log.d("dfuUpData:", "dfuUpData:" + filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.show(R.string.dfu_updata_file);
            return;
        }
        DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                .setDeviceName(deviceName)
                .setKeepBond(false)
                .setForceDfu(false)
                .setNumberOfRetries(3)
                .setPacketsReceiptNotificationsEnabled(false)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(Uri.fromFile(new File(filePath)), filePath);
        // Notification channels exist only from Android 8.0 (API 26), so the channel is created
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(mActivity);
        }
        starter.start(mActivity, DfuService.class);
        // Assigning the field makes any receiver from an earlier dfuUpData fail its identity
        // check, so only this one acts on broadcasts.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.smart.bing.RECEIVER");
        // On these releases the three-argument overload is used with RECEIVER_EXPORTED, so the
        // receiver also accepts this action from senders outside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mActivity.registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mActivity.registerReceiver(msgReceiver, intentFilter);
        }

    }

    /**
     * Reads the int extra "progress", which is 0 when absent. -7 reports an error and keeps the
     * receiver registered. -6 unregisters it and reports completion. -5 through -1 only log a
     * status string, and any other value is logged as a percentage, so 45 logs the state text
     * followed by "45%...". Every branch except -6 reads strings from getActivity(), so the stored
     * Activity must still be set.
     */
    private static class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (this != msgReceiver) { // an earlier upgrade's receiver, replaced by a later upgrade
                return;
            }
            int progress = intent.getIntExtra("progress", 0);
            if (progress == -7) {
                Log.e("MsgReceiver", getActivity().getString(R.string.dfu_updata_state7));
                if (getLmOtaProgressListener() != null) {
                    getLmOtaProgressListener().error(getActivity().getString(R.string.dfu_updata_state7));
                }
                return;
            }
            if (progress == -6) {
                // The receiver is unregistered from the delivering context and the field is
                // cleared together. That leaves no active receiver until the next dfuUpData.
                context.unregisterReceiver(this); // the upgrade ended
                msgReceiver = null;
                if (getLmOtaProgressListener() != null) {
                    getLmOtaProgressListener().onComplete();
                    // LAST_MAC is cleared only when a listener is set, just as in the LEOTA
                    // completion.
                    clearLastMac();
                }
                return;
            }
            if (progress == -5) {
                Log.e("MsgReceiver", getActivity().getString(R.string.dfu_updata_state5));
                return;
            }
            if (progress == -4) {
                Log.e("MsgReceiver", getActivity().getString(R.string.dfu_updata_state4));
                return;
            }
            if (progress == -3) {
                Log.e("MsgReceiver", getActivity().getString(R.string.dfu_updata_state3));
                return;
            }
            if (progress == -2) {
                Log.e("MsgReceiver", getActivity().getString(R.string.dfu_updata_state2));
                return;
            }
            if (progress == -1) {
                Log.e("MsgReceiver", getActivity().getString(R.string.dfu_updata_state1));
                return;
            }
            Log.e("MsgReceiver", getActivity().getString(R.string.dfu_updata_state) + progress + "%...");
        }
    }

    // 释放ota资源
    public static void destoryOta(Activity activity) {
        // Hands off only to AmotaUtils. The DFU listener, the broadcast receiver and the OTACore
        // state are left as they are.
        AmotaUtils.destoryAmota(activity);
    }
}
