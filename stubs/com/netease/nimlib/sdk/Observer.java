// Stand-in for the NetEase IM (NIM) SDK: the observer the SDK's *Observe services call on a change.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
