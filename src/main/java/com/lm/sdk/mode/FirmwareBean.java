// A firmware entry of the web service's firmware list: a version with its platform and file size.
package com.lm.sdk.mode;

public class FirmwareBean extends VersionBean {
    private String platform;
    private long size;

    public String getPlatform() {
        return platform;
    }

    public long getSize() {
        return size;
    }
}
