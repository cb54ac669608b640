/*
 * Hosts a web page in an AgentWeb view and connects it to native screens and services. The page
 * calls a Java object exposed as "_jh" to ask for an address, pictures, payment or authorization.
 * The activity answers later by calling the JavaScript function "hybrid.notify" with the stored
 * request id and a Base64-encoded JSON payload. A reply that must wait is kept in jsonBase64Value
 * until onStart sends it. A custom WebViewClient can serve page files from bundled assets, and it
 * re-checks the domain on each navigation to add or remove the "_jh" object.
 */
package cn.vellalix.ancient.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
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
import android.widget.TextView;

import cn.vellalix.ancient.Interface.AndroidInterfaceWeb;
import cn.vellalix.ancient.MyActivityManager;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.AddressListBean;
import cn.vellalix.ancient.bean.OssAuthBean;
import cn.vellalix.ancient.createbean.SelectUserAddress;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.NetworkDomainUtil;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.utils;
import cn.vellalix.ancient.widget.pictureselector.PictureSelectorHelper;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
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

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailimsgWebViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Chooses whether tvdaili or the lldaili row is shown; read from the "daili" extra and flipped
     * after each successful request in daili(String).
     */
    private boolean daili;
    private LinearLayout ll_webview;
    public AgentWeb mAgentWeb;
    private MyActivityManager mam;
    private AndroidInterfaceWeb mWebInterface;
    private RelativeLayout rl_loading_gif;
    /**
     * Id of the most recent bridge call. Every hybrid.notify reply is addressed with it, so a
     * newer call changes where any still-pending reply goes.
     */
    private String request_ids;
    private List<LocalMedia> selectList = new ArrayList<>();
    private TextView tvdaili;
    /**
     * Base64 reply waiting for delivery; onStart sends it and sets it to "", and a null or empty
     * value means nothing is pending.
     */
    private String jsonBase64Value;
    /**
     * Names listed under the "offline_res" asset folder, filled in onCreate.
     */
    private final Set<String> offlineResources = new HashSet<>();
    /**
     * Reused buffer for the "default" picture scene; it is cleared before each selection is
     * written into it.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private InputStream is;
    private boolean isLoading = false;
    /**
     * OSS form credentials, filled asynchronously by the oss_auth request in SelectPicture. The
     * "homepage" upload reads them, so they hold values only if that request succeeded before the
     * pictures came back.
     */
    private String policy, OSSAccessKeyId, dir, signature;
    private int SelectMaxNum;
    /**
     * Scene of the latest SelectPicture call. "default" returns inline data URIs, "homepage"
     * uploads to OSS, and any other value sends no picture reply.
     */
    private String scene_selectPicture;
    /**
     * Values taken from intent extras; full controls the status-bar margin and the good fields are
     * passed on by the buttons.
     */
    private String full, goodid, goodname, goodimg, goodprice;
    private LinearLayout lldaili;
    private TextView tvqxdaili;
    private TextView tuijian;
    /**
     * Counts finished OSS uploads, succeeded or failed, in the current "homepage" batch. It is
     * reset to 0 after the batch has been reported.
     */
    int finishedUploads = 0;

    /**
     * Views and extras are read before AgentWeb is built, and the bridge object is made only after
     * mAgentWeb exists. The "full" extra must be present, since full.equals is called on it
     * directly.
     */
    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        setContentView(R.layout.activity_dailimsg_web_view);

        // Registers for EventBus so receiveEvent can relay payment (code 13) and authorization
        // (code 14) results; onDestroy unregisters.
        EventBusUtil.register(this);

        // These window flags let the content draw behind a translucent status bar and navigation
        // bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        tvdaili = findViewById(R.id.tvdaili);
        tvqxdaili = findViewById(R.id.tvqxdaili);
        tuijian = findViewById(R.id.tuijian);
        lldaili = findViewById(R.id.lldaili);
        tvdaili.setOnClickListener(this);
        tvqxdaili.setOnClickListener(this);
        tuijian.setOnClickListener(this);

        ll_webview = findViewById(R.id.ll_webview);
        rl_loading_gif = findViewById(R.id.rl_loading_gif);
        daili = getIntent().getBooleanExtra("daili", false);
        full = getIntent().getStringExtra("full");

        goodid = getIntent().getStringExtra("goodid");
        goodname = getIntent().getStringExtra("goodname");
        goodimg = getIntent().getStringExtra("goodimg");
        goodprice = getIntent().getStringExtra("goodprice");

        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();

        // With "false" the web container is moved down by the status bar height so the page starts
        // below it; any other value leaves it under the translucent bar.
        if (full.equals("false")) {


            int statusBarHeight = ImmersionBar.getStatusBarHeight(this);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_webview.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            ll_webview.setLayoutParams(layoutParams);

            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        }

        // Sets the first visibility from the extra; daili(String) repeats the same branch after a
        // toggle.
        if (daili) {
            tvdaili.setVisibility(View.GONE);
            lldaili.setVisibility(View.VISIBLE);
        } else {
            tvdaili.setVisibility(View.VISIBLE);
            lldaili.setVisibility(View.GONE);
        }


        // The asset names are read before the first page is requested.
        fetchOfflineResources();

        // webViewClient is a field initializer, so it already exists here even though it is
        // declared lower in the class. The page given by the "uri" extra is loaded, with other-app
        // page opening disallowed and unknown schemes intercepted.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll_webview, -1, new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0, 0)
                .setWebViewClient(webViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)//严格效验
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra("uri"));

        // Replaces the chrome client on the underlying WebView with a plain WebChromeClient.
        mAgentWeb.getWebCreator().getWebView().setWebChromeClient(new WebChromeClient());

        if (mAgentWeb != null) {
            // Each callback that answers later stores its request_id in request_ids first.
            // PopFindAlter and NotifyLogin do nothing in this activity.
            mWebInterface = new AndroidInterfaceWeb(mAgentWeb, this, mam, new AndroidInterfaceWeb.WebJsInterfaceCallback() {
                @Override
                public void PopFindAlter(String title, String request_id) {

                }

                // Opens the address list with request code 1; the chosen address comes back in
                // onActivityResult case 1.
                @Override
                public void SelectUserAddress(String request_id) {
                    request_ids = request_id;
                    Intent intent = new Intent(DailimsgWebViewActivity.this, AddressListActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("request_id", request_id);
                    startActivityForResult(intent, 1);
                }

                @Override
                public void NotifyLogin(String request_id) {

                }

                @Override
                public void SelectPicture(String request_id, int quality, int min, String scene, int max_select) {
                    // The credential request runs at the same time as the picker. Its values must
                    // arrive before a "homepage" selection is uploaded.
                    OkgoRequest.OkgoPostWay(DailimsgWebViewActivity.this, Contacts.oss_auth, new HashMap<String, String>(), new OkgoCallback() {
                        @Override
                        public void onSuccess(String result, String msg) {
                            OssAuthBean auth_base = new Gson().fromJson(result, OssAuthBean.class);
                            policy = auth_base.getData().getPolicy();
                            OSSAccessKeyId = auth_base.getData().getAccessid();
                            signature = auth_base.getData().getSignature();
                            dir = auth_base.getData().getDir();
                        }
                    }, 0);

                    // Read back in onActivityResult(CHOOSE_REQUEST) to choose the scene and to
                    // address the reply.
                    request_ids = request_id;
                    scene_selectPicture = scene;
                    SelectMaxNum = max_select;
                    // Configures the picker with the page's max count, cropping at a 3:2 aspect
                    // ratio, and images only.
                    PictureSelectorHelper.getInstance()
                            .setMaxSelectNum(max_select)
                            .setCropWay(true)
                            .setWithAspectRatio(3, 2)
                            .showPopSelect(DailimsgWebViewActivity.this, quality, min, PictureMimeType.ofImage());
                }

                // Only the id is stored; the payment result arrives later as EventBus code 13.
                @Override
                public void AppPay(String request_id) {
                    request_ids = request_id;
                }

                // Only the id is stored; the authorization code arrives later as EventBus code 14.
                @Override
                public void Oauth2(String request_id, String type) {
                    request_ids = request_id;
                }
            });
            // The bridge is exposed only if the starting uri passes
            // NetworkDomainUtil.checkDomainName. A malformed uri is logged and the bridge is not
            // added.
            try {
                if (NetworkDomainUtil.checkDomainName(getIntent().getStringExtra("uri"))) {
                    mAgentWeb.getJsInterfaceHolder().addJavaObject("_jh", mWebInterface);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null listing or an IOException leaves the set unchanged. Because it is a Set, calling this
     * again adds no duplicates.
     */
    public void fetchOfflineResources() {
        AssetManager assetManager = this.getAssets();
        try {
            String[] files = assetManager.list("offline_res");
            if (files != null) {
                Collections.addAll(offlineResources, files);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lifecycle step is forwarded to AgentWeb so the web view pauses, resumes and is
     * destroyed along with the activity.
     */
    @Override
    public void onResume() {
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
        // EventBus is unregistered before super.onDestroy so no event reaches a finished activity.
        mAgentWeb.getWebLifeCycle().onDestroy();
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    /**
     * The result is passed to UMShareAPI first in every case. A null data Intent, such as a
     * cancelled pick, produces no reply. Replies built here are stored in jsonBase64Value and sent
     * the next time onStart runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                // Copies the returned address field by field into SelectUserAddress, then
                // serializes it with Gson and Base64. The reply is addressed with the field
                // request_ids.
                case 1: {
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
                }
                break;
                case PictureConfig.CHOOSE_REQUEST:
                    if (data != null && requestCode == PictureConfig.CHOOSE_REQUEST) {
                        final List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                        selectList.addAll(images);
                        if (scene_selectPicture.equals("default")) {
                            // only the current selection goes into the result
                            stringBuilder.setLength(0);
                            // Each entry is "data:image/" + type + ";base64," + data, with a comma
                            // only between entries. Two images give
                            // "data:image/T1;base64,D1,data:image/T2;base64,D2". An image whose
                            // conversion throws is logged and left out.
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
                            // The joined entries become one JSON string, so the array has a single
                            // element, such as
                            // ["data:image/T1;base64,D1,data:image/T2;base64,D2"]. All spaces are
                            // removed first.
                            jsonBase64Value = Base64Utils.encodeToString("[\"" + stringBuilder.toString().replaceAll(" ", "") + "\"]");
                        } else if (scene_selectPicture.equals("homepage")) {
                            // Each picture is posted on its own, and the callbacks finish in any
                            // order. keyNames keeps the keys in selection order as a quoted,
                            // comma-separated list, and the reply is sent when the last callback
                            // counts the batch as finished.
                            final StringBuilder keyNames = new StringBuilder();
                            for (int i = 0; i < images.size(); i++) {//向OSS提交图片
                                // nextInt(2) returns 0 or 1, so the random part is 32 or 33
                                // characters long.
                                final int length = 32 + new Random().nextInt(2);//设置32或者33随机数
                                final File file = new File(images.get(i).getPath());
                                final Map<String, String> params = new HashMap<>();

                                // The extension is the text after the last dot of the file name.
                                // For "/sd/a.jpg" it is "jpg", so the key becomes dir + random
                                // part + ".jpg".
                                String[] split = file.getName().split("\\.");

                                // A file name with no dot splits into one piece, so the whole name
                                // becomes the extension: "photo" gives a key ending ".photo".
                                String key = dir + Base64Utils.genRandomNum(length) + "." + split[split.length - 1];
                                params.put("name", key);
                                params.put("key", key);
                                params.put("policy", policy);
                                params.put("OSSAccessKeyId", OSSAccessKeyId);
                                params.put("success_action_status", "200");
                                params.put("signature", signature);
                                if (i == images.size() - 1) {
                                    keyNames.append("\"" + key + "\"");
                                } else {
                                    keyNames.append("\"" + key + "\",");
                                }

                                // Multipart POST to Contacts.aliyuncs carrying the policy form
                                // fields and the file; success_action_status asks for a 200 reply.
                                OkGo.post(Contacts.aliyuncs)
                                        .params(params)
                                        .params("file", file)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, Response response) {
                                                finishedUploads++;
                                                // The reply goes out once the finished count equals
                                                // the batch size, with the keys uploaded.
                                                if (finishedUploads == images.size()) {
                                                    // For keys d/x.jpg and d/y.png this gives
                                                    // ["d/x.jpg","d/y.png"], which is then
                                                    // Base64-encoded.
                                                    String keysJson = "[" + keyNames.toString().replaceAll(" ", "") + "]";
                                                    jsonBase64Value = Base64Utils.encodeToString(keysJson);
                                                    if (!TextUtils.isEmpty(jsonBase64Value)) {
                                                        String[] jsArgs = {request_ids, jsonBase64Value};
                                                        quickCallJs("hybrid.notify", jsArgs);
                                                        jsonBase64Value = "";
                                                        finishedUploads = 0;
                                                    }
                                                    // After the batch reply the page also gets
                                                    // "onRestart", the same notice onStart sends.
                                                    String[] restartArgs = {"onRestart"};
                                                    quickCallJs("hybrid.notify", restartArgs);
                                                }
                                            }


                                            @Override
                                            public void onError(Call call, Response response, Exception e) {
                                                super.onError(call, response, e);
                                                // A failed upload finishes its part of the batch
                                                // too. Its key leaves the list with the comma after
                                                // it (or before it, for the last key).
                                                int at = keyNames.indexOf("\"" + key + "\"");
                                                // With keyNames "a","b" (seven characters including
                                                // quotes) and key b: at is 4 and end is 7, which is
                                                // not below the length. The deletion therefore runs
                                                // from 3 to 7 and leaves "a". With key a: at is 0
                                                // and end is 3, so 0 to 4 is deleted and "b"
                                                // remains.
                                                int end = at + key.length() + 2;
                                                keyNames.delete(end < keyNames.length() ? at : Math.max(at - 1, 0), Math.min(end + 1, keyNames.length()));
                                                // Counting the failure through onSuccess lets the
                                                // batch complete, with only the successful keys
                                                // reported.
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
                    break;
            }
        }
    }

    /**
     * Shows the loading overlay while a page loads and may answer resource requests from assets
     * instead of the network.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            rl_loading_gif.setVisibility(View.GONE);
        }

        // Returning null lets the WebView fetch normally. A local answer is given only when
        // Contacts.status is true, the last path segment has a known suffix, and that asset
        // exists. For "/a/b/app.js" the path becomes Contacts.h5url + "js/app.js".
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            if (!Contacts.status) {
                return null;
            }
            String url = request.getUrl().getPath();
            // getPath excludes the query string, so "app.js?v=1" is still matched as "app.js".
            int idx = url.lastIndexOf("/");
            if (idx == -1) {
                return null;
            }
            String fileName = url.substring(idx + 1);
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            final String mimeType = getMimeType(fileName);
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }
            final String localPath = getFilePathByMimeType(mimeType, fileName);
            // The asset is opened once to test that it exists and again for the response. The
            // second stream is handed to the WebView, which reads it.
            if (!assetsExists(localPath)) {
                return null;
            }
            try {
                InputStream open = getAssets().open(localPath);
                // "UTF-8" is passed as the encoding for images as well as text types.
                return new WebResourceResponse(mimeType, "UTF-8", open);
            } catch (IOException e) {
            }
            return null;
        }

        // Maps a MIME type to a folder under Contacts.h5url: js/, css/, img/, or the root for
        // HTML. getMimeType returns only these types or "", and "" is rejected before this call,
        // so null does not reach assetsExists from shouldInterceptRequest.
        private String getFilePathByMimeType(String mimeType, String fileName) {
            if (mimeType.equals("application/x-javascript")) {
                return  Contacts.h5url + "js/" + fileName;
            } else if (mimeType.equals("text/css")) {
                return Contacts.h5url +"css/" + fileName;
            } else if (mimeType.equals("text/html")) {
                return  Contacts.h5url + fileName;
            } else if ("image/png".equals(mimeType) || "image/jpg".equals(mimeType) || "image/jpeg".equals(mimeType) || "image/webp".equals(mimeType)) {
                return Contacts.h5url + "img/" + fileName;
            }
            return null;
        }

        // Any exception counts as missing, including a null path.
        private Boolean assetsExists(String localPath) {
            try {
                InputStream open = getAssets().open(localPath);
                open.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        // Suffix matching is case-sensitive, so "APP.JS" gives "" and is loaded from the network.
        // ".jpg" maps to "image/jpg".
        private String getMimeType(String fileName) {
            String mimeType = "";
            if (fileName.endsWith(".js")) {
                mimeType = "application/x-javascript";
            } else if (fileName.endsWith(".css")) {
                mimeType = "text/css";
            } else if (fileName.endsWith(".html")) {
                mimeType = "text/html";
            } else if (fileName.endsWith(".png")) {
                mimeType = "image/png";
            } else if (fileName.endsWith(".jpg")) {
                mimeType = "image/jpg";
            } else if (fileName.endsWith(".jpeg")) {
                mimeType = "image/jpeg";
            } else if (fileName.endsWith(".webp")) {
                mimeType = "image/webp";
            }
            return mimeType;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            rl_loading_gif.setVisibility(View.VISIBLE);
        }

        // The bridge is updated for the target URL before loading it in the same view. Returning
        // true stops the WebView from also handling the navigation.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            updateJsInterface(view, url);
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * A URL that fails to parse is treated as not allowed. On an allowed domain "_jh" is re-added,
     * and elsewhere it is removed from the WebView, before the new page loads.
     */
    private void updateJsInterface(WebView view, String url) {
        if (mAgentWeb == null || mWebInterface == null) {
            return;
        }
        boolean allowed;
        try {
            allowed = NetworkDomainUtil.checkDomainName(url);
        } catch (URISyntaxException e) {
            allowed = false;
        }
        if (allowed) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("_jh", mWebInterface);
        } else {
            view.removeJavascriptInterface("_jh");
        }
    }


    /**
     * Sends any pending reply before "onRestart". "onRestart" is sent on every start, including
     * the first one after onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!TextUtils.isEmpty(jsonBase64Value)) {
            String[] jsArgs = {request_ids, jsonBase64Value};
            quickCallJs("hybrid.notify", jsArgs);
            jsonBase64Value = "";
        }
        String[] restartArgs = {"onRestart"};
        quickCallJs("hybrid.notify", restartArgs);
    }

    /**
     * Tells the page it is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        String[] stopArgs = {"onStop"};
        quickCallJs("hybrid.notify", stopArgs);
    }

    /**
     * 调用 js
     *
     * @param methodName
     * @param objects
     */
    public void quickCallJs(String methodName, String[] objects) {
        this.mAgentWeb.getJsAccessEntrace().quickCallJs(methodName, objects);
    }

    /**
     * Delivered on the main thread, so the JavaScript calls that follow run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(EventBusUtil.MessageEvent messageEvent) {
        if (messageEvent != null) {
            receiveEvent(messageEvent);
        }
    }

    /**
     * A sticky subscription also gets the latest sticky event when registering; in this class
     * receiveStickyEvent does nothing with it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEventBusCome(EventBusUtil.MessageEvent messageEvent) {
        if (messageEvent != null) {
            receiveStickyEvent(messageEvent);
        }
    }

    protected void receiveStickyEvent(EventBusUtil.MessageEvent messageEvent) {
    }

    /**
     * Both handled codes cast getData() to String. Code 13 becomes a payment reply and code 14 an
     * authorization reply, each addressed with request_ids; other codes are ignored.
     */
    protected void receiveEvent(EventBusUtil.MessageEvent messageEvent) {
        switch (messageEvent.getCode()) {
            case 13:
                String code = (String) messageEvent.getData();
                OrderPayFinish(code);
                break;
            case 14:
                String authCode = (String) messageEvent.getData();
                // authCode is inserted into the JSON text as-is.
                String json = "{\"code\":\"" + authCode + "\"}";
                String[] jsArgs = {request_ids, Base64Utils.encodeToString(json)};
                quickCallJs("hybrid.notify", jsArgs);
                break;
            default:
                break;
        }
    }

    /**
     * "1" sends a success status and "0" an error status. Any other code sends nothing, leaving
     * the page without a payment reply.
     */
    public void OrderPayFinish(String code) {
        if (code.equals("1")) {
            String[] jsArgs = {request_ids, Base64Utils.encodeToString("{\"status\":\"success\",\"message\":\"支付成功\"}")};
            quickCallJs("hybrid.notify", jsArgs);
        } else if (code.equals("0")) {
            String[] jsArgs = {request_ids, Base64Utils.encodeToString("{\"status\":\"error\",\"message\":\"支付失败\"}")};
            quickCallJs("hybrid.notify", jsArgs);
        }
    }

    /**
     * tvdaili and tvqxdaili post to different URLs through daili(String). tuijian opens
     * ReleaseGoodsActivity with the four good extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvdaili:

                daili(Contacts.shop_daili);
                break;
            case R.id.tvqxdaili:
                daili(Contacts.shop_qxdaili);
                break;
            case R.id.tuijian:
                Intent intent = new Intent(this, ReleaseGoodsActivity.class);
                intent.putExtra("goodid", goodid);
                intent.putExtra("goodname", goodname);
                intent.putExtra("goodimg", goodimg);
                intent.putExtra("goodprice", goodprice);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts goods_id to the given URL. Only the success callback is overridden here: it shows the
     * server message, flips daili and swaps which control is visible, so the screen changes only
     * after a successful reply.
     */
    private void daili(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", goodid);
        OkgoRequest.OkgoPostWay(this, url, map, new OkgoCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                ToastUtils.showLongToast(DailimsgWebViewActivity.this, msg);
                daili = !daili;
                if (daili) {
                    tvdaili.setVisibility(View.GONE);
                    lldaili.setVisibility(View.VISIBLE);
                } else {
                    tvdaili.setVisibility(View.VISIBLE);
                    lldaili.setVisibility(View.GONE);
                }
            }
        }, 0);
    }

}
