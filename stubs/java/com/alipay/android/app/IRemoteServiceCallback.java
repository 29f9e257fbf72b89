// Stand-in for the Alipay app's service interfaces (outside billing service, not rebuilt).
// The callback that a client registers with the pay service; the stand-in service calls nothing on it.
package com.alipay.android.app;

import android.os.IInterface;

public interface IRemoteServiceCallback extends IInterface {
}
