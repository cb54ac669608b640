/*
 * Collects a shipping address (recipient name, mobile number, region codes, street detail and a
 * default flag) and posts it to the address-save endpoint. The same screen serves adding and
 * editing: a non-empty "editor" intent extra puts it in edit mode. In edit mode initView fills
 * every field from intent extras and keeps addr_id, which the save request and the delete dialog
 * reuse. Region names and codes come back from SelectAddressActivity through onActivityResult
 * under request code 1. The TextChange watcher regroups the phone digits as 3-4-4 while the user
 * types, and a successful save sends an event with code 11 on the event bus and closes the screen.
 */
package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.widget.DialogEditNotice;

import com.kyleduo.switchbutton.SwitchButton;
import com.lljjcoder.style.citylist.Toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class EditorAddressActivity extends BaseUtilsActivity implements View.OnClickListener {
    private RelativeLayout rl_area; //点击选择收货地址
    private EditText et_phonenumber;//收件人手机号
    private EditText et_name;//收件人姓名
    private EditText et_address_details;
    private SwitchButton switch_button_show; //设为默认地址 （是默认是否展示）
    private TextView tv_save; //保存
    private TextView tv_address;//选择地区信息返回的地址

    /**
     * The three region codes stay null until edit-mode extras or a picker result set them, and
     * save refuses to proceed while any of them is empty.
     */
    private String provinceCode; //省 code
    private String cityCode; //地级市
    private String areaCode;//县


    /**
     * Holds "1" or "0" in step with the switch; the save request reads the switch itself.
     */
    private String is_show;//是否设为默认地址
    /**
     * Assigned only in edit mode; it is sent with the save request and handed to the delete
     * dialog.
     */
    private String addr_id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editor_address;
    }

    @Override
    protected void initView() {
        // One watcher instance, attached only to the phone field, because it reads and rewrites
        // et_phonenumber directly.
        TextChange textChange = new TextChange();
        rl_area = findViewById(R.id.rl_area);  //点击选择收货地址
        rl_area.setOnClickListener(this);
        et_phonenumber = findViewById(R.id.et_phonenumber); //收件人手机号
        et_phonenumber.addTextChangedListener(textChange);
        tv_address = findViewById(R.id.tv_address);  //地区信息
        tv_save = findViewById(R.id.tv_save); //保存
        tv_save.setOnClickListener(this);
        et_name = findViewById(R.id.et_name); //收件人姓名
        et_address_details = findViewById(R.id.et_address_details); //详细地址

        switch_button_show = findViewById(R.id.switch_button_show); //是否展示
        switch_button_show.setOnClickListener(this);

        tv_right_button.setOnClickListener(this);
        // Any non-empty "editor" extra selects edit mode; the same test is repeated at save time
        // to add addr_id and on success to choose the toast text.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("editor"))) {
            setRightButton("删除", R.color.color_999999);
            setTitle("修改收货地址"); //编辑地址
            addr_id = getIntent().getStringExtra("addr_id");
            et_name.setText(getIntent().getStringExtra("addr_name")); //收件人姓名
            // Spaces are stripped and the digits regrouped 3-4-rest, e.g. "13800138000" becomes
            // "138 0013 8000"; substring(3, 7) needs at least seven characters. This setText
            // reports a count equal to the whole new length, so the watcher's count 0-or-1 guard
            // leaves it alone.
            String phone = getIntent().getStringExtra("addr_mobile").replace(" ", "");
            et_phonenumber.setText(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, phone.length())); //收件人手机号
            tv_address.setText(getIntent().getStringExtra("province") + "  " + getIntent().getStringExtra("city") + "  " + getIntent().getStringExtra("county")); //地区信息
            provinceCode = getIntent().getStringExtra("provinceCode"); //省code
            cityCode = getIntent().getStringExtra("cityCode");         // 地级市code
            areaCode = getIntent().getStringExtra("countyCode");       //区级市code
            et_address_details.setText(getIntent().getStringExtra("address")); //详细地址

            // Only the exact string "1" checks the switch; every other value is normalised to "0".
            is_show = getIntent().getStringExtra("is_default");//是否设为默认
            if (is_show.equals("1")) {
                switch_button_show.setChecked(true);
                is_show = "1";
            } else {
                switch_button_show.setChecked(false);
                is_show = "0";
            }

        } else {
            is_show = "1"; //默认是展示
            setTitle("添加收货地址"); //添加地址
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_area: //点击查看省市区信息
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(new Intent(this, SelectAddressActivity.class), 1); // 返回 省市区信息code
                break;
            case R.id.switch_button_show: //点击是否显示

                if (switch_button_show.isChecked()) {
                    is_show = "1";
                } else {
                    is_show = "0";
                }

                break;
            case R.id.tv_save: // 点击保存

                // The checks run in order and the first failure shows its toast and stops the
                // save. The phone check counts digits after removing spaces, so "138 0013 8000"
                // (13 characters, 11 digits) passes.
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入收货人姓名");
                } else if (et_phonenumber.getText().toString().replaceAll(" ", "").length() != 11) {
                    ToastUtils.showShortToast(this, "请输入正确格式手机号");
                } else if (TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(areaCode)) {
                    ToastUtils.showShortToast(this, "请选择地区信息（省市区）");
                } else if (TextUtils.isEmpty(et_address_details.getText().toString())) {
                    ToastUtils.showShortToast(this, "请输入详细地址");
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("addr_name", et_name.getText().toString());  //收件人姓名
                    // The mobile number is sent without the display spaces the watcher inserts.
                    map.put("addr_mobile", et_phonenumber.getText().toString().replaceAll(" ", "")); //联系方式
                    map.put("province", provinceCode); //省级code
                    map.put("city", cityCode); // 地级市code
                    map.put("county", areaCode); //区级code
                    map.put("address", et_address_details.getText().toString()); //详细地址
                    map.put("is_default", switch_button_show.isChecked() ? "1" : "0"); //是否设为默认
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("editor"))) {
                        map.put("addr_id", addr_id); //地址id
                    }

                    OkgoRequest.OkgoPostWay(this, Contacts.addr_save, map, new OkgoCallback() {
                        @Override
                        public void onSuccess(String result, String msg) {
                            // The success toast wording follows the same "editor" check.
                            // Afterwards an event carrying 11 goes out on the event bus before the
                            // screen finishes.
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("editor"))) {
                                ToastUtils.showShortToast(EditorAddressActivity.this, "修改成功！");
                            } else {
                                ToastUtils.showShortToast(EditorAddressActivity.this, "添加成功！");
                            }
                            EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(11));
                            finish();
                        }
                    }, 2);
                }

                break;
            case R.id.tv_right_button: //点击删除

                DialogEditNotice.showDelectAddressDialog(this, addr_id);
                break;
        }
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // resultCode is not checked; a null data intent leaves the earlier region text and codes
        // as they were.
        if (requestCode == 1) {
            if (data != null) {
                tv_address.setText(data.getStringExtra("provinceName") + "  " + data.getStringExtra("cityName") + "  " + data.getStringExtra("areaName"));
                tv_address.setTextColor(getResources().getColor(R.color.color_002F6F));
                provinceCode = data.getStringExtra("provinceCode");
                cityCode = data.getStringExtra("cityCode");
                areaCode = data.getStringExtra("areaCode");
            }
        }
    }


    /**
     * Regroups the phone field into 3-4-4 digit groups after each single-character edit.
     */
    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts only on single-character inserts (count 1) or deletions (count 0). Its own
            // setText calls replace the whole text and report a larger count, which keeps the
            // watcher from re-formatting endlessly.
            if (count == 1 || count == 0) {
                String digits = et_phonenumber.getText().toString().replace(" ", "");
                // With three or fewer digits, a 4-character field is "123 ": deleting the 4th
                // digit of "123 4" leaves that trailing space, and the field is reset to the bare
                // digits.
                if (digits.length() <= 3) {
                    if (s.toString().length() == 4) {
                        et_phonenumber.setText(digits);
                    }
                } else if (digits.length() > 3 && digits.length() < 8) {
                    // Four to seven digits get one space, e.g. "1234" becomes "123 4".
                    et_phonenumber.setText(digits.substring(0, 3) + " " + digits.substring(3, digits.length()));
                } else if (digits.length() > 7) {
                    // Eight or more digits get two spaces, e.g. "13800138" becomes "138 0013 8".
                    et_phonenumber.setText(digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7, digits.length()));
                }
                // setText puts the cursor back at the start, so it is moved to the end after every
                // handled edit.
                et_phonenumber.setSelection(et_phonenumber.getText().toString().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
