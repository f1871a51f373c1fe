package com.lm.sdk.android.dfu.internal.manifest;

import fa.c_2;

public class SoftDeviceBootloaderFileInfo extends FileInfo {
    @c_2("bl_size")
    private int bootloaderSize;
    @c_2("sd_size")
    private int softdeviceSize;

    public int getBootloaderSize() {
        return bootloaderSize;
    }

    public int getSoftdeviceSize() {
        return softdeviceSize;
    }
}
