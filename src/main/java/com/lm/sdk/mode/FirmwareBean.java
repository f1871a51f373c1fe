// A firmware entry of the web service's firmware list.
package com.lm.sdk.mode;

public class FirmwareBean {
}
