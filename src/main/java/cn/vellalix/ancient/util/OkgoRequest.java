/*
 * Sends GET and POST requests with OkGo and routes each JSON reply by its "code" field to an
 * OkgoCallback. Code "1000" goes to onSuccess with the body and msg; other codes lead, depending
 * on the method, to a toast, a login dialog, or clearing local data and opening login before the
 * failure hooks onFaild, onFaildCode and onFaildJson. OkGo errors and unparsable bodies go to
 * onFaild. For loading style 2, showLoadingDialog shows a non-cancellable dialog with a frame
 * animation and leaves both in static fields, from which OkgoPostWay's callback copies them to
 * stop and dismiss in onAfter.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.vellalix.ancient.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

import net.DialogCallBack;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Okgo框架网络请求
 */
public class OkgoRequest {

    /**
     * Set only by showLoadingDialog, which runs only for loading style 2; each POST keeps its own
     * pair right after, so overlapping requests close their own dialogs.
     */
    private static AnimationDrawable anim;
    /**
     * Replaced by each showLoadingDialog call, so it holds only the most recent dialog.
     */
    private static MaterialDialog contentDialog;

    /**
     * post请求
     * @param context  上下文
     * @param url  地址
     * @param params  参数
     * @param callback  回调函数
     * @param loadingStyleId  加载动画样式id
     */
    public static void OkgoPostWay(final Context context, final String url, Map<String,String> params, final OkgoCallback callback, final int loadingStyleId){
        // The call returns at once; OkGo later runs onBefore, then onSuccess or onError, then
        // onAfter, which call callback.before, the result hooks and callback.after in that order.
        Log.d("url",url);
        Log.d("map",params!=null?params.toString():"");
      // The header is "Bearer " plus the token PreferencesUtil holds at call time, e.g. token abc
      // gives "Bearer abc".
      PostRequest postRequest = OkGo.post(url)
                    .headers("Authorization", "Bearer " + PreferencesUtil.getToken(context))
                    .params(params);
      postRequest.execute(new StringCallback() {
          // Both stay null unless loadingStyleId is 2, and onAfter touches them only in that case.
          private AnimationDrawable loadingAnim;
          private MaterialDialog loadingDialog;

          @Override
          public void onBefore(BaseRequest request) {
              super.onBefore(request);
              callback.before();
              // This if stands apart from the chain below; styles outside 0 to 3 match nothing and
              // show no loading UI.
              if(loadingStyleId==0){
                  AnimationStyle0(context);
              }
              if(loadingStyleId==1){
                  AnimationStyle1(context);
              }else if(loadingStyleId==2){
                  AnimationStyle2(context);
                  loadingAnim = anim;
                  loadingDialog = contentDialog;
              }else if(loadingStyleId==3){
                  AnimationStyle3(context);
              }
          }

          @Override
          public void onSuccess(String s, Call call, Response response) {
              Log.e("jsonData",url+"-->"+s);
              try {
                  final JSONObject jsonObject = new JSONObject(s);
                  // Codes are compared as text; org.json's getString also turns a numeric code
                  // into text, so 1000 and "1000" both match, while a missing code or msg throws
                  // JSONException.
                  if(jsonObject.getString("code").equals("1000")){
                      callback.onSuccess(s,jsonObject.getString("msg"));
                  } else if(jsonObject.getString("code").equals("1001")){
                      // For 1001 only the server's msg is toasted; no failure hook runs.
                      ToastUtils.showShortToast(context,jsonObject.getString("msg"));
                  } else if(jsonObject.getString("code").equals("1002")){
                      //登录出错（过期登录或）
                      DialogHelper.showContextConnerDialog(context, "登录提醒", "检测您还未登录系统，请先登录","取消", "去登录", true, new DialogCallBack() {
                          @Override
                          public void Confirm() {
                              // For 1002 only Confirm opens login; Cancel does nothing, and none
                              // of the result hooks run.
                              UIHelper.showLoginActivity(context);
                          }

                          @Override
                          public void Cancel() {

                          }
                      });
                  }else {
                      // Any other code wipes local data and opens login first, then the failure
                      // hooks run in the order onFaild, onFaildCode, onFaildJson.
                      ClearUtil.clearLocalData(context);

                      UIHelper.showLoginActivity(context);

                      callback.onFaild(jsonObject.getString("msg"));
                      callback.onFaildCode(jsonObject.getString("code"),jsonObject.getString("msg"));
                      callback.onFaildJson(s);
                  }
              } catch (JSONException e) {
                  e.printStackTrace();
                  // Unparsable bodies and missing fields end here with the parser's message,
                  // skipping all code-based handling.
                  callback.onFaild(e.getMessage());
              }
          }

          @Override
          public void onError(Call call, Response response, Exception e) {
              super.onError(call, response, e);
              // The body is not parsed on errors, so the server's code and msg never reach the
              // callback on this path.
              callback.onFaild(e.getMessage());
          }

          @Override
          public void onAfter(String s, Exception e) {
              super.onAfter(s, e);
              callback.after();
              // callback.after runs before the dialog closes; only style 2 stored a dialog to
              // close.
              if (loadingStyleId==2){
                  if (loadingAnim.isRunning()) {
                      loadingAnim.stop();
                  }
                  loadingDialog.dismiss();
              }
          }
      });
    }

