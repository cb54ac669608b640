/*
 * Phone-number and SMS-code login screen with a separate third-party login button, where only the
 * code login is gated by an agreement checkbox. onCreate inflates the layout, wires the views
 * through initViewLogin and initDataLogin, and then restores the checkbox from the "FIRSTAgree"
 * preference. One shared TextChange watcher spaces the phone number while it is typed and sets
 * flag_login_focus whenever both fields are non-empty. onClick routes taps to sending the code,
 * toggling agreement, opening the agreement pages or SaveLogin, which posts the credentials only
 * when both flags are true. Events with code 12 reach receiveEvent and are handed to WxLoginUtil.
 */
package cn.vellalix.ancient.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.MyActivityManager;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.login.SaveLoginData;
import cn.vellalix.ancient.login.ThirdPartyLogin;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.ExampleUtil;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.SendSmsCode;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.wxapi.WxLoginUtil;

import com.gyf.immersionbar.ImmersionBar;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends OtherLoginBaseActivity, whose receiveEvent is extended below, and acts as the single
 * click listener for every view wired in initViewLogin.
 */
public class LoginActivity extends OtherLoginBaseActivity implements View.OnClickListener {

    private TextView tv_login, tv_send_vercode;
    private EditText et_phonenumber, et_verification_code;
    private ImageView iv_select_reading,//选择用户协议
            iv_login_wechat;//微信登录图标
    /**
     * The "AGREE_APP_TAG" file; its only key used here, "FIRSTAgree", stays true until the user
     * first ticks the agreement box.
     */
    private SharedPreferences preferences;
    private RelativeLayout rl_select_reading, back;//用户协议选择框、返回按钮
    private boolean flag_reading;//是否已勾选同意协议（未勾选时不允许登录）
    private boolean flag_login_focus = false;//开始为不允许直接登录状态
    private MyActivityManager mam;
    private AbortableFuture<LoginInfo> loginRequest;
    /*****************************************************
     * 开始定义协议阅读框里的文本信息（因为要进行响应点击，所以单独属性声明）
     * *****************************************************/
    private TextView tv_reading_agreement, tv_privacy_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ImmersionBar.with(this).
                statusBarDarkFont(true, 0.2f).
                init();
        setContentView(R.layout.activity_login);
        //首次进入登录页时尚未同意协议，需要同意才可以继续使用应用
        preferences = getSharedPreferences("AGREE_APP_TAG", Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install starts unticked.
        Boolean isFirst = preferences.getBoolean("FIRSTAgree", true);
        // Views must be looked up before the branch below sets the checkbox image, or
        // iv_select_reading would still be null.
        initViewLogin();        //初始化控件
        initDataLogin();        //初始化数据
        if (isFirst) {
            //首次进入为未勾选状态，根据flag_reading对相应的图标进行处理
            flag_reading = false;
            iv_select_reading.setImageResource(R.mipmap.ic_login_oppose);
        } else {
            // Once agreed, later launches always start ticked, even if the box was unticked before
            // leaving, because unticking never writes the preference back.
            flag_reading = true;
            iv_select_reading.setImageResource(R.mipmap.ic_login_agree);
        }
    }

    /**
     * 登录页面初始化数据方法
     */
    private void initDataLogin() {
        //et_phonenumber、et_verification_code监听处理
        TextChange textChange = new TextChange();
        // Both fields share one watcher, so afterTextChanged re-evaluates the login state
        // whichever field changes; onTextChanged always reformats the phone field, even when the
        // code field fired.
        et_phonenumber.addTextChangedListener(textChange);
        et_verification_code.addTextChangedListener(textChange);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reading_agreement://阅读用户使用协议
                UIHelper.showLoadWebViewActivity(this, Contacts.user_use_protocol, "用户使用协议");
                break;
            case R.id.tv_privacy_agreement://阅读用户隐私协议
                UIHelper.showLoadWebViewActivity(this, Contacts.user_privacy_protocol, "用户隐私协议");
                break;
            case R.id.rl_select_reading:
                if (flag_reading) {
                    iv_select_reading.setImageResource(R.mipmap.ic_login_oppose);
                    flag_reading = false;
                } else {
                    iv_select_reading.setImageResource(R.mipmap.ic_login_agree);
                    flag_reading = true;
                    // Only ticking is persisted, with a synchronous commit; unticking changes the
                    // in-memory flag alone.
                    preferences.edit().putBoolean("FIRSTAgree", false).commit();
                }
                break;
            case R.id.tv_send_vercode:
                //判断手机号是否有输入，有输入，才进行验证码的发送获取
                if (TextUtils.isEmpty(et_phonenumber.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入您的手机号");
                } else {
                    // TextChange spaces a typed number as "138 1234 5678" but leaves a pasted one
                    // as it is, so the digits are counted without spaces; any count but 11 is
                    // refused here.
                    if (et_phonenumber.getText().toString().replaceAll(" ", "").length() != 11) {
                        ToastUtils.showShortToast(this, "请输入正确格式的手机号");
                    } else {
                        // Spaces are stripped again so the request carries bare digits.
                        SendSmsCode.getSmsCode(this, et_phonenumber.getText().toString().replaceAll(" ", ""), tv_send_vercode);
                    }
                }
                break;
            case R.id.tv_login:
                SaveLogin();
                break;
            case R.id.iv_login_wechat://微信登录
                // This path does not check flag_reading, unlike SaveLogin.
                ThirdPartyLogin.getInstance().otherLogin(this);
                break;
            case R.id.back://返回键点击
                finish();
                break;
        }
    }

