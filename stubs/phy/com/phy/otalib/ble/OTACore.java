// Stand-in for the unserved Phyplus OTA library: takes the image file and, part by part on the main
// looper as a device takes it, reports each queued device's upgrade through the callback.
package com.phy.otalib.ble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.phy.otalib.model.PhyDevice;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class OTACore {
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_NO_FILE = 1;
    private static final int PART_SIZE = 4096;
    private static final long PART_MILLIS = 50;

    private static OTACore instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PhyDevice> devices = new ArrayList<>();
    private byte[] firmware;
    private OTACallback otaCallback;
    private boolean upgrade;
    private boolean shouldDisconnected;

    public static OTACore getInstance(Application application) {
        if (instance == null) {
            instance = new OTACore();
        }
        return instance;
    }

    public void parseFile(String path) {
        try {
            firmware = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            firmware = null;
        }
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public List<PhyDevice> getDevices() {
        return devices;
    }

    public void setDevicesConnectFirst(List<PhyDevice> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    public void setOtaCallback(OTACallback otaCallback) {
        this.otaCallback = otaCallback;
    }

    public void setShouldDisconnected(boolean shouldDisconnected) {
        this.shouldDisconnected = shouldDisconnected;
    }

    public static void startUpgrade() {
        instance.upgradeDevices();
    }

    /**
     * No byte of the image reaches any device here. Each device gets only callbacks posted on the
     * main looper 50 ms apart: one onProgress per 4096-byte part, then onComplete. The Phyplus
     * library, by contrast, sends the image to each device over Bluetooth.
     */
    private void upgradeDevices() {
        upgrade = true;
        byte[] image = firmware;
        long at = 0;
        for (final PhyDevice device : new ArrayList<>(devices)) {
            if (image == null) {
                handler.postDelayed(() -> otaCallback.onComplete(RESULT_NO_FILE, device), at += PART_MILLIS);
                continue;
            }
            final int parts = (image.length + PART_SIZE - 1) / PART_SIZE;
            for (int part = 1; part <= parts; part++) {
                final int current = part;
                handler.postDelayed(() -> otaCallback.onProgress(current, current * 100 / parts), at += PART_MILLIS);
            }
            handler.postDelayed(() -> otaCallback.onComplete(RESULT_SUCCESS, device), at += PART_MILLIS);
        }
    }
}
