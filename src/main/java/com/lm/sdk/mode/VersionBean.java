// A firmware version offered by the web service, with its file and download address.
package com.lm.sdk.mode;

public class VersionBean {
    private String version;
    private String upgradeDescribe;
    private String fileName;
    private String download;

    public String getVersion() {
        return version;
    }

    public String getUpgradeDescribe() {
        return upgradeDescribe;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownload() {
        return download;
    }
}
