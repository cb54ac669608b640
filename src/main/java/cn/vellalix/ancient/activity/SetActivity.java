/*
 * Settings screen that shows the account's bound phone, real-name status, app version and cache
 * size, and routes each row tap to a web page, a dialog, cache cleanup, a version check or logout.
 * initView binds the views and makes the activity the click listener for every row. initData then
 * loads user info from the server when a token is stored, marks a newer version and measures the
 * cache. When a web page opened with request code 1 returns, onActivityResult reloads user info
 * with type 1, which also stores the role. After each successful load, the real-name row's
 * listener is replaced, so its behaviour then depends on the server's is_real value.
 */
package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.MyActivityManager;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.YunXin.reminder.ReminderManager;
import cn.vellalix.ancient.bean.UserInfoBean;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.updateApp.UpdateAppUtil;
import cn.vellalix.ancient.util.ClearUtil;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DataCleanManager;
import cn.vellalix.ancient.util.DeviceUtils;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.NoMultiClickUtil;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.PreferencesUtil;
import cn.vellalix.ancient.util.SharedPreUtil;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.widget.DialogEditNotice;

import com.google.gson.Gson;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.util.HashMap;
import java.util.Map;

import net.DialogCallBack;

/**
 * 设置
 */

public class SetActivity extends BaseUtilsActivity implements View.OnClickListener{
    private TextView tv_login_out,tv_ver_number,tv_vername,tv_role,tv_phone_number,tv_clean_cache;
    private RelativeLayout rl_advice_feedback,rl_clean_cache,rl_about_us,rl_user_usage_protocol,rl_user_privacy_protocol,rl_phone_number,rl_real_name_auth,rl_vername;
    /**
     * Singleton stack of activities; this screen pushes itself onto it in getLayoutId.
     */
    private MyActivityManager mam;
    private ImageView iv_phone_number,iv_more_role;

    @Override
    protected int getLayoutId() {
        // Each call registers this activity with the shared manager before the layout resource id
        // is returned.
        mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        return R.layout.activity_set;
    }

