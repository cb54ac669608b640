/*
 * Binds PersonalFragment's mLayoutWebView to the R.id.ll_webview view in the given root, and fails
 * if that view is missing or is not a LinearLayout. unbind clears the field and forgets the
 * target, so it may run only once; a second call throws IllegalStateException.
 */
package cn.vellalix.ancient.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.vellalix.ancient.R;

public class PersonalFragment_ViewBinding implements Unbinder {
    private PersonalFragment target;

    @UiThread
    public PersonalFragment_ViewBinding(PersonalFragment target, View source) {
        this.target = target;

        target.mLayoutWebView = Utils.findRequiredViewAsType(source, R.id.ll_webview, "field 'mLayoutWebView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutWebView = null;
    }
}
