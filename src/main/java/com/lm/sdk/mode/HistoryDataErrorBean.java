// A history record whose upload failed, kept to be sent again; it carries HistoryDataBean's fields.
package com.lm.sdk.mode;

public class HistoryDataErrorBean extends HistoryDataBean {
}
