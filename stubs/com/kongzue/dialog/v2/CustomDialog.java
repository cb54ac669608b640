// Stand-in for Kongzue Dialog v2 CustomDialog: inflates the caller's layout into a Dialog and lets
// the caller bind it.
package com.kongzue.dialog.v2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class CustomDialog {
    public boolean isDialogShown;
    private Dialog dialog;

    public interface BindView {
        void onBind(CustomDialog dialog, View rootView);
    }

    public static CustomDialog show(Context context, int layoutResId, BindView bindView) {
        final CustomDialog cd = new CustomDialog();
        cd.dialog = new Dialog(context);
        cd.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(layoutResId, null);
        cd.dialog.setContentView(root);
        if (cd.dialog.getWindow() != null) cd.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cd.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                cd.isDialogShown = false;
            }
        });
        if (bindView != null) bindView.onBind(cd, root);
        cd.dialog.show();
        cd.isDialogShown = true;
        return cd;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        isDialogShown = false;
    }
}
