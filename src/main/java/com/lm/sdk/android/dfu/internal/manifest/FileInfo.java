package com.lm.sdk.android.dfu.internal.manifest;

import com.google.gson.annotations.SerializedName;

/**
 * 文件
 */
public class FileInfo {
    @SerializedName("bin_file")
    private String binFile;

    @SerializedName("dat_file")
    private String datFile;

    public String getBinFileName() {
        return binFile;
    }

    public String getDatFileName(){
        return datFile;
    }
}
