/*
 * Confirms a login requested by scanning a code. The screen shows the city_name extra when it is
 * present. The login button posts the sign extra to scan_code, then closes with the server's
 * message once the request succeeds. The back button, cancel and the back key only close the
 * screen. Every close goes through the overridden finish, which applies the exit animation.
 */
package cn.vellalix.ancient.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;

import com.lljjcoder.style.citylist.Toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class CodeLoginFinishActivity extends BaseUtilsActivity implements View.OnClickListener {
    private TextView tv_login;
    private TextView tv_cancel_login;
    private TextView tv_city_name;
    private RelativeLayout rl_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code_login_finish;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_login = findViewById(R.id.tv_login);
        tv_cancel_login = findViewById(R.id.tv_cancel_login);
        tv_login.setOnClickListener(this);
        tv_cancel_login.setOnClickListener(this);
        tv_city_name = findViewById(R.id.tv_city_name);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        // The label changes only when a city is supplied; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("city_name"))){
            tv_city_name.setText("登录地：" + getIntent().getStringExtra("city_name"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_login:
                Map<String,String> map = new HashMap<>();
                // The sign extra is sent as it is, or as null when the intent lacks it.
                map.put("sign",getIntent().getStringExtra("sign"));
                OkgoRequest.OkgoPostWay(CodeLoginFinishActivity.this, Contacts.scan_code, map, new OkgoCallback() {
                    @Override
                    public void onSuccess(String jsonStr, String msg) {
                        ToastUtils.showShortToast(CodeLoginFinishActivity.this,msg);
                        // Closing runs only on success, so after a failure the user stays here and
                        // can try again.
                        finish();
                    }
                },0);
                break;

            case R.id.tv_cancel_login:
                finish();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so every close path, including the back key, cancel and success,
        // uses this slide-out animation.
        overridePendingTransition(R.anim.activity_bottom_silent, R.anim.activity_bottom_out);
    }
}
