// Receives the ring's capabilities on bind, connect and refresh.
package com.lm.sdk.lmApiInter;

import com.lm.sdk.mode.SystemControlLiteBean;

public interface IBindConnectRefreshListenerLite {
    void appBind(SystemControlLiteBean info);

    void appConnect(SystemControlLiteBean info);

    void appRefresh(SystemControlLiteBean info);
}
