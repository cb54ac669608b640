/*
 * Hosts a web page in an AgentWeb view and bridges it to native features: address picking, image
 * picking and upload, payment and authorization results, and a choice dialog. The page calls the
 * "_jh" object with a request id, and answers go back through quickCallJs to "hybrid.notify" as
 * the request id plus a Base64 payload. Some answers are sent at once; others are parked in
 * jsonBase64Value and sent by onStart. Before each navigation, updateJsInterface adds or removes
 * "_jh" according to the domain check. While Contacts.status is true, the WebViewClient serves
 * matching js, css, html and image files from the assets instead of the network.
 */
package cn.vellalix.ancient.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.vellalix.ancient.Interface.AndroidInterfaceWeb;
import cn.vellalix.ancient.MyActivityManager;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.AddressListBean;
import cn.vellalix.ancient.bean.OssAuthBean;
import cn.vellalix.ancient.createbean.SelectUserAddress;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.NetworkDomainUtil;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.utils;
import cn.vellalix.ancient.widget.pictureselector.PictureSelectorHelper;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.CoustomDialogCallBack;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewActivity extends AppCompatActivity implements SceneRestorable {

    /**
     * Holds the AgentWeb view. When "full" is "false", it gets a top margin equal to the status
     * bar height.
     */
    private LinearLayout ll_webview;
    /**
     * Bridge exposed to the page as "_jh". It is null until onCreate builds it, and
     * updateJsInterface does nothing while it is null.
     */
    private AndroidInterfaceWeb mWebInterface;
    /**
     * Intent extra: "false" keeps the page below the status bar, any other non-null value lets it
     * run under the bar, and null marks a scene-link start.
     */
    private String full;
    private String uri;
    /**
     * Request id of the latest page call. Each bridge callback overwrites it, so later
     * asynchronous answers (payment, authorization, upload, address) all go to the most recent
     * request.
     */
    private String request_ids;
    private MyActivityManager mam;
    /**
     * Base64 answer waiting for delivery. onStart sends it with request_ids and empties it; null
     * or empty means nothing is pending.
     */
    private String jsonBase64Value;
    /**
     * Only appended to, so it collects the images from every selection made in this activity.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    public AgentWeb mAgentWeb;
    /**
     * Scene given by the page: "default" returns images inline as data URIs, "homepage" uploads
     * them. Any other value only adds the images to selectList.
     */
    private String scene_selectPicture;
    private RelativeLayout rl_loading_gif;
    /**
     * OSS upload fields. They are filled only when the oss_auth request succeeds, so each upload
     * uses whatever values the latest response set.
     */
    private String dir, policy, OSSAccessKeyId, signature;
    private int SelectMaxNum;
    /**
     * Reused buffer for the data URIs of a "default" selection; it is cleared before each batch.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private boolean isLoading = false;
    /**
     * File names directly under the "offline_res" asset folder, as listed by
     * fetchOfflineResources.
     */
    private final Set<String> offlineResources = new HashSet<>();
    /**
     * Shop page built from a scene link's goodsId.
     */
    private String appopenuri;
    private InputStream is;
    private String mimeType;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the shared activity manager, which is also handed to the
        // bridge below.
        mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_web_view);
        // Subscribes to EventBus so payment and authorization results reach onEventBusCome. The
        // subscription is removed in onDestroy.
        EventBusUtil.register(this);
        // Translucent status and navigation bars let the content draw under the status bar. This
        // is why the "false" case below pushes the web container down by the bar height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        ll_webview = findViewById(R.id.ll_webview);
        rl_loading_gif = findViewById(R.id.rl_loading_gif);
        full = getIntent().getStringExtra("full");
        uri = getIntent().getStringExtra("uri");
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
        if (full != null) {
            if (full.equals("false")) {
                int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_webview.getLayoutParams();
                layoutParams.topMargin = statusBarHeight;
                ll_webview.setLayoutParams(layoutParams);
                ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
            }
        } else {
            // Without "full" (a scene link), there is no start uri yet: onReturnSceneData loads
            // the link's page when the scene arrives.
            uri = appopenuri;
        }
        fetchOfflineResources();
        // Strict security checks, no handing links to other apps and interception of unknown
        // schemes are fixed here. The custom webViewClient is installed before the first load, so
        // it sees the first page too.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll_webview,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0, 0)
                .setWebViewClient(webViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//不允许打开其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(uri);
        // Replaces the chrome client with a plain WebChromeClient.
        mAgentWeb.getWebCreator().getWebView().setWebChromeClient(new WebChromeClient());
        if (mAgentWeb != null) {
            // Each callback records the page's request id, starts the native work and later
            // answers through quickCallJs.
            mWebInterface = new AndroidInterfaceWeb(mAgentWeb, this, mam, new AndroidInterfaceWeb.WebJsInterfaceCallback() {
                @Override
                public void SelectUserAddress(String request_id) {
                    // Request code 1 routes the chosen address to case 1 of onActivityResult,
                    // which parks the answer for onStart.
                    request_ids = request_id;
                    Intent intent = new Intent(WebViewActivity.this, AddressListActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("request_id", request_id);
                    startActivityForResult(intent, 1);
                }

                @Override
                public void SelectPicture(String request_id, int quality, int min, String scene, int maxSelectNum) {
                    // Fetches OSS upload credentials while the picker is open. The "homepage"
                    // upload in onActivityResult reads the fields this callback fills.
                    OkgoRequest.OkgoPostWay(WebViewActivity.this, Contacts.oss_auth, new HashMap<String, String>(), new OkgoCallback() {
                        @Override
                        public void onSuccess(String s, String msg) {
                            OssAuthBean ossAuthBean = new Gson().fromJson(s, OssAuthBean.class);
                            policy = ossAuthBean.getData().getPolicy();
                            OSSAccessKeyId = ossAuthBean.getData().getAccessid();
                            signature = ossAuthBean.getData().getSignature();
                            dir = ossAuthBean.getData().getDir();

                        }
                    }, 0);
                    request_ids = request_id;
                    scene_selectPicture = scene;
                    SelectMaxNum = maxSelectNum;
                    // The picked images come back in onActivityResult under CHOOSE_REQUEST.
                    PictureSelectorHelper.getInstance().setMaxSelectNum(maxSelectNum).setCropWay(true).setWithAspectRatio(3, 2).showPopSelect(WebViewActivity.this, quality, min, PictureMimeType.ofImage());
                }

                @Override
                public void AppPay(String request_id) {
                    // Only records the id. The payment outcome arrives later as EventBus code 13
                    // and is answered in OrderPayFinish.
                    request_ids = request_id;
                }

                @Override
                public void Oauth2(String request_id, String type) {
                    // Only records the id. The authorization code arrives later as EventBus code
                    // 14 and is answered in receiveEvent.
                    request_ids = request_id;
                }

                @Override
                public void PopFindAlter(String title, String request_id) {
                    DialogHelper.showCoustomConnerDialog(WebViewActivity.this, title, request_id, new CoustomDialogCallBack() {
                        @Override
                        public void OnItem(String content) {
                            // Answers with the dialog's own request id rather than request_ids,
                            // sending the chosen text as Base64.
                            quickCallJs("hybrid.notify", new String[]{request_id, Base64Utils.encodeToString(content)});
                        }

                        @Override
                        public void Cancel() {

                        }
                    });
                }

                @Override
                public void NotifyLogin(String request_id) {
                }
            });
            try {
                // At creation the bridge is registered only when the first uri passes the domain
                // check. A URISyntaxException or no uri leaves it unregistered.
                if (uri != null && NetworkDomainUtil.checkDomainName(uri)) {
                    mAgentWeb.getJsInterfaceHolder().addJavaObject("_jh", mWebInterface);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchOfflineResources() {
        // An IOException leaves the set as it was, and a null listing adds nothing.
        AssetManager assets = getAssets();
        try {
            String[] fileNames = assets.list("offline_res");
            if (fileNames != null) {
                Collections.addAll(offlineResources, fileNames);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the loading overlay when a page starts and hides it when a page finishes, and may
     * answer resource requests from the assets.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            rl_loading_gif.setVisibility(View.GONE);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView fetch the resource over the network, so every early
            // return below falls back to online loading.
            if (!Contacts.status) {
                return null;
            }
            // Only the last path segment is used. For example "/static/js/app.js" gives "app.js",
            // and a path ending in "/" gives an empty name.
            String path = request.getUrl().getPath();
            int index = path.lastIndexOf("/");
            if (index == -1) {
                return null;
            }

            String resourceName = path.substring(index + 1);
            if (TextUtils.isEmpty(resourceName)) {
                return null;
            }

            // The suffix decides the type, and an unknown suffix gives "", which falls through to
            // the network.
            String mimeType = getMimeType(resourceName);
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }

            // For example "app.js" maps to Contacts.h5url + "js/app.js", and "logo.png" maps to
            // Contacts.h5url + "img/logo.png".
            String filePath = getFilePathByMimeType(mimeType, resourceName);
            if (!assetsExists(filePath)) {
                return null;
            }
            try {
                // The opened stream is handed to the WebView, which reads it. The "UTF-8" charset
                // is given for every type, images included.
                InputStream inputStream = getAssets().open(filePath);
                return new WebResourceResponse(mimeType, "UTF-8", inputStream);
            } catch (IOException e) {
                return null;
            }
        }

        // Every type getMimeType can return has a branch here, so a non-empty type always yields a
        // path.
        private String getFilePathByMimeType(String mimeType, String resourceName) {
            String filePath = null;
            if (mimeType.equals("application/x-javascript")) {
                filePath = Contacts.h5url + "js/" + resourceName;
            } else if (mimeType.equals("text/css")) {
                filePath = Contacts.h5url + "css/" + resourceName;
            } else if (mimeType.equals("text/html")) {
                filePath = Contacts.h5url + resourceName;
            } else if ("image/png".equals(mimeType) || "image/jpg".equals(mimeType) || "image/jpeg".equals(mimeType) || "image/webp".equals(mimeType)) {
                filePath = Contacts.h5url + "img/" + resourceName;
            }

            return filePath;
        }

        // Opens and closes the asset only to test for it. Any exception, including a null path,
        // counts as missing.
        private Boolean assetsExists(String filePath) {
            try {
                getAssets().open(filePath).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        // Suffix tests are case-sensitive, so "A.PNG" gets no type. ".jpg" maps to "image/jpg",
        // while ".jpeg" maps to "image/jpeg".
        private String getMimeType(String url) {
            String mimeType = "";
            if (url.endsWith(".js")) {
                mimeType = "application/x-javascript";
            } else if (url.endsWith(".css")) {
                mimeType = "text/css";
            } else if (url.endsWith(".html")) {
                mimeType = "text/html";
            } else if (url.endsWith(".png")) {
                mimeType = "image/png";
            } else if (url.endsWith(".jpg")) {
                mimeType = "image/jpg";
            } else if (url.endsWith(".jpeg")) {
                mimeType = "image/jpeg";
            } else if (url.endsWith(".webp")) {
                mimeType = "image/webp";
            }

            return mimeType;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            rl_loading_gif.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            updateJsInterface(view, url);
            view.loadUrl(url);
            return true;
        }


    };

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void updateJsInterface(WebView view, String url) {
        if (mWebInterface == null) {
            return;
        }
        boolean allowed;
        try {
            allowed = NetworkDomainUtil.checkDomainName(url);
        } catch (URISyntaxException e) {
            allowed = false;
        }
        if (allowed) {
            view.addJavascriptInterface(mWebInterface, "_jh");
        } else {
            view.removeJavascriptInterface("_jh");
        }
    }

    /**
     * Counts finished uploads, succeeded or failed, in the current "homepage" batch. When it
     * equals the batch size, the page is notified and the count goes back to 0.
     */
    int finishedUploads = 0;

    @Override
    public void onResume() {
        // The web view is resumed and paused together with the activity, so its timers and
        // JavaScript follow the activity's state.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view and removes the EventBus subscription made in onCreate.
        mAgentWeb.getWebLifeCycle().onDestroy();
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    if (data != null) {
                        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                            final List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                            selectList.addAll(images);
                            // Only "default" and "homepage" trigger work; for any other scene the
                            // images are only added to selectList.
                            if (scene_selectPicture.equals("default")) {
                                stringBuilder.setLength(0);
                                // Joins data URIs with commas, for example
                                // "data:image/<m1>;base64,<b1>,data:image/<m2>;base64,<b2>". An
                                // image whose conversion throws adds nothing.
                                for (int i = 0; i < images.size(); i++) {
                                    String mimeType = utils.getMimeType(images.get(i).getCompressPath());
                                    if (i == images.size() - 1) {
                                        try {
                                            stringBuilder.append("data:image/" + mimeType + ";base64," + utils.imageToBase64(images.get(i).getCompressPath()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            stringBuilder.append("data:image/" + mimeType + ";base64," + utils.imageToBase64(images.get(i).getCompressPath()) + ",");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // The whole joined text becomes a single quoted JSON string inside
                                // brackets, with spaces removed and then Base64-encoded. onStart
                                // delivers it.
                                jsonBase64Value = Base64Utils.encodeToString("[\"" + stringBuilder.toString().replaceAll(" ", "") + "\"]");
                            } else if (scene_selectPicture.equals("homepage")) {
                                // Each image is uploaded as its own multipart POST.
                                // finishedUploads counts the results, and keyNames holds the names
                                // not yet known to have failed.
                                StringBuilder keyNames = new StringBuilder();
                                for (int i = 0; i < images.size(); i++) {
                                    //上传到阿里云
                                    String extension;
                                    // Random part of the object name, 32 or 33 characters long.
                                    int nameLength = new Random().nextInt(2) + 32;//产生32或者33位的随机数
                                    File file = new File(images.get(i).getPath());
                                    Map<String, String> params = new HashMap<>();
                                    // The extension is the text after the last dot in the file name.
                                    // For example "/sdcard/a.jpg" gives "jpg", so the name becomes
                                    // dir + random + ".jpg".
                                    extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);

                                    String name = dir + Base64Utils.genRandomNum(nameLength) + "." + extension;
                                    params.put("name", name);
                                    params.put("key", name);
                                    params.put("policy", policy);
                                    params.put("OSSAccessKeyId", OSSAccessKeyId);
                                    params.put("success_action_status", "200");
                                    params.put("signature", signature);
                                    // Names are quoted and joined with commas. With the brackets
                                    // added once the batch finishes, two uploads give
                                    // ["dir/x.jpg","dir/y.png"].
                                    if (i != images.size() - 1) {
                                        keyNames.append("\"" + name + "\",");
                                    } else {
                                        keyNames.append("\"" + name + "\"");
                                    }
                                    // The OSS policy fields go in together with the file from the
                                    // original (uncompressed) path.
                                    PostRequest request = OkGo.post(Contacts.aliyuncs).params(params).params("file", file);
                                    request.execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(String s, Call call, Response response) {
                                            finishedUploads++;
                                            // The page hears nothing until every upload in the
                                            // batch has finished. It then gets the Base64 list of
                                            // the names uploaded and afterwards "onRestart".
                                            if (finishedUploads == images.size()) {
                                                // At this point s holds the joined names. For
                                                // example, "\"d/x.jpg\",\"d/y.png\"" becomes
                                                // ["d/x.jpg","d/y.png"] before Base64 encoding.
                                                s = "[" + keyNames.toString().replaceAll(" ", "") + "]";
                                                jsonBase64Value = Base64Utils.encodeToString(s);
                                                if (!TextUtils.isEmpty(jsonBase64Value)) {
                                                    quickCallJs("hybrid.notify", new String[]{request_ids, jsonBase64Value});
                                                    jsonBase64Value = "";
                                                    finishedUploads = 0;
                                                }
                                                // Sent after every finished batch, after the names
                                                // notice whenever that one is sent.
                                                quickCallJs("hybrid.notify", new String[]{"onRestart"});
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            super.onError(call, response, e);
                                            // A failed upload finishes its part of the batch too.
                                            // Its name leaves the list with the comma after it
                                            // (or before it, for the last name).
                                            int at = keyNames.indexOf("\"" + name + "\"");
                                            int end = at + name.length() + 2;
                                            keyNames.delete(end < keyNames.length() ? at : Math.max(at - 1, 0), Math.min(end + 1, keyNames.length()));
                                            // Counts the failure as finished through the success
                                            // path. Once every upload is done, the page gets the
                                            // names that remain.
                                            onSuccess(null, call, response);
                                        }

                                        @Override
                                        public void onBefore(BaseRequest request) {
                                            super.onBefore(request);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
                // Copies the chosen address field by field into SelectUserAddress and parks its
                // Base64 JSON for onStart, which answers request_ids.
                case 1:
                    String request_id = data.getStringExtra("request_id");
                    AddressListBean.DataBean addressListBean = (AddressListBean.DataBean) data.getSerializableExtra("addressListBean");
                    SelectUserAddress selectUserAddress = new SelectUserAddress();
                    selectUserAddress.setId(addressListBean.getId());
                    selectUserAddress.setName(addressListBean.getName());
                    selectUserAddress.setMobile(addressListBean.getMobile());
                    selectUserAddress.setProvince_name(addressListBean.getProvince_name());
                    selectUserAddress.setProvince_short(addressListBean.getProvince_short());
                    selectUserAddress.setProvince_code(addressListBean.getProvince_code());
                    selectUserAddress.setCity_name(addressListBean.getCity_name());
                    selectUserAddress.setCity_short(addressListBean.getCity_short());
                    selectUserAddress.setCity_code(addressListBean.getCity_code());
                    selectUserAddress.setCounty_name(addressListBean.getCounty_name());
                    selectUserAddress.setCounty_short(addressListBean.getCounty_short());
                    selectUserAddress.setCounty_code(addressListBean.getCounty_code());
                    selectUserAddress.setAddress(addressListBean.getAddress());
                    selectUserAddress.setIs_default(addressListBean.getIs_default());
                    jsonBase64Value = Base64Utils.encodeToString(new Gson().toJson(selectUserAddress));
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(jsonBase64Value)) {
            quickCallJs("hybrid.notify", new String[]{request_ids, jsonBase64Value});
            jsonBase64Value = "";
        }
        quickCallJs("hybrid.notify", new String[]{"onRestart"});
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells the page it left the foreground.
        quickCallJs("hybrid.notify", new String[]{"onStop"});
    }

    /**
     * Calls the named page function through AgentWeb with the given string arguments.
     */
    public void quickCallJs(String method, String[] params) {
        mAgentWeb.getJsAccessEntrace().quickCallJs(method, params);
    }

    /**
     * 接收到事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(EventBusUtil.MessageEvent event) {
        // Runs on the main thread, so receiveEvent may touch the web view; null events are
        // ignored.
        if (event != null)
            receiveEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEventBusCome(EventBusUtil.MessageEvent event) {
        // receiveStickyEvent has an empty body, so sticky events have no effect here.
        if (event != null)
            receiveStickyEvent(event);
    }

    /**
     * 接收到支付以及授权事件
     */
    protected void receiveEvent(EventBusUtil.MessageEvent event) {
        // Code 13 carries "1" or "0" as the payment status. Code 14 carries the authorization
        // code, so "abc" is sent as Base64 of {"code":"abc"}. Other codes are ignored.
        switch (event.getCode()) {
            case 13://支付结果
                OrderPayFinish((String) event.getData());
                break;
            case 14://授权结果
                String codeJson = "{\"code\":\"" + event.getData() + "\"}";
                quickCallJs("hybrid.notify", new String[]{request_ids, Base64Utils.encodeToString(codeJson)});
                break;
        }


    }

    /**
     * 支付完成回调
     */
    public void OrderPayFinish(String status) {
        // "1" answers success, "0" answers failure, and any other status sends nothing.
        if (status.equals("1")) {
            quickCallJs("hybrid.notify", new String[]{request_ids, Base64Utils.encodeToString("{\"status\":\"success\",\"message\":\"支付成功\"}")});
        } else if (status.equals("0")) {
            quickCallJs("hybrid.notify", new String[]{request_ids, Base64Utils.encodeToString("{\"status\":\"error\",\"message\":\"支付失败\"}")});
        }
    }

    /**
     * 接收到粘性事件
     */
    protected void receiveStickyEvent(EventBusUtil.MessageEvent event) {

    }

    @Override
    public void onReturnSceneData(Scene scene) {
        // The link's "goodsId" parameter picks the shop page; the target is Contacts.shopmsg
        // followed by the id.
        HashMap<String, Object> params = scene.getParams();
        String startPage = (String) params.get("startPage");
        String goodsId = (String) params.get("goodsId");
        int index = startPage.indexOf("=");
        String substring = startPage.substring(0, index + 1);
        appopenuri = Contacts.shopmsg + goodsId;
        // The link's page is loaded as any page is, its bridge decided by its domain.
        updateJsInterface(mAgentWeb.getWebCreator().getWebView(), appopenuri);
        mAgentWeb.getWebCreator().getWebView().loadUrl(appopenuri);
        // Calls onResume directly, which resumes the web view through AgentWeb and runs the
        // activity's onResume.
        onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which is then handed to MobLink
        // together with this SceneRestorable activity.
        setIntent(intent);
        MobLink.updateNewIntent(getIntent(), this);
    }
}
