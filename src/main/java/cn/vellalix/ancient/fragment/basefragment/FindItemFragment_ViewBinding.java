/*
 * Fills FindItemFragment's mLayoutWebView and mLayoutLogin from the R.id.ll_webview and
 * R.id.ll_login views in the given root. The constructor fails if either view is missing or is not
 * a LinearLayout. unbind nulls both fields and forgets the target, so it may run only once; a
 * second call throws IllegalStateException.
 */
package cn.vellalix.ancient.fragment.basefragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.vellalix.ancient.R;

public class FindItemFragment_ViewBinding implements Unbinder {
    private FindItemFragment target;

    @UiThread
    public FindItemFragment_ViewBinding(FindItemFragment target, View source) {
        this.target = target;

        target.mLayoutWebView = Utils.findRequiredViewAsType(source, R.id.ll_webview, "field 'mLayoutWebView'", LinearLayout.class);
        target.mLayoutLogin = Utils.findRequiredViewAsType(source, R.id.ll_login, "field 'mLayoutLogin'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FindItemFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutWebView = null;
        target.mLayoutLogin = null;
    }
}
