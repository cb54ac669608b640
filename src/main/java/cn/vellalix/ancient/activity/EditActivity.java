/*
 * Edits one profile field per launch. The launching intent supplies a field label, page title,
 * hint and current value, and the label chooses which input is shown and how it is pre-filled.
 * Tapping the button validates the text and posts only that field to the profile-edit endpoint. On
 * success it returns the new value under result code 4, using a field-specific bundle key. The
 * label is read once in initView, and every later branch compares against it.
 */
package cn.vellalix.ancient.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;

import com.lljjcoder.style.citylist.Toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class EditActivity extends BaseUtilsActivity implements View.OnClickListener {
    private TextView tv_content_title, tv_button;
    private LinearLayout ll_content_title;
    private EditText et_content, et_personality;
    /**
     * Field label taken from the intent; compared against the signature, height, weight and
     * nickname labels to pick the input, validation, request parameter and result key.
     */
    private String content_title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void initView() {
        tv_content_title = findViewById(R.id.tv_content_title);
        tv_button = findViewById(R.id.tv_button);
        tv_button.setOnClickListener(this);
        et_content = findViewById(R.id.et_content);
        ll_content_title = findViewById(R.id.ll_content_title);
        et_personality = findViewById(R.id.et_personality);
        content_title = getIntent().getStringExtra("content_title");
        setTitle(getIntent().getStringExtra("activity_title"));
        tv_content_title.setText(content_title);
        et_content.setHint(getIntent().getStringExtra("content_hint"));
        // The signature label hides the title row and uses et_personality; every other branch
        // works on et_content.
        if (content_title.equals("签名")){
            ll_content_title.setVisibility(View.GONE);
            et_personality.setVisibility(View.VISIBLE);
            et_personality.setText(getIntent().getStringExtra("content"));
        }else if (content_title.equals("身高")){
            // Letters are stripped from the stored value so the numeric check in onClick can pass,
            // e.g. "170cm" shows as "170".
            et_content.setText(StringFilter(getIntent().getStringExtra("content")));
            et_content.setInputType(InputType.TYPE_CLASS_PHONE);// Phone才能打’-‘
        } else if (content_title.equals("体重")){
            et_content.setInputType(InputType.TYPE_CLASS_PHONE);// Phone才能打’-‘
            et_content.setText(StringFilter(getIntent().getStringExtra("content")));
        }else if (content_title.equals("昵称")){
            et_content.setText(getIntent().getStringExtra("content"));
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_button:
                // Validation mirrors initView. Signature checks et_personality, height and weight
                // must be non-empty digits, and any other label only needs non-empty text.
                if (content_title.equals("签名")){
                    if (TextUtils.isEmpty(et_personality.getText().toString())) {
                        ToastUtils.showShortToast(EditActivity.this, "请输入你的" + content_title + "，不能为空的哦");
                    } else {
                        //提交网络操作，再返回
                        finishDataActivity();
                    }
                }else if (content_title.equals("身高") || content_title.equals("体重")){
                    if (TextUtils.isEmpty(et_content.getText().toString())) {
                        ToastUtils.showShortToast(EditActivity.this, "请输入你的" + content_title + "，不能为空的哦");
                    } else {
                        // With matches() the whole text must be digits, and empty text was already
                        // rejected. So "170" passes, while "-5" or "70.5" fail even though the
                        // phone keyboard lets '-' be typed.
                        Pattern pattern = Pattern.compile("[0-9]*"); // 判断是否为整数
                        Matcher isNum = pattern.matcher(et_content.getText().toString());// matcher是全匹配
                        if (!isNum.matches()) {
                            ToastUtils.showShortToast(EditActivity.this, "输入的必须是整数哦");
                        } else {
                            finishDataActivity();
                        }
                    }
                }else{
                    if (TextUtils.isEmpty(et_content.getText().toString())) {
                        ToastUtils.showShortToast(EditActivity.this, "请输入你的" + content_title + "，不能为空的哦");
                    } else {
                        //提交网络操作，再返回
                        finishDataActivity();
                    }
                }


                break;
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller receives the default canceled result.
        super.onBackPressed();
        finish();
    }

    /**
     * Builds a one-entry parameter map for the current label; for any other label the map stays
     * empty and the request is still sent.
     */
    private  void finishDataActivity(){
        Map<String, String> params = new HashMap<>();
        // Final so the success callback can fill it after the request returns.
        final Bundle bundle = new Bundle();
        if (content_title.equals("昵称")){
            params.put("nick_name",et_content.getText().toString());
        }else if (content_title.equals("身高")){
            params.put("height",et_content.getText().toString());
        } else if (content_title.equals("体重")){
            params.put("weight",et_content.getText().toString());
        }else if(content_title.equals("签名")){
            params.put("personality",et_personality.getText().toString());
        }
        // Only success is handled here, so the screen stays open and unchanged unless the server
        // accepts the edit.
        OkgoRequest.OkgoPostWay(EditActivity.this, Contacts.profile_edit, params, new OkgoCallback() {
            @Override
            public void onSuccess(String s, String msg) {
                if (content_title.equals("昵称")){
                    // Only the nickname is also cached locally; commit writes it synchronously
                    // before the activity finishes.
                    SharedPreferences sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("nick_name",et_content.getText().toString());
                    editor.commit();
                    bundle.putString("key_nick_name", et_content.getText().toString());
                }else if (content_title.equals("身高")){
                    bundle.putString("key_height", et_content.getText().toString());
                } else if (content_title.equals("体重")){
                    bundle.putString("key_weight", et_content.getText().toString());
                }else if(content_title.equals("签名")){
                    bundle.putString("key_personality", et_personality.getText().toString());
                }
                // The bundle is merged into the launch intent, so the caller gets the original
                // extras back alongside the one key_* value.
                setResult(4, getIntent().putExtras(bundle));
                EditActivity.this.finish();
            }
        }, 2);

    }
    /**
     * Removes ASCII letters, then trims the surrounding spaces, e.g. " 65 kg" becomes " 65 " and
     * then "65"; digits, symbols and non-ASCII characters are kept.
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        String regEx = "[a-zA-Z]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
