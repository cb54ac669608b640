/*
 * Bridges a web page shown in an AgentWeb view to native Android features. The page calls the
 * JavaScript-exposed api method with a Base64-encoded JSON request carrying RequestId and
 * MethodName, and api dispatches on the method name. Storage, profile and device queries answer
 * synchronously with Base64 text; other requests open native screens or hand the request id to the
 * WebJsInterfaceCallback owner. Alipay payment and authorization run on worker threads and post
 * their result maps to payHandler or authHandler, which answer the page later through
 * quickCallJs("hybrid.notify", request id, Base64 payload). Every api call overwrites the
 * request_id, method and jsonObject fields.
 */
package cn.vellalix.ancient.Interface;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.vellalix.ancient.App;
import cn.vellalix.ancient.MyActivityManager;
import cn.vellalix.ancient.YunXin.SessionHelper;
import cn.vellalix.ancient.bean.GoodsChatBean;
import cn.vellalix.ancient.bean.MetaBean;
import cn.vellalix.ancient.bean.PictureDefaultBean;
import cn.vellalix.ancient.bean.PictureHomepageBean;
import cn.vellalix.ancient.bean.ShareBean;
import cn.vellalix.ancient.bean.WeChatPayBean;
import cn.vellalix.ancient.createbean.CreateDeviceInfo;
import cn.vellalix.ancient.createbean.CreateUserInfo;
import cn.vellalix.ancient.createbean.Device;
import cn.vellalix.ancient.createbean.Screen;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.login.ThirdPartyLogin;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.DensityUtils;
import cn.vellalix.ancient.util.PayResult;
import cn.vellalix.ancient.util.PreferencesUtil;
import cn.vellalix.ancient.util.ShareUtils;
import cn.vellalix.ancient.util.TDeviceUtil;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.util.utils;
import cn.vellalix.ancient.widget.DialogEditNotice;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.api.NimUIKit;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidInterfaceWeb {

    private Context context;
    private AgentWeb agent;
    private Activity activity;
    private String path;
    private MyActivityManager mam;
    /**
     * RequestId of the most recent api call; work that finishes later copies it into a final
     * local, because the next api call replaces this field.
     */
    private String request_id;
    private String method;
    private String params;
    /**
     * Whole decoded request of the latest call; each case reads its Params member from here, and
     * Params is itself a JSON string that is parsed a second time.
     */
    private JSONObject jsonObject;
    private WebJsInterfaceCallback interfaceCallback;

    /**
     * Implemented by the hosting screen for requests that need its UI or activity results; every
     * method except NotifyLogin receives the RequestId of the page request that triggered it.
     */
    public interface WebJsInterfaceCallback {

        void AppPay(String request_id);
        /**
         * Called from the selectPicture case with quality fixed at 90; max is 1 for the "default"
         * scene and meta.max for "homepage".
         */
        void SelectPicture(String request_id, int quality, int min, String scene, int max);

        void NotifyLogin(String code);

        void SelectUserAddress(String request_id);

        void PopFindAlter(String json, String request_id);

        void Oauth2(String request_id, String type);
    }

    /**
     * Message.what used by both the Alipay pay thread and the Alipay auth thread; the two are told
     * apart only by which handler receives the message.
     */
    private static final int SDK_PAY_FLAG = 1001;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object; pay results posted from the worker thread are handled on that
     * thread.
     */
    public Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.e("zgammm","0000000");
                        // The request id travels in the message's data Bundle, so the reply is
                        // matched to the page call that started this payment even if api has been
                        // called again since.
                        OrderPayFinish(1, msg.getData().getString("request_id"));
                    } else {
                        OrderPayFinish(0, msg.getData().getString("request_id"));
                    }
                    break;
                }

                default:
                    break;
            }
        };
    };

    public AndroidInterfaceWeb(AgentWeb agent, Context context, MyActivityManager mam, WebJsInterfaceCallback interfaceCallback) {
        this.agent = agent;
        this.context = context;
        // The context must be an Activity, since it is cast at once; any other Context throws
        // ClassCastException here.
        activity = (Activity) context;
        this.interfaceCallback = interfaceCallback;
        this.mam = mam;
    }

    /**
     * Entry point called from page JavaScript. Returns Base64 text for the synchronous queries, an
     * empty string or null where the answer comes later or not at all, plain text for scanQRCode,
     * and the decoded request json itself for methods that break out of the switch or are not
     * recognised.
     */
    @JavascriptInterface
    public String api(String value) {
        // The decoded json string is kept because several cases map the whole request onto a bean
        // (WeChat pay, pictures, share), and it is also the fallback return value.
        String json = Base64Utils.decodeToString(value);
        Log.e("json64",json);
        try {
            jsonObject = new JSONObject(json);
            request_id = jsonObject.getString("RequestId");
            method = jsonObject.getString("MethodName");

            Log.e("sdadazhksdasd", request_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Nothing is dispatched when no MethodName is set; the decoded json is then returned
        // unchanged.
        if (!TextUtils.isEmpty(method)) {
            switch (method) {
                // Stores Params.key mapped to Params.value in the "preferences" file; commit
                // writes synchronously before the reply, and once this branch is reached the reply
                // is always Base64 "true".
                case "putLocalValue":
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        String key = jsonObject2.getString("key");
                        String value1 = jsonObject2.getString("value");
                        SharedPreferences preferences = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(key, value1);
                        editor.commit();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return Base64Utils.encodeToString("true");

                // Reads Params.key from the same "preferences" file used by putLocalValue; a key
                // never stored yields an empty string, which is still Base64-encoded.
                case "getLocalValue":
                    String key = null;
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        key = jsonObject2.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String getValue = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(key, "");
                    return Base64Utils.encodeToString(getValue);
                // Removes Params.key from the "preferences" file and replies with Base64 "true".
                case "rmLocalValue":
                    String key1 = null;
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        key1 = jsonObject2.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences preferences = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(key1);
                    editor.commit();
                    return Base64Utils.encodeToString("true");

                case "getUserProfile":
                    // A stored token is taken as the sign of a logged-in user; without one the
                    // page receives null instead of an encoded profile.
                    String token = PreferencesUtil.getToken(activity);
                    if (!TextUtils.isEmpty(token)) {
                        // Every profile field is read from PreferencesUtil and serialised by Gson
                        // into one JSON object.
                        CreateUserInfo createUserInfo = new CreateUserInfo(PreferencesUtil.getNoNumber(activity),
                                PreferencesUtil.getNick_Name(activity), PreferencesUtil.getToken(activity),
                                PreferencesUtil.getThumb(activity), PreferencesUtil.getImId(activity),
                                PreferencesUtil.getImToken(activity), PreferencesUtil.getMobile(activity),
                                PreferencesUtil.getMoney(activity));
                        String s = new Gson().toJson(createUserInfo);
                        return Base64Utils.encodeToString(s);
                    } else {
                        return null;
                    }
                case "getDeviceInfo":

                    // Width and height come from the default display of the hosting activity in
                    // physical pixels, and density as dpi.
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    int screenDensity = dm.densityDpi;

                    CreateDeviceInfo cdi = new CreateDeviceInfo("Android",
                            String.valueOf(TDeviceUtil.getVersionCode(activity)), TDeviceUtil.getVersionName(activity));
                    Device device = new Device(utils.getUniquePsuedoID());
                    // Only the status bar height is converted from px to dp; width and height stay
                    // in pixels, and the second field is the fixed value 45.
                    Screen screen = new Screen(
                            String.valueOf(DensityUtils.px2dp(ImmersionBar.getStatusBarHeight(activity))),
                            String.valueOf(45), String.valueOf(screenWidth),
                            String.valueOf(screenHeight), String.valueOf(screenDensity));
                    Gson gson = new Gson();
                    String cdi_str = gson.toJson(cdi);
                    String device_str = gson.toJson(device);
                    String screen_str = gson.toJson(screen);

                    // The Gson output of the three beans is re-parsed into JSONObjects so the
                    // result is the version object's own fields plus nested "device" and "screen"
                    // members.
                    JSONObject object = null;
                    try {
                        JSONObject jsonDevice = new JSONObject(device_str);
                        JSONObject jsonScreen = new JSONObject(screen_str);
                        object = new JSONObject(cdi_str);
                        object.put("device", jsonDevice);
                        object.put("screen", jsonScreen);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return Base64Utils.encodeToString(object.toString());

                case "finishActivity":
                    activity.finish();
                    return "";

                // Posts event 16 through EventBusUtil first, then asks mam to finish every
                // activity it tracks.
                case "goHomePage":
                    EventBusUtil.sendEvent(new EventBusUtil.MessageEvent(16));
                    mam.finishAllActivity();
                    return "";

                // Address choice is left to the callback owner with the request id; the page gets
                // an empty string now.
                case "selectUserAddress":
                    interfaceCallback.SelectUserAddress(request_id);
                    return "";

                // Shows a two-button dialog with Params.title and Params.message; when the title
                // is the login-reminder text the confirm button reads "去登录", otherwise "确认". The
                // case breaks, so the decoded json is returned.
                case "mustLoginDlg":
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        String title = jsonObject2.getString("title");
                        String message = jsonObject2.getString("message");
                        if(title.equals("登录提醒")){
                            DialogEditNotice.showCustomDialog(context, request_id, agent, title, message, "取消", "去登录");
                        }else{
                            DialogEditNotice.showCustomDialog(context, request_id, agent, title, message, "取消", "确认");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Params.channel selects WeChat or Alipay and Params.signData carries the signed
                // order. AppPay is called with the request id before either SDK starts; any other
                // channel does nothing further, and the case returns the decoded json.
                case "appPay":
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        String channel = jsonObject2.getString("channel");
                        final String signData = jsonObject2.getString("signData");
                        interfaceCallback.AppPay(request_id);
                        if(channel.equals("wechat")){
                            // WeChat pay requires an installed WeChat whose supported API level
                            // reaches the SDK's PAY_SUPPORTED_SDK_INT; otherwise the user is told
                            // by toast to install or upgrade it.
                            if (App.wxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The PayReq is filled from the whole decoded request
                                        // mapped onto WeChatPayBean, not from the signData string,
                                        // so Params.signData must be a JSON object holding the
                                        // fields copied below.
                                        PayReq req = new PayReq();
                                        Gson gson = new Gson();
                                        //解析json数据
                                        WeChatPayBean requestBean = gson.fromJson(json, WeChatPayBean.class);
                                        //获取signData数据
                                        WeChatPayBean.ParamsBean.SignDataBean sign = requestBean.getParams().getSignData();
                                        req.appId = sign.getAppid();
                                        req.partnerId = sign.getPartnerid();
                                        req.prepayId = sign.getPrepayid();
                                        req.nonceStr = sign.getNoncestr();
                                        req.timeStamp = sign.getTimestamp();
                                        req.packageValue = sign.getPackageX();
                                        req.sign = sign.getSign();
                                        // No result is posted to payHandler for this channel.
                                        App.wxapi.sendReq(req);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                // JavascriptInterface methods run on the WebView's background
                                // bridge thread, so the toast is posted to the UI thread.
                                activity.runOnUiThread(() -> ToastUtils.showShortToast(activity,"您未安装最新版本微信，不支持微信支付，请安装或升级微信版本"));
                            }

                        }else if(channel.equals("alipay")){
                            // Copied to a final local so the worker thread reports to this request
                            // even if a later api call overwrites request_id.
                            final String payRequestId = request_id;
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(activity);
                                    // payV2 blocks until the Alipay flow returns its result map,
                                    // which is why it runs on its own thread.
                                    Map<String,String> result = alipay.payV2(signData,true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    // The id rides in the message's data Bundle so payHandler can
                                    // pass it on to OrderPayFinish.
                                    msg.getData().putString("request_id", payRequestId);
                                    payHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Params.min and Params.scene set the limits: "homepage" reads max from the meta
                // JSON string, "default" allows exactly one picture, and any other scene does
                // nothing. Example: min "1" with meta {"max":"9"} on homepage gives
                // SelectPicture(id, 90, 1, "homepage", 9).
                case "selectPicture":
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        String min = jsonObject2.getString("min");
                        String scene = jsonObject2.getString("scene");
                        if (scene.equals("homepage")) {
                            String meta = jsonObject2.getString("meta");
                            JSONObject metaJson = new JSONObject(meta);
                            String max = metaJson.getString("max");
                            int maxPicture = Integer.valueOf(max);
                            int minPicture = Integer.valueOf(min);
                            interfaceCallback.SelectPicture(request_id, 90, minPicture, scene, maxPicture);
                        } else if (scene.equals("default")) {
                            int minPicture = Integer.valueOf(min);
                            interfaceCallback.SelectPicture(request_id, 90, minPicture, scene, 1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return "";
                // Opens a native screen for Params.appId through UIHelper, then breaks, returning
                // the decoded json.
                case "goToThreeApp":
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        String appId = jsonObject2.getString("appId");
                        UIHelper.showGoToThreeActivity(activity,appId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "popFindAlter":
                    // The whole decoded request json is handed over, so the callback reads its own
                    // Params.
                    interfaceCallback.PopFindAlter(json, request_id);
                    return "";
                // Passes Params.code to NotifyLogin, the only callback that receives no request
                // id.
                case "notify":
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        String code = jsonObject2.getString("code");
                        interfaceCallback.NotifyLogin(code);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return "";
                // Returns Params.type as plain text, not Base64, and starts nothing here.
                case "scanQRCode":
                    String type = null;
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        type = jsonObject2.getString("type");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return type;

                // Params.app selects the provider. "alipay" runs AuthTask.authV2 with Params.auth
                // on a worker thread and replies through authHandler; "wechat" starts the
                // third-party login on the UI thread and calls Oauth2 with an empty type. The case
                // breaks, so the decoded json is returned at once.
                case "oauth2":
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        String app = jsonObject2.getString("app");
                        if(app.equals("alipay")){
                            final String signData = jsonObject2.getString("auth");
                            // Copied for the same reason as payRequestId: request_id may be
                            // overwritten before authV2 returns.
                            final String authRequestId = request_id;
                            Runnable authRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造AuthTask 对象
                                    AuthTask authTask = new AuthTask(activity);
                                    // 调用授权接口，获取授权结果
                                    Map<String, String> result = authTask.authV2(signData, true);
                                    Message msg = new Message();
                                    // Same what value as payments; routing to authHandler is what
                                    // marks this as an authorization result.
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    msg.getData().putString("request_id", authRequestId);
                                    authHandler.sendMessage(msg);
                                }
                            };
                            Thread authThread = new Thread(authRunnable);
                            authThread.start();

                        }else if(app.equals("wechat")){
                            activity.runOnUiThread(() -> ThirdPartyLogin.getInstance().ThirdOauth2(activity));
                            interfaceCallback.Oauth2(request_id,"");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Params must hold mode, uri and meta; with mode "finish" the current activity is
                // closed before the route below is opened.
                case "nativeActivity":
                    String routeResult = null;
                    try {
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Params"));
                        String mode = jsonObject2.getString("mode");
                        String uri = jsonObject2.getString("uri");
                        String meta = jsonObject2.getString("meta");
                        if (mode.equals("finish")) {
                            activity.finish();
                        }
                        String full = jsonObject2.getString("full");
                        // An empty uri opens nothing. A uri whose scheme, the text before the
                        // first colon, is "native" is routed to a native screen; any other uri
                        // opens in a web view screen with Params.full.
                        if (!TextUtils.isEmpty(uri)) {
                            String scheme = uri.split(":", 2)[0];
                            if (scheme.equals("native")) {
                                if (uri.indexOf("?") != -1) {
                                    path = uri.substring(uri.indexOf("//") + 2, uri.indexOf("?"));
                                } else {
                                    path = uri.substring(uri.indexOf("//") + 2);
                                }
                                // A route not listed here opens nothing.
                                switch (path) {
                                    case "user/login":
                                        UIHelper.showLoginActivity(activity);
                                        break;
                                    case "user/address":
                                        UIHelper.showAddressListActivity(activity, "0", "");
                                        // Only this route produces a reply; it is Base64-encoded
                                        // after the switch, while every other route returns null.
                                        routeResult = "{\"mode\":\"finish\",\"uri\":\"native://user/address\",\"meta\":{\"select\":\"false\"}}";
                                        break;
                                    case "app/setting":
                                        UIHelper.showSetActivity(activity);
                                        break;
                                    case "user/profile/edit":
                                        UIHelper.showEditInformationActivity(activity);
                                        break;
                                    case "goods/agent":
                                        UIHelper.showGoodShopActivity(activity);
                                        break;
                                    case "user/im/talk":
                                        // Writes indexView 1 into the "setting" preferences before
                                        // opening the chat.
                                        SharedPreferences spPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor myEditor = spPreferences.edit();
                                        myEditor.putInt("indexView", 1);
                                        myEditor.commit();
                                        JSONObject metaJson = new JSONObject(meta);
                                        String scene = metaJson.getString("scene");
                                        String im_id = metaJson.getString("im_id");
                                        // nick_name is optional; optString with a null fallback
                                        // decides which startP2PSession overload runs.
                                        String nick_name = metaJson.optString("nick_name", null);
                                        Log.e("scene_talk", scene);
                                        if (scene.equals("default")) {
                                            if (nick_name == null) {
                                                NimUIKit.startP2PSession(context, im_id);
                                            } else {
                                                NimUIKit.startP2PSession(context, im_id, nick_name);
                                            }
                                        } else if (scene.equals("shopDetail")) {
                                            // For "shopDetail", meta.extra is a JSON string
                                            // describing a goods item; its fields are copied into
                                            // a GoodsChatBean that is passed to SessionHelper with
                                            // the session.
                                            String extra = metaJson.getString("extra");
                                            MetaBean metaBean = new Gson().fromJson(extra, MetaBean.class);
                                            GoodsChatBean goodsChatBean = new GoodsChatBean();
                                            GoodsChatBean.DataBean dataBean = new GoodsChatBean.DataBean();
                                            dataBean.setGoods_name(metaBean.getGoods_name());
                                            dataBean.setGoods_id(metaBean.getGoods_id());
                                            dataBean.setImgurl(metaBean.getImgurl());
                                            dataBean.setPrice(metaBean.getPrice());
                                            dataBean.setSale_id(metaBean.getSale_id());
                                            goodsChatBean.setData(dataBean);
                                            if (nick_name == null) {
                                                SessionHelper.startP2PSession(context, im_id, goodsChatBean);
                                            } else {
                                                SessionHelper.startP2PSession(context, im_id, nick_name, goodsChatBean);
                                            }
                                        }
                                        break;
                                    case "media/image":
                                        List<LocalMedia> selectMedia = new ArrayList<>();
                                        List<String> lists = new ArrayList<>();
                                        JSONObject jsonObject4 = new JSONObject(meta);
                                        String scene1 = jsonObject4.getString("scene");
                                        // The homepage variant maps the whole request to
                                        // PictureHomepageBean, whose meta.data items carry a url
                                        // and an id; urls become LocalMedia paths and ids a
                                        // parallel list in the same order, and meta.index is
                                        // passed through.
                                        if (scene1.equals("homepage")) {
                                            PictureHomepageBean pictureBean = new Gson().fromJson(json, PictureHomepageBean.class);
                                            int index = pictureBean.getParams().getMeta().getIndex();
                                            for (int i = 0; i < pictureBean.getParams().getMeta().getData().size(); i++) {
                                                String localMedia = pictureBean.getParams().getMeta().getData().get(i).getUrl();
                                                LocalMedia otherLocalMedia = new LocalMedia();
                                                otherLocalMedia.setPath(localMedia);
                                                selectMedia.add(otherLocalMedia);
                                            }
                                            for (int i = 0; i < pictureBean.getParams().getMeta().getData().size(); i++) {
                                                lists.add(pictureBean.getParams().getMeta().getData().get(i).getId());
                                            }
                                            UIHelper.showPlayPictureActivity(activity, index, selectMedia, lists, scene1);
                                        } else if (scene1.equals("default")) {
                                            // The default variant's meta.data is a plain list of
                                            // url strings, so no ids exist and an empty list is
                                            // passed.
                                            PictureDefaultBean defaultBean = new Gson().fromJson(json, PictureDefaultBean.class);
                                            int index = defaultBean.getParams().getMeta().getIndex();
                                            for (int i = 0; i < defaultBean.getParams().getMeta().getData().size(); i++) {
                                                String localMedia = defaultBean.getParams().getMeta().getData().get(i);
                                                LocalMedia otherLocalMedia = new LocalMedia();
                                                otherLocalMedia.setPath(localMedia);
                                                selectMedia.add(otherLocalMedia);
                                            }
                                            UIHelper.showPlayPictureActivity(activity, index, selectMedia, new ArrayList<String>(), scene1);
                                        }
                                        break;
                                    case "user/infom":
                                        // Reads relation, user_no and fid from meta and passes
                                        // them to the report screen.
                                        JSONObject metaJson1 = new JSONObject(meta);
                                        String relation = metaJson1.getString("relation");
                                        String user_no = metaJson1.getString("user_no");
                                        String fid = metaJson1.getString("fid");
                                        UIHelper.showReportArticlesActivity(activity, relation, user_no, fid);
                                        break;
                                    case "media/Message":
                                        UIHelper.showVoiceMessageActivity(activity);
                                        break;
                                    case "app/share":
                                        // Share data is taken from the whole request json through
                                        // ShareBean, with 0 as the second argument.
                                        ShareBean shareBean = new Gson().fromJson(json, ShareBean.class);
                                        ShareUtils.shareStart(activity, 0, shareBean);
                                        break;

                                    case "media/video":
                                        // meta.url and meta.auto are passed on as strings to the
                                        // video screen.
                                        JSONObject metaJson2 = new JSONObject(meta);
                                        String videoUrl = metaJson2.getString("url");
                                        String auto = metaJson2.getString("auto");
                                        UIHelper.showPlayVideoActivity(context, videoUrl, auto);
                                        break;
                                }
                            } else {
                                UIHelper.showWebViewActivity(activity, uri, full);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // routeResult is set only by user/address; every other route, and a request
                    // whose Params fail to parse, returns null.
                    if (!TextUtils.isEmpty(routeResult)) {
                        return Base64Utils.encodeToString(routeResult);
                    } else {
                        return null;
                    }

            }
        }
        // Reached by unrecognised methods, by cases that break, and when no method was read; the
        // caller gets the decoded request back, not Base64.
        return json;
    }

    /**
     * Runs the page function named by method through AgentWeb's JS entry; every reply in this
     * class uses "hybrid.notify" with the request id first and a Base64 JSON payload second.
     */
    public void quickCallJs(String method, String... params) {
        agent.getJsAccessEntrace().quickCallJs(method, params);
    }

    /**
     * type 1 reports success and 0 failure to the page under request_id; any other type sends
     * nothing. Example: status "9000" in payHandler gives type 1 and the payload Base64 of
     * {"status":"success","message":"支付成功"}.
     */
    public void OrderPayFinish(int type, String request_id) {
        Log.e("zgammm","111111");
        if (type == 1) {
            Log.e("zgammm","{\"status\":\"success\",\"message\":\"支付成功\"}");
            quickCallJs("hybrid.notify", request_id, Base64Utils.encodeToString("{\"status\":\"success\",\"message\":\"支付成功\"}"));
        }else if(type == 0){
            quickCallJs("hybrid.notify", request_id, Base64Utils.encodeToString("{\"status\":\"error\",\"message\":\"支付失败\"}"));
        }

    }

    /**
     * Bound like payHandler to the constructing thread's Looper; receives the Alipay authorization
     * result map from the oauth2 worker thread.
     */
    public Handler authHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.e("resultInfo", resultInfo);
                        // value of the seventh "&"-separated field of the result
                        String data = resultInfo.split("&")[6];
                        // Example: a seventh field "name=abc" gives result "abc", and the page
                        // receives Base64 of {"key":"abc"}.
                        String result = data.split("=")[1];
                        String user_id = "{\"key\":\"" + result + "\"}";
                        quickCallJs("hybrid.notify", msg.getData().getString("request_id"), Base64Utils.encodeToString(user_id));
                    } else {
                        // Any status other than "9000" sends key "400" to the page under the same
                        // request id.
                        quickCallJs("hybrid.notify", msg.getData().getString("request_id"), Base64Utils.encodeToString("{\"key\":\"" + "400" + "\"}"));
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };
}
