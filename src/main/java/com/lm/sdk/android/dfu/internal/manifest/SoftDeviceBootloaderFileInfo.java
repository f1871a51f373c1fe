package com.lm.sdk.android.dfu.internal.manifest;

import com.google.gson.annotations.SerializedName;

public class SoftDeviceBootloaderFileInfo extends FileInfo {
    @SerializedName("bl_size")
    private int bootloaderSize;
    @SerializedName("sd_size")
    private int softdeviceSize;

    public int getBootloaderSize() {
        return bootloaderSize;
    }

    public int getSoftdeviceSize() {
        return softdeviceSize;
    }
}
