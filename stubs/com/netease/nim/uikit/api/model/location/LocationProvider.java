// Stand-in for the NetEase IM UIKit's location provider: where the session's location action gets a place from.
package com.netease.nim.uikit.api.model.location;

import android.content.Context;

public interface LocationProvider {
    void requestLocation(Context context, Callback callback);

    interface Callback {
        void onSuccess(double longitude, double latitude, String address);
    }
}
