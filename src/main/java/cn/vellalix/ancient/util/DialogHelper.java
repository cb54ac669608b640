/*
 * Wraps the MaterialDialogs builder for the app's dialogs. getDialog hands out a plain builder
 * that the other methods fill in. The confirm overloads route their two buttons to a
 * DialogCallBack, showCoustomConnerDialog turns a JSON bridge request into a pick list for a
 * CoustomDialogCallBack, and showSelectGenderDialog offers a fixed pair of choices. Each method
 * shows the dialog and returns it; the pick list instead returns null when it must move to the
 * main thread or cannot parse its input.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.CoustomDialogCallBack;
import net.DialogCallBack;

/**
 * Material dialogs of the app: confirm dialogs, the page's pick list and the gender choice.
 */
public class DialogHelper {

    /**
     * Gender picked in showSelectGenderDialog: "1" for 男, "2" for 女.
     */
    public interface GenderDialogCallback {
        void getGenderDialogCallbac(String gender);
    }

    /**
     * All dialogs start from this plain builder, so a default set here would reach every dialog
     * below.
     */
    public static MaterialDialog.Builder getDialog(Context context) {
        return new MaterialDialog.Builder(context);
    }

    /**
     * Confirm dialog: the positive button calls Confirm(), the negative one Cancel().
     */
    public static MaterialDialog showContextConnerDialog(Context context, String title, String content, String negative,
                                                         String positive, boolean cancelable, DialogCallBack callBack) {
        // This overload takes negative, positive and cancelable in a different order from the long
        // one. It reorders them and passes 0 for all four colours.
        return showContextConnerDialog(context, title, content, cancelable, negative, positive, 0, 0, 0, 0, callBack);
    }

    /**
     * Same with colours; a colour of 0 keeps the theme's colour.
     */
    public static MaterialDialog showContextConnerDialog(Context context, String title, String content, boolean cancelable,
                                                         String negative, String positive, int titleColor, int negativeColor,
                                                         int positiveColor, int contentColor, final DialogCallBack callBack) {
        // callBack is used only inside the button handlers, so it is first dereferenced when a
        // button is pressed. No cancel listener is set, so closing the dialog by back or an
        // outside touch, when cancelable, calls neither Confirm nor Cancel.
        MaterialDialog.Builder builder = getDialog(context)
                .title(title)
                .content(content)
                .negativeText(negative)
                .positiveText(positive)
                .cancelable(cancelable)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callBack.Confirm();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callBack.Cancel();
                    }
                });
        // Colours are colour ints, not resource ids, so 0 means "not set" and a fully transparent
        // colour cannot be asked for.
        if (titleColor != 0) builder.titleColor(titleColor);
        if (negativeColor != 0) builder.negativeColor(negativeColor);
        if (positiveColor != 0) builder.positiveColor(positiveColor);
        if (contentColor != 0) builder.contentColor(contentColor);
        return builder.show();
    }

    /**
     * The page's popFindAlter: json is the whole bridge request; its Params hold an optional
     * "title" and the list of strings to choose from (the first array in Params, or Params itself
     * when it is an array). A pick calls OnItem with the string, the cancel button or back calls
     * Cancel(). The bridge calls this on its own thread; the dialog is then shown from the main
     * thread and null is returned.
     */
    public static MaterialDialog showCoustomConnerDialog(final Context context, final String json, final String request_id, final CoustomDialogCallBack callBack) {
        // Off the main thread, the same call is posted to the main looper and null returns at
        // once. The second pass does all the parsing and showing, and the caller never receives
        // that dialog.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showCoustomConnerDialog(context, json, request_id, callBack);
                }
            });
            return null;
        }
        String title = "";
        List<String> items = new ArrayList<>();
        try {
            // Params is read as text and parsed a second time, e.g. a Params value of
            // {"title":"Pick","list":["A","B"]} gives the title Pick and the items A and B, and a
            // bare ["A","B"] gives the same items with no title.
            Object params = new JSONTokener(new JSONObject(json).getString("Params")).nextValue();
            JSONArray array = null;
            if (params instanceof JSONArray) {
                array = (JSONArray) params;
            } else if (params instanceof JSONObject) {
                JSONObject object = (JSONObject) params;
                title = object.optString("title");
                // The loop stops at the first key whose value is an array. optJSONArray gives null
                // for the string title, so that key is passed over. When there are several arrays,
                // the object's key order decides which one is used.
                for (Iterator<String> keys = object.keys(); keys.hasNext() && array == null; ) {
                    array = object.optJSONArray(keys.next());
                }
            }
            // When Params is some other kind of value or holds no array, items stays empty and the
            // dialog shows only the cancel button.
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(array.optString(i));
            }
        } catch (JSONException e) {
            // On malformed JSON or a missing Params, the error is logged with the request id, no
            // dialog appears and the callback is not called.
            Log.e("popFindAlter", request_id + ": " + e.getMessage());
            return null;
        }
        MaterialDialog.Builder builder = getDialog(context)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // text is the shown string, the same as the array entry at position.
                        callBack.OnItem(text.toString());
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callBack.Cancel();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.Cancel();
                    }
                });
        // An empty title leaves the dialog without a title area.
        if (!TextUtils.isEmpty(title)) builder.title(title);
        return builder.show();
    }

    public static MaterialDialog showSelectGenderDialog(Context context, final GenderDialogCallback callback) {
        return getDialog(context)
                .title("选择性别")
                .items("男", "女")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 is 男 and gives "1"; any other position gives "2". Closing the
                        // list without a pick reports nothing.
                        callback.getGenderDialogCallbac(position == 0 ? "1" : "2");
                    }
                })
                .show();
    }
}
