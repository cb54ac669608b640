package cn.vellalix.ancient.updateApp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DeviceUtils;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.SharedPreUtil;

import net.DialogCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * App update check. The newest version comes from apk_update as
 * {"code":"1000","msg":"..","data":{"version":"1.2.0","url":"https://.../app.apk"}}; it is kept
 * under SharedPreUtil "gyhclent_new_version" so the settings badge can compare against it.
 */
public class UpdateAppUtil {
    private static final String KEY_NEW_VERSION = "gyhclent_new_version";
    private static UpdateAppUtil instance;

    public static synchronized UpdateAppUtil getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtil();
        }
        return instance;
    }

    /**
     * True when newest is a higher dotted version than current, e.g. ("1.2.9", "1.10.0").
     * Missing parts count as 0 and non-digits are ignored; an empty newest is never higher.
     */
    public boolean getVersionCompare(String current, String newest) {
        if (TextUtils.isEmpty(newest)) {
            return false;
        }
        String[] a = current == null ? new String[0] : current.split("\\.");
        String[] b = newest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    private static long number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        return Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    /**
     * Asks the server for the newest version and stores it. When it is newer than the installed one
     * and showDialog is true, offers the update; confirming opens the download link in a browser.
     */
    public void isUpdate(final Activity activity, final boolean showDialog) {
        OkgoRequest.OkgoGetWay(activity, Contacts.apk_update, new HashMap<String, String>(), new OkgoCallback() {
            @Override
            public void onSuccess(String jsonData, String msg) {
                try {
                    JSONObject data = new JSONObject(jsonData).getJSONObject("data");
                    String version = data.optString("version");
                    final String url = data.optString("url");
                    SharedPreUtil.put(activity, KEY_NEW_VERSION, version);
                    if (showDialog && !activity.isFinishing()
                            && getVersionCompare(DeviceUtils.getVerName(activity), version)) {
                        DialogHelper.showContextConnerDialog(activity, "发现新版本", "新版本 v" + version + " 已发布，是否立即更新？",
                                "以后再说", "立即更新", true, new DialogCallBack() {
                                    @Override
                                    public void Confirm() {
                                        if (!TextUtils.isEmpty(url)) {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        }
                                    }

                                    @Override
                                    public void Cancel() {
                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }
}
