package com.lm.sdk.android.dfu.internal.manifest;

import fa.c_2;

/**
 * 文件
 */
public class FileInfo {
    @c_2("bin_file")
    private String binFile;

    @c_2("dat_file")
    private String datFile;

    public String getBinFileName() {
        return binFile;
    }

    public String getDatFileName(){
        return datFile;
    }
}