    /**
     * 登录接口调用方法
     */
    private void SaveLogin() {
        // With either field empty the tap is ignored silently; only a missing agreement produces a
        // toast.
        if (flag_login_focus) {
            if (flag_reading) {
                Map<String, String> params = new HashMap<>();
                // The number is sent without spaces but is not length-checked here, unlike when
                // sending the code; the code field is sent as typed.
                params.put("mobile", et_phonenumber.getText().toString().replaceAll(" ", ""));
                params.put("code", et_verification_code.getText().toString());
                params.put("device", "Android");
                params.put("device_id", ExampleUtil.getDeviceId(getApplicationContext()));
                OkgoRequest.OkgoPostWay(this, Contacts.auth_login, params, new OkgoCallback() {
                    @Override
                    public void onSuccess(String response, String msg) {
                     // The raw response body and this activity go to SaveLoginData.LoginData;
                     // nothing else runs here on success.
                     SaveLoginData.getInstance(LoginActivity.this).LoginData(LoginActivity.this,response);
                    }
                }, 2);

            } else {
                ToastUtils.showShortToast(this, "请先阅读并勾选底部已阅读并同意相关协议再登录哦");
            }
        }
    }

    /**
     * 登录页面初始化控件方法
     */
    private void initViewLogin() {
        et_phonenumber = findViewById(R.id.et_phonenumber);
        et_verification_code = findViewById(R.id.et_verification_code);
        tv_login = findViewById(R.id.tv_login);
        tv_send_vercode = findViewById(R.id.tv_send_vercode);
        rl_select_reading = findViewById(R.id.rl_select_reading);
        iv_select_reading = findViewById(R.id.iv_select_reading);
        iv_login_wechat = findViewById(R.id.iv_login_wechat);
        back = findViewById(R.id.back);

        //协议阅读框里的文本控件
        tv_reading_agreement = findViewById(R.id.tv_reading_agreement);
        tv_privacy_agreement = findViewById(R.id.tv_privacy_agreement);

        rl_select_reading.setOnClickListener(this);
        tv_send_vercode.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        iv_login_wechat.setOnClickListener(this);
        back.setOnClickListener(this);
        //协议文本响应点击
        tv_reading_agreement.setOnClickListener(this);
        tv_privacy_agreement.setOnClickListener(this);
    }

    /**
     * 获取第三方登录回调值
     */
    @Override
    protected void receiveEvent(EventBusUtil.MessageEvent messageEvent) {
        super.receiveEvent(messageEvent);
        // Only events with code 12 are handled; the cast assumes their data is a String and throws
        // ClassCastException otherwise.
        if (messageEvent.getCode() == 12) {
            WxLoginUtil.getInstance().otherLoginRequest(this, (String) messageEvent.getData());
        }
    }


    /**
     * 手机号格式化及登录按钮状态监听处理类
     */
    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only single-character inserts or deletions are reformatted, so a pasted number
            // (count above 1) keeps its own layout.
            if (count == 1 || count == 0) {
                String num = et_phonenumber.getText().toString().replace(" ", "");
                // Deleting the digit after the first space leaves e.g. "138 " (length 4, three
                // digits), which is reset to "138" so no trailing space remains.
                if (num.length() <= 3 && s.toString().length() == 4) {//删除到第一个空格的位置时
                    et_phonenumber.setText(num);       //将手机号的格式变为去除空格的手机号的文本
                }
                // Four to seven digits get one space: "1381" becomes "138 1".
                if (num.length() > 3 && num.length() < 8) {//截取字符串，在第三个字符后添加空格
                    et_phonenumber.setText(num.substring(0, 3) + " " + num.substring(3, num.length()));
                }
                // Eight or more digits get two spaces: "13812345" becomes "138 1234 5" and eleven
                // digits give "138 1234 5678"; no upper bound is enforced here.
                if (num.length() > 7) {
                    et_phonenumber.setText(num.substring(0, 3) + " " + num.substring(3, 7) + " " + num.substring(7, num.length()));
                }
                // 光标移到文本末尾
                et_phonenumber.setSelection(et_phonenumber.getText().toString().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //判断输入的手机号和验证码是否都不为空，来进行按钮颜色变更
            if (et_phonenumber.getText().toString().length() > 0 && et_verification_code.getText().toString().length() > 0) {
                // The enabled style and flag_login_focus change together, so the button looks
                // active exactly when SaveLogin will act on a tap; the length counts spaces, so
                // any non-empty phone text qualifies.
                tv_login.setBackgroundResource(R.drawable.new_25_eb3349_null);
                tv_login.setTextColor(Color.parseColor("#ffffff"));
                //可以聚焦即点击登录
                flag_login_focus = true;
            } else {
                tv_login.setBackgroundResource(R.drawable.new_25_cccccc_null);
                tv_login.setTextColor(Color.parseColor("#999999"));
                flag_login_focus = false;
            }
        }
    }
}