    /**
     * post请求  携带请求头
     * @param context  上下文
     * @param url  地址
     * @param header  头部名称
     * @param value  头部值
     * @param params  参数
     * @param callback  回调函数
     * @param loadingStyleId  加载动画样式id
     */
    public static void OkgoPostWayHeaders(final Context context, final String url, String header, String value, Map<String,String> params, final OkgoCallback callback, int loadingStyleId){
        // Sends only the given header, without the Bearer token; loadingStyleId is unused and
        // callback.before is never called, though callback.after is.
        PostRequest postRequest = OkGo.post(url)
                .headers(header, value)
                .params(params);
        postRequest.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e("jsonData",url+"-->"+s);
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    // Unlike OkgoPostWay, 1001 falls into the generic failure branch, and no code
                    // clears local data or opens the login screen; 1002 still shows the login
                    // dialog.
                    if(jsonObject.getString("code").equals("1000")){
                        callback.onSuccess(s,jsonObject.getString("msg"));
                    }else if(jsonObject.getString("code").equals("1002")){
                        //登录出错（过期登录或）
                        DialogHelper.showContextConnerDialog(context, "登录提醒", "检测您还未登录系统，请先登录","取消", "去登录", true, new DialogCallBack() {
                            @Override
                            public void Confirm() {
                                UIHelper.showLoginActivity(context);
                            }

                            @Override
                            public void Cancel() {

                            }
                        });
                    }else {

                        callback.onFaild(jsonObject.getString("msg"));
                        callback.onFaildCode(jsonObject.getString("code"),jsonObject.getString("msg"));
                        callback.onFaildJson(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFaild(e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                callback.onFaild(e.getMessage());
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                callback.after();
            }
        });
    }

    /**
     * get请求
     * @param context  上下文
     * @param url  地址
     * @param params  参数
     * @param callback  回调函数
     * @param loadingStyleId  加载动画样式id
     */
    public static void OkgoGetWay(final Context context, final String url, Map<String,String> params, final OkgoCallback callback, int loadingStyleId){
        Log.d("url",url);
        Log.d("map",params!=null?params.toString():"");
        // Same Bearer header as OkgoPostWay; loadingStyleId is unused and callback.before is not
        // called.
        GetRequest getRequest = OkGo.get(url)
                .headers("Authorization", "Bearer " + PreferencesUtil.getToken(context))
                .params(params);
        getRequest.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e("jsonData",url+"-->"+s);
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    // Every other code, 1001 and 1002 included, clears local data and opens login
                    // before the three failure hooks.
                    if(jsonObject.getString("code").equals("1000")){
                        callback.onSuccess(s,jsonObject.getString("msg"));
                    }else {

                        ClearUtil.clearLocalData(context);

                        UIHelper.showLoginActivity(context);

                        callback.onFaild(jsonObject.getString("msg"));
                        callback.onFaildCode(jsonObject.getString("code"),jsonObject.getString("msg"));
                        callback.onFaildJson(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFaild(e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                callback.onFaild(e.getMessage());
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                callback.after();
            }
        });
    }

    /**
     * 动画样式0
     */
    public static void  AnimationStyle0(Context context){

    }
    /**
     *动画样式1
     */
    public static void  AnimationStyle1(Context context){

    }

    /**
     *动画样式2
     */
    public static void  AnimationStyle2(Context context){
        // Of the four styles only this one has a body, so styles 0, 1 and 3 show nothing.
        showLoadingDialog(context);
    }
    /**
     *动画样式3
     */
    public static void  AnimationStyle3(Context context){
    }

    /***
     * 加载框
     */
    public static void showLoadingDialog(Context context) {
        // getConnerBgDialog has already shown the dialog; with both cancel flags off, neither a
        // touch outside nor back closes it, so dismissal in OkgoPostWay's onAfter is the only exit
        // in this code.
        contentDialog = getConnerBgDialog(context, R.layout.customprogressdialog);
        contentDialog.setCanceledOnTouchOutside(false);
        contentDialog.setCancelable(false);
        View dialogView = contentDialog.getCustomView();
        // Relies on the layout holding ll_content and loadingImageView, and on the image's
        // background being an AnimationDrawable, since the cast below needs it.
        LinearLayout ll_content = dialogView.findViewById(R.id.ll_content);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, 55 left and right, so their visible width changes with screen
        // density.
        layoutParams.setMargins(55,0,55,0);// 设置边距
        ll_content.setLayoutParams(layoutParams);

        // 获取自定义Dialog布局中的控件
        ImageView iv = dialogView.findViewById(R.id.loadingImageView);
        // 获取ImageView上面的背景drawable对面
        anim = (AnimationDrawable) iv.getBackground();
        // 开始执行动画
        anim.start();
    }

    /**
     * Builds the dialog from DialogHelper with layoutId as its custom view, not wrapped in a
     * scroll view, shows it, then clears the window background; callers get a dialog already on
     * screen.
     */
    public static MaterialDialog getConnerBgDialog(Context context, int layoutId) {

        MaterialDialog materialDialog = DialogHelper.getDialog(context)
                .customView(layoutId, false)
                .build();

        materialDialog.show();

        Window dialogWindow = materialDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent); // 删除对话框的边框
        dialogWindow.setAttributes(lp);

        return materialDialog;
    }

}