    @Override
    protected void initView() {
        setTitle("设置");
        tv_login_out = findViewById(R.id.tv_login_out);
        tv_phone_number = findViewById(R.id.tv_phone_number);
        rl_advice_feedback = findViewById(R.id.rl_advice_feedback);
        rl_clean_cache = findViewById(R.id.rl_clean_cache);
        tv_clean_cache = findViewById(R.id.tv_clean_cache);
        tv_vername = findViewById(R.id.tv_vername);
        tv_role = findViewById(R.id.tv_role);
        iv_phone_number = findViewById(R.id.iv_phone_number);
        iv_more_role = findViewById(R.id.iv_more_role);
        rl_about_us = findViewById(R.id.rl_about_us);
        rl_user_usage_protocol = findViewById(R.id.rl_user_usage_protocol);
        rl_user_privacy_protocol = findViewById(R.id.rl_user_privacy_protocol);
        rl_phone_number = findViewById(R.id.rl_phone_number);
        rl_real_name_auth = findViewById(R.id.rl_real_name_auth);
        rl_vername = findViewById(R.id.rl_vername);
        tv_ver_number = findViewById(R.id.tv_ver_number);

        // Every bound row starts out routed through onClick below; rl_real_name_auth loses that
        // routing once UpdataPerson succeeds and installs its own listener.
        tv_login_out.setOnClickListener(this);
        rl_vername.setOnClickListener(this);
        rl_clean_cache.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_user_usage_protocol.setOnClickListener(this);
        rl_user_privacy_protocol.setOnClickListener(this);
        rl_phone_number.setOnClickListener(this);
        rl_advice_feedback.setOnClickListener(this);
        rl_real_name_auth.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Type 0 fills the labels and stores the mobile, but does not overwrite the stored role.
        UpdataPerson(0);
        // Mode 0 only shows or hides the new-version marker; it never opens the update flow or
        // shows a toast.
        initVersionUpdate(0);

        // A true Contacts.status shows the plain version, and false appends the test-build marker,
        // so version name 1.2.0 becomes "v1.2.0" or "v1.2.0（测试版本）".
        if (Contacts.status == true) {
            tv_ver_number.setText("v" + DeviceUtils.getVerName(this));
        } else if (Contacts.status == false) {
            tv_ver_number.setText("v" + DeviceUtils.getVerName(this) + "（测试版本）");
        }

        // If measuring the cache throws, the trace is printed and the cache label keeps its layout
        // text.
        try {
            String totalCacheSize = DataCleanManager.getTotalCacheSize(this);
            tv_clean_cache.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_about_us:
                // The action runs only when RepeatClickBan calls back with true; every case except
                // rl_vername is wrapped the same way.
                NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                    @Override
                    public void Callback(Boolean isOk) {
                        if (isOk) {
                            UIHelper.showWebViewActivity(SetActivity.this,Contacts.about_us,"true");
                        }
                    }
                });
                break;
            case R.id.rl_advice_feedback:
                NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                    @Override
                    public void Callback(Boolean isOk) {
                        if (isOk) {
                            // A non-empty stored token counts as logged in; without one, the
                            // not-logged-in dialog is shown instead.
                            if (!TextUtils.isEmpty(PreferencesUtil.getToken(SetActivity.this))) {
                                UIHelper.showAdviceFeedbackActivity(SetActivity.this);
                            } else {
                                isShowLogin();
                            }
                        }
                    }
                });
                break;
            case R.id.rl_clean_cache:
                NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                    @Override
                    public void Callback(Boolean isOk) {
                        if (isOk) {
                            CleanupCache();
                        }
                    }
                });
                break;
            case R.id.rl_phone_number:
                NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                    @Override
                    public void Callback(Boolean isOk) {
                        if (isOk) {
                            if (!TextUtils.isEmpty(PreferencesUtil.getToken(SetActivity.this))) {
                                // The binding page opens only while no mobile is stored, so with a
                                // bound phone this tap does nothing; request code 1 makes
                                // onActivityResult reload the user info.
                                if (TextUtils.isEmpty(PreferencesUtil.getMobile(SetActivity.this))) {
                                    Intent intent = new Intent(SetActivity.this, WebViewActivity.class);
                                    intent.putExtra("uri", Contacts.binding_phone);
                                    intent.putExtra("full", "true");
                                    startActivityForResult(intent, 1);
                                }
                            } else {
                                isShowLogin();
                            }
                        }
                    }
                });
                break;
            case R.id.rl_real_name_auth:
                NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                    @Override
                    public void Callback(Boolean isOk) {
                        if (isOk) {
                            // This default handler covers only the logged-out case; a logged-in
                            // tap does nothing until UpdataPerson installs the real-name listener.
                            if (TextUtils.isEmpty(PreferencesUtil.getToken(SetActivity.this))) {
                                isShowLogin();
                            }
                        }
                    }
                });
                break;
            case R.id.rl_user_privacy_protocol:
                NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                    @Override
                    public void Callback(Boolean isOk) {
                        if (isOk) {
                            UIHelper.showLoadWebViewActivity(SetActivity.this,Contacts.user_privacy_protocol,"用户隐私协议");
                        }
                    }
                });
                break;
            case R.id.rl_user_usage_protocol:
                NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                    @Override
                    public void Callback(Boolean isOk) {
                        if (isOk) {
                            UIHelper.showLoadWebViewActivity(SetActivity.this,Contacts.user_use_protocol,"用户使用协议");
                        }
                    }
                });
                break;
            // Not wrapped in RepeatClickBan; mode 1 either starts the update flow or says the app
            // is up to date.
            case R.id.rl_vername:
                initVersionUpdate(1);
                break;
            case R.id.tv_login_out:
                NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                    @Override
                    public void Callback(Boolean isOk) {
                        if (isOk) {
                            // Logout is requested only after the user confirms; Cancel does
                            // nothing.
                            DialogHelper.showContextConnerDialog(SetActivity.this, "古雨汇提示", "你确定要退出登录吗？", "取消", "确定", true, new DialogCallBack() {
                                @Override
                                public void Confirm() {
                                    LoginOut();
                                }

                                @Override
                                public void Cancel() {
                                }
                            });
                        }
                    }
                });
                break;
        }
    }

    private void isShowLogin(){
        DialogEditNotice.showNoLoginDialog(this);
    }

    /**
     * Posts device=Android with the stored token as a Bearer Authorization header, and all local
     * cleanup happens only inside onSuccess.
     */
    private void LoginOut(){
        Map<String, String> map = new HashMap<>();
        map.put("device", "Android");

        OkgoRequest.OkgoPostWayHeaders(this, Contacts.auth_logout, "Authorization", "Bearer " + PreferencesUtil.getToken(this), map, new OkgoCallback() {
            @Override
            public void onSuccess(String response, String message) {
                // Event 15 carries the stored role, which is read here before clearLocalData runs
                // further down.
                EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(15, PreferencesUtil.getRole(SetActivity.this)));
                /**
                 * 清除云信未读
                 */
                ReminderManager.getInstance().updateSessionUnreadNum(0);
                // The unread reminder is reset to 0 and the NIM session is logged out before local
                // data is cleared and the screen closes.
                NIMClient.getService(AuthService.class).logout();
                ClearUtil.clearLocalData(SetActivity.this);
                ToastUtils.showShortToast(SetActivity.this, message);
                new RecentContactsFragment().onDestroy();
                // Closes the settings screen after logout; the manager stack entry pushed in
                // getLayoutId is not touched here.
                finish();
            }
        }, 2);
    }

    /**
     * Compares the installed version name with the newest version stored in shared preferences;
     * mode 0 is the silent check from initData and mode 1 is the tap on the version row.
     */
    private void initVersionUpdate(int mode) {
        String newVersion = SharedPreUtil.getString(this, "gyhclent_new_version");
        // A true result shows tv_vername as a new-version marker, and with mode 1 also starts the
        // update flow.
        if (UpdateAppUtil.getInstance().getVersionCompare(DeviceUtils.getVerName(this), newVersion)) {
            tv_vername.setVisibility(View.VISIBLE);
            if (mode == 1) {
                UpdateAppUtil.getInstance().isUpdate(SetActivity.this, true);
            }
        } else {
            tv_vername.setVisibility(View.GONE);
            if (mode == 1) {
                ToastUtils.showShortToast(this, "当前已是最新版本");
            }
        }
    }

    private void CleanupCache() {
        // Clearing runs only on Confirm, and the label is then set to a fixed "0.00KB" instead of
        // being measured again.
        DialogHelper.showContextConnerDialog(this, "古雨汇提示", "你确定要清理内存么？", "取消", "确定", true, new DialogCallBack() {
            @Override
            public void Confirm() {

                DataCleanManager.clearAllCache(SetActivity.this);
                tv_clean_cache.setText("0.00KB");
            }

            @Override
            public void Cancel() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the phone-binding and the real-name pages use request code 1, and resultCode is
        // ignored, so user info reloads however the page was left.
        if (requestCode == 1) {
            UpdataPerson(1);
        }
    }

    /**
     * Type 0 is the load from initData, and type 1 is the reload after a web page returns; both
     * fetch user info only when a token is stored.
     */
    private void UpdataPerson(int type) {
        if (!TextUtils.isEmpty(PreferencesUtil.getToken(SetActivity.this))) {
            // The logout button is shown only while a token exists; the else branch at the end
            // hides it.
            tv_login_out.setVisibility(View.VISIBLE);
            OkgoRequest.OkgoGetWay(SetActivity.this, Contacts.user_info, new HashMap<String, String>(), new OkgoCallback() {
                @Override
                public void onSuccess(String response, String message) {

                    // Every label update and both preference writes below read from this single
                    // parsed response.
                    UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);

                    if (type == 1) {
                        // Type 1, after returning from a web page, stores the new mobile and the
                        // role. commit() writes synchronously, so the write has finished before
                        // the labels below are filled.
                        SharedPreferences.Editor edit = getSharedPreferences("preferences", MODE_PRIVATE).edit();
                        edit.putString("mobile", userInfoBean.getData().getMobile());
                        edit.putString("role", userInfoBean.getData().getRole());
                        // commit() blocks until both values are written, so the real-name tap,
                        // which reads the stored mobile, sees the new number.
                        edit.commit();
                    } else {
                        // Type 0 stores the server's mobile too, so the phone and real-name taps
                        // see the bound state that the label shows.
                        getSharedPreferences("preferences", MODE_PRIVATE).edit().putString("mobile", userInfoBean.getData().getMobile()).commit();
                    }

                    // The bound state and the number shown both come from the server response.
                    if (TextUtils.isEmpty(userInfoBean.getData().getMobile())) {
                        tv_phone_number.setText("未绑定");
                        iv_phone_number.setVisibility(View.VISIBLE);
                    } else {
                        tv_phone_number.setText(userInfoBean.getData().getMobile());
                        iv_phone_number.setVisibility(View.GONE);
                    }

                    // Only is_real equal to "1" counts as verified; "0", any other value and an
                    // empty or missing value all show "未认证" with the arrow.
                    if (!TextUtils.isEmpty(userInfoBean.getData().getIs_real())) {
                        if (userInfoBean.getData().getIs_real().equals("1")) {
                            //已实名
                            tv_role.setText("已认证");
                            iv_more_role.setVisibility(View.GONE);
                        } else {
                            //未实名
                            tv_role.setText("未认证");
                            iv_more_role.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //未实名
                        tv_role.setText("未认证");
                        iv_more_role.setVisibility(View.VISIBLE);
                    }

                    // Replaces the default routing from initView and captures this response's
                    // userInfoBean, so the row acts on the status from the latest successful load.
                    rl_real_name_auth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(userInfoBean.getData().getIs_real())) {
                                // Only "0" opens anything; a verified "1", any other value or an
                                // empty value makes the tap do nothing.
                                if (userInfoBean.getData().getIs_real().equals("0")) {
                                    NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                                        @Override
                                        public void Callback(Boolean isOk) {
                                            if (isOk) {
                                                // The stored mobile written above gates the
                                                // real-name page, so a user without a bound phone
                                                // gets a toast asking to bind one first.
                                                if (!TextUtils.isEmpty(PreferencesUtil.getMobile(SetActivity.this))) {
                                                    Intent intent = new Intent(SetActivity.this, WebViewActivity.class);
                                                    intent.putExtra("uri", Contacts.real_name_auth);
                                                    intent.putExtra("full", "true");
                                                    // Request code 1 brings the screen back through
                                                    // onActivityResult, which reloads user info with
                                                    // type 1 and refreshes this status.
                                                    startActivityForResult(intent, 1);
                                                } else {
                                                    ToastUtils.showShortToast(SetActivity.this, "请先绑定手机号，再进行实名认证");
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            }, 0);
        } else {
            // Without a token no request is sent, so the phone and real-name labels keep their
            // layout text.
            tv_login_out.setVisibility(View.GONE);
        }
    }

}
