package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.lljjcoder.style.citylist.Toast.ToastUtils;

/**
 * Opens the installed app whose package is extra "appId", or says it is not installed; it closes
 * itself either way and has no layout.
 */
public class GoToThreeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra("appId");
        Intent launch = TextUtils.isEmpty(appId) ? null : getPackageManager().getLaunchIntentForPackage(appId);
        if (launch != null) {
            startActivity(launch);
        } else {
            ToastUtils.showShortToast(this, "未安装该应用");
        }
        finish();
    }
}
