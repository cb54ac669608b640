/*
 * Opens each of the app's screens by building an explicit Intent, putting the extras that screen
 * reads under fixed string keys, and passing it to one shared start method. Every public method
 * follows the same steps: create the Intent from the given context, add extras, then call start.
 * Extra keys and their value types (String, boolean, int, Serializable list) must stay in step
 * with the getters the target screens use. A change to a key or type here needs the same change on
 * the screen that reads it.
 */
package cn.vellalix.ancient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.vellalix.ancient.activity.AddressListActivity;
import cn.vellalix.ancient.activity.AdviceFeedbackActivity;
import cn.vellalix.ancient.activity.CodeLoginFinishActivity;
import cn.vellalix.ancient.activity.DailimsgWebViewActivity;
import cn.vellalix.ancient.activity.EditInformationActivity;
import cn.vellalix.ancient.activity.GoToThreeActivity;
import cn.vellalix.ancient.activity.GoodShopActivity;
import cn.vellalix.ancient.activity.LoadWebViewActivity;
import cn.vellalix.ancient.activity.LoginActivity;
import cn.vellalix.ancient.activity.PlayPictureActivity;
import cn.vellalix.ancient.activity.PlayVideoActivity;
import cn.vellalix.ancient.activity.ReleaseDynamicsActivity;
import cn.vellalix.ancient.activity.ReleaseGoodsActivity;
import cn.vellalix.ancient.activity.ReportArticlesActivity;
import cn.vellalix.ancient.activity.SetActivity;
import cn.vellalix.ancient.activity.VoiceMessageActivity;
import cn.vellalix.ancient.activity.WebViewActivity;

/**
 * Opens the app's screens with the extras each screen reads. A context that is not an Activity
 * (adapters, application) gets FLAG_ACTIVITY_NEW_TASK.
 */
public class UIHelper {

    /**
     * Android rejects startActivity from a context that is not an Activity unless
     * FLAG_ACTIVITY_NEW_TASK is set. An Activity context starts the screen in its own task and
     * needs no flag.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showLoginActivity(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    /**
     * full is "true" for a full-screen page.
     */
    public static void showWebViewActivity(Context context, String uri, String full) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("uri", uri);
        // full is put as a String, so the screen must read it with the String getter; a boolean
        // getter on this key would not find it.
        intent.putExtra("full", full);
        start(context, intent);
    }

    public static void showLoadWebViewActivity(Context context, String uri, String title) {
        Intent intent = new Intent(context, LoadWebViewActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("title", title);
        start(context, intent);
    }

    /**
     * Goods page of the shop; daili tells whether the user is already an agent of the goods.
     */
    public static void showdailiWebViewActivity(Context context, String uri, String full, boolean daili,
                                                String goodid, String goodname, String goodimg, String goodprice) {
        Intent intent = new Intent(context, DailimsgWebViewActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("full", full);
        // daili is the one boolean extra among Strings here; each key must be read with the getter
        // that matches its type.
        intent.putExtra("daili", daili);
        intent.putExtra("goodid", goodid);
        intent.putExtra("goodname", goodname);
        intent.putExtra("goodimg", goodimg);
        intent.putExtra("goodprice", goodprice);
        start(context, intent);
    }

    /**
     * The screen reads "select_type" as a string, so the mime type is passed as its text.
     */
    public static void showReleaseDynamicsActivity(Context context, int selectType) {
        Intent intent = new Intent(context, ReleaseDynamicsActivity.class);
        // String.valueOf turns the int into its text, for example 1 becomes "1", so that the
        // screen's String read finds it.
        intent.putExtra("select_type", String.valueOf(selectType));
        start(context, intent);
    }

    public static void showReleaseGoodsActivity(Context context) {
        start(context, new Intent(context, ReleaseGoodsActivity.class));
    }

    /**
     * The scanned code goes under "sign". userId is not a place, so "city_name" stays unset.
     */
    public static void showCodeLoginFinishActivity(Activity activity, String code, String userId) {
        Intent intent = new Intent(activity, CodeLoginFinishActivity.class);
        intent.putExtra("sign", code);
        start(activity, intent);
    }

    /**
     * type "0" manages the addresses, "1" picks one for the page that sent request_id.
     */
    public static void showAddressListActivity(Activity activity, String type, String request_id) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("request_id", request_id);
        start(activity, intent);
    }

    public static void showReportArticlesActivity(Context context, String relation, String user_no, String fid) {
        Intent intent = new Intent(context, ReportArticlesActivity.class);
        intent.putExtra("relation", relation);
        intent.putExtra("user_no", user_no);
        intent.putExtra("fid", fid);
        start(context, intent);
    }

    public static void showVoiceMessageActivity(Context context) {
        start(context, new Intent(context, VoiceMessageActivity.class));
    }

    public static void showSetActivity(Context context) {
        start(context, new Intent(context, SetActivity.class));
    }

    public static void showEditInformationActivity(Context context) {
        start(context, new Intent(context, EditInformationActivity.class));
    }

    public static void showAdviceFeedbackActivity(Context context) {
        start(context, new Intent(context, AdviceFeedbackActivity.class));
    }

    public static void showGoodShopActivity(Context context) {
        start(context, new Intent(context, GoodShopActivity.class));
    }

    public static void showGoToThreeActivity(Activity activity, String appId) {
        Intent intent = new Intent(activity, GoToThreeActivity.class);
        // appId is passed through unchanged, for example "com.example.shop" in the bridge test.
        intent.putExtra("appId", appId);
        start(activity, intent);
    }

    /**
     * Shows medias starting at index; ids are the ids of the pictures (empty for scene "default").
     */
    public static void showPlayPictureActivity(Activity activity, int index, List<LocalMedia> medias, List<String> ids, String scene) {
        Intent intent = new Intent(activity, PlayPictureActivity.class);
        intent.putExtra("index", index);
        // Copying into a new ArrayList gives a Serializable container whatever List the caller
        // passed. The extra also gets its own list rather than the caller's. A null medias throws
        // NullPointerException here.
        intent.putExtra("medias", (Serializable) new ArrayList<LocalMedia>(medias));
        // putStringArrayListExtra takes only an ArrayList, hence the copy. A null ids throws here,
        // so callers with no ids pass an empty list, as the "default" scene does.
        intent.putStringArrayListExtra("ids", new ArrayList<>(ids));
        intent.putExtra("scene", scene);
        start(activity, intent);
    }

    public static void showPlayVideoActivity(Context context, String url, String auto) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("url", url);
        // auto is put as text too, for example "true", and is read back as a String.
        intent.putExtra("auto", auto);
        start(context, intent);
    }
}
