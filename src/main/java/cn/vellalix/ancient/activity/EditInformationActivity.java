/*
 * Shows the signed-in user's profile and lets each field be changed from this screen. On start,
 * initView fetches upload credentials from Contacts.oss_auth into fields, and initData calls
 * RequestData with an empty key, which loads the profile, fills the labels and caches thumb, vip
 * and nick_name in the "preferences" store. Gender, birthday and address changes go back through
 * RequestData with one key, and every response redraws the whole screen. An avatar is picked from
 * the gallery or camera, cropped into fileCropUri, uploaded by showImages using the stored
 * credentials, and its key is then saved through RequestData.
 */
package cn.vellalix.ancient.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.EditInformationBean;
import cn.vellalix.ancient.bean.OssAuthBean;
import cn.vellalix.ancient.popupwindow.PopupwindowHelper;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.CircleTransform;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.NoMultiClickUtil;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.PhotoUtils;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.util.utils;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.gson.Gson;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description  编辑信息页面
 */
public class EditInformationActivity extends BaseUtilsActivity implements View.OnClickListener {

    /**
     * Filled from the profile response in RequestData, and for nickname, height, weight and
     * signature also from EditActivity results.
     */
    private TextView tv_nick_name, tv_no, tv_gender, tv_address, tv_height,
            tv_weight, tv_birthday, tv_personality, tv_vip;

    /**
     * Clickable rows; each is registered with this activity as listener and told apart by view id
     * in onClick.
     */
    private RelativeLayout rl_nick_name, rl_height, rl_gender, rl_weight, rl_vip,
            rl_personality, rl_area, rl_birthday, rl_thumb_img;
    private ImageView iv_thumb_img;

    /**
     * Upload form values from the oss_auth response; showImages reads them, so they are null until
     * that response has arrived.
     */
    private String policy, OSSAccessKeyId, signature, dir;
    private TimePickerView pvCustomLunar;//选择日期控件
    /**
     * Camera output file; imageUri is built from it when the camera option is chosen and reused
     * when the capture returns.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * Crop destination; the CODE_RESULT_REQUEST branch reads the cropped bitmap back from here and
     * uploads this file.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    private Uri imageUri;
    private Uri cropImageUri;
    private String image_path;
    /**
     * Image request codes sit apart from the codes 1 to 5 used for the edit and address screens,
     * so onActivityResult can route on requestCode alone.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;//拍照
    private static final int CODE_RESULT_REQUEST = 0xa2;//启动裁剪
    /**
     * Avatar menu labels; the popup's index 0 opens the gallery and index 1 the camera, matching
     * the switch in onClick.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_information;
    }

    @Override
    protected void initView() {
        setTitle("个人信息");
        tv_nick_name = findViewById(R.id.tv_nick_name);
        tv_no = findViewById(R.id.tv_no);
        tv_gender = findViewById(R.id.tv_gender);
        tv_address = findViewById(R.id.tv_address);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_height = findViewById(R.id.tv_height);
        tv_weight = findViewById(R.id.tv_weight);
        tv_personality = findViewById(R.id.tv_personality);
        iv_thumb_img = findViewById(R.id.iv_thumb_img);
        tv_vip = findViewById(R.id.tv_vip);


        rl_vip = findViewById(R.id.rl_vip);
        rl_vip.setOnClickListener(this);
        rl_gender = findViewById(R.id.rl_gender);
        rl_gender.setOnClickListener(this);
        rl_nick_name = findViewById(R.id.rl_nick_name);
        rl_nick_name.setOnClickListener(this);
        rl_height = findViewById(R.id.rl_height);
        rl_height.setOnClickListener(this);
        rl_weight = findViewById(R.id.rl_weight);
        rl_weight.setOnClickListener(this);
        rl_personality = findViewById(R.id.rl_personality);
        rl_personality.setOnClickListener(this);
        rl_area = findViewById(R.id.rl_area);
        rl_area.setOnClickListener(this);
        rl_birthday = findViewById(R.id.rl_birthday);
        rl_birthday.setOnClickListener(this);
        rl_thumb_img = findViewById(R.id.rl_thumb_img);
        rl_thumb_img.setOnClickListener(this);
        list.add("相册");
        list.add("拍照");

        initLunarPicker();
        // Fetched once per screen creation; the callback only stores the credentials, which are
        // needed later when a cropped avatar is uploaded.
        OkgoRequest.OkgoPostWay(this, Contacts.oss_auth, new HashMap<>(), new OkgoCallback() {
            @Override
            public void onSuccess(String str, String msg) {
                OssAuthBean bean = new Gson().fromJson(str, OssAuthBean.class);
                policy = bean.getData().getPolicy();
                OSSAccessKeyId = bean.getData().getAccessid();
                signature = bean.getData().getSignature();
                dir = bean.getData().getDir();
            }
        }, 0);
    }

    @Override
    protected void initData() {
        // An empty key matches no branch, so an empty map is posted and the response just loads
        // the current profile.
        RequestData("", "");
    }


    /**
     * Sends at most one kind of change per call, adds its fields to the map and posts it to
     * profile_edit. The key must be non-null because equals is called on it. For "address" the
     * value is ignored and the three region codes stored by onActivityResult are sent instead.
     */
    private void RequestData(String key, String value) {
        Map<String, String> map = new HashMap<>();
        if (key.equals("gender")) {
            map.put("gender", value);
        }
        if (key.equals("address")) {
            map.put("province", provinceCode);
            map.put("city", cityCode);
            map.put("county", areaCode);
        }
        if (key.equals("birthday")) {
            map.put("birthday", value);
        }
        if (key.equals("thumb_img")) {
            map.put("thumb_img", value);
        }
        OkgoRequest.OkgoPostWay(this, Contacts.profile_edit, map, new OkgoCallback() {
            @Override
            public void onSuccess(String str, String msg) {
                // Cache entries are collected here and written together by commit at the end of
                // the callback.
                SharedPreferences.Editor editor = getSharedPreferences("preferences",
                        MODE_PRIVATE).edit();
                EditInformationBean editBean = new Gson().fromJson(str, EditInformationBean.class);
                tv_nick_name.setText(editBean.getData().getNick_name());
                tv_no.setText(editBean.getData().getNo());
                // 1 shows the male label, 2 the female label, and any other value, such as 0,
                // shows "not set".
                int gender = editBean.getData().getGender();
                if (gender == 1) {
                    tv_gender.setText("男");
                } else if (gender == 2) {
                    tv_gender.setText("女");
                } else {
                    tv_gender.setText("未设置");
                }
                tv_address.setText(editBean.getData().getAddress());
                tv_birthday.setText(editBean.getData().getBirthday());
                // Units are appended for display, so the text passed to EditActivity later carries
                // them, e.g. "170cm".
                tv_height.setText(editBean.getData().getHeight() + "cm");
                tv_weight.setText(editBean.getData().getWeight() + "Kg");
                tv_personality.setText(editBean.getData().getPersonality());
                // The avatar is loaded and cached only when a URL is present; otherwise the view
                // and the cached "thumb" keep their previous values.
                if (!TextUtils.isEmpty(editBean.getData().getThumb_img())) {
                    Picasso.get().load(editBean.getData().getThumb_img())
                            .placeholder(R.mipmap.ic_default_avatar)
                            .error(R.mipmap.ic_default_avatar).transform(new CircleTransform()).
                            into(iv_thumb_img);
                    editor.putString("thumb", editBean.getData().getThumb_img());
                }
                tv_vip.setText("Lv." + editBean.getData().getVip());
                editor.putString("vip", editBean.getData().getVip());
                editor.putString("nick_name", editBean.getData().getNick_name());
                editor.commit();
            }

            @Override
            public void onFaild(String faild) {
                super.onFaild(faild);
                // base_view and empty_intent come from the base activity; a failed load hides the
                // form and shows the empty-state view.
                base_view.setVisibility(View.GONE);
                empty_intent.setVisibility(View.VISIBLE);
            }
        }, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_area:
                // Request code 5 is handled in onActivityResult as an address result carrying
                // names and codes.
                startActivityForResult(new Intent(this, SelectAddressActivity.class), 5);
                break;
            case R.id.rl_birthday:
                // The picker was built by initLunarPicker during initView; choosing a date
                // triggers a birthday update.
                pvCustomLunar.show();
                break;
            case R.id.rl_gender:
                DialogHelper.showSelectGenderDialog(this, new DialogHelper.GenderDialogCallback() {
                    @Override
                    public void getGenderDialogCallbac(String gender) {
                        // The string returned by the dialog is posted unchanged as the gender
                        // value.
                        RequestData("gender", gender);
                    }
                });
                break;
            case R.id.rl_height:
                // Request codes 1 to 4 tell onActivityResult which label to update: 1 nickname, 2
                // height, 3 weight, 4 signature.
                sendEditActivity("设置身高", tv_height.getText().toString(), "身高", "单位：cm", 2);
                break;
            case R.id.rl_nick_name:
                sendEditActivity("设置昵称", tv_nick_name.getText().toString(), "昵称", "仅支持中英文、数字", 1);
                break;
            case R.id.rl_personality:
                sendEditActivity("设置个性签名", tv_personality.getText().toString(), "签名", "60字符以内", 4);
                break;
            case R.id.rl_thumb_img:
                PopupwindowHelper.showBottomPop(EditInformationActivity.this, list, new PopupwindowHelper.OnMenuItemClickListener() {
                    @Override
                    public void onClick(String str, int index) {
                        switch (index) {
                            case 0:
                                // The gallery needs only read access to storage; the picked image
                                // returns under CODE_GALLERY_REQUEST.
                                PermissionsUtil.requestPermission(EditInformationActivity.this, new PermissionListener() {
                                    @Override
                                    public void permissionGranted(@NonNull String[] permissions) {
                                        PhotoUtils.openPic(EditInformationActivity.this, CODE_GALLERY_REQUEST);
                                    }

                                    @Override
                                    public void permissionDenied(@NonNull String[] permissions) {
                                        ToastUtils.showShortToast(EditInformationActivity.this, "请先开启相册权限");
                                    }
                                }, Manifest.permission.READ_EXTERNAL_STORAGE);
                                break;
                            case 1:
                                PermissionsUtil.requestPermission(EditInformationActivity.this, new PermissionListener() {
                                    @Override
                                    public void permissionGranted(@NonNull String[] permissions) {
                                        // The camera writes to fileUri. From Android N on, a file
                                        // Uri cannot be handed to another app, so a FileProvider
                                        // content Uri is used instead.
                                        if (hasSdcard()) {
                                            imageUri = Uri.fromFile(fileUri);
                                            //通过FileProvider创建一个content类型的Uri
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                                imageUri = FileProvider.getUriForFile(EditInformationActivity.this,
                                                        "cn.vellalix.ancient.fileprovider", fileUri);
                                            PhotoUtils.takePicture(EditInformationActivity.this, imageUri, CODE_CAMERA_REQUEST);
                                        } else {
                                            ToastUtils.showShortToast(EditInformationActivity.this, "设备没有SD卡！");
                                        }
                                    }

                                    @Override
                                    public void permissionDenied(@NonNull String[] permissions) {
                                        ToastUtils.showShortToast(EditInformationActivity.this, "请先开启相机权限");

                                    }
                                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                                break;
                        }
                    }
                });
                break;
            case R.id.rl_vip:
                // Repeated taps are throttled; the VIP web page opens only when the callback
                // reports the click as allowed.
                NoMultiClickUtil.RepeatClickBan(new NoMultiClickUtil.CallbackClick() {
                    @Override
                    public void Callback(Boolean isClick) {
                        if (isClick) {
                            UIHelper.showWebViewActivity(EditInformationActivity.this, Contacts.vip_level, "true");
                        }
                    }
                });
                break;
            case R.id.rl_weight:
                sendEditActivity("设置体重", tv_weight.getText().toString(), "体重", "单位：Kg", 3);
                break;
        }
    }

    /**
     * Opens the generic text editor with a title, label, hint and current value; the result comes
     * back under request_code with a field-specific bundle key.
     */
    private void sendEditActivity(String title, String content, String content_title, String content_hint, int request_code) {
        Intent it = new Intent(this, EditActivity.class);
        it.putExtra("activity_title", title);
        it.putExtra("content_title", content_title);
        it.putExtra("content", content);
        it.putExtra("content_hint", content_hint);
        startActivityForResult(it, request_code);
    }


    /**
     * Region codes from SelectAddressActivity, kept so RequestData("address", ...) can send them.
     */
    private String provinceCode, cityCode, areaCode;
    private String address;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Text results do not depend on resultCode; any returned Intent with codes 1 to 4 updates
        // only the matching label from the bundle.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (requestCode == 1) {
                tv_nick_name.setText(bundle.getString("key_nick_name"));
            } else if (requestCode == 2) {
                tv_height.setText(bundle.getString("key_height") + "cm");
            } else if (requestCode == 3) {
                tv_weight.setText(bundle.getString("key_weight") + "Kg");
            } else if (requestCode == 4) {
                tv_personality.setText(bundle.getString("key_personality"));
            } else if (requestCode == 5) {
                // Names are joined by single spaces, e.g. "A B C" for province A, city B and area
                // C.
                address = data.getStringExtra("provinceName") + " " + data.getStringExtra("cityName")
                        + " " + data.getStringExtra("areaName");
                provinceCode = data.getStringExtra("provinceCode");
                cityCode = data.getStringExtra("cityCode");
                areaCode = data.getStringExtra("areaCode");
                // The second argument is not read by the address branch of RequestData.
                RequestData("address", "key_address");
            }
        }


        // Image steps run only on RESULT_OK, so a cancelled pick, capture or crop ends the chain
        // without an upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //图片路径
                case CODE_GALLERY_REQUEST:
                    // The picked content Uri is turned into a file path by PhotoUtils.getPath,
                    // wrapped again with FileProvider on N and later, and cropped square at 480 by
                    // 480 into fileCropUri.
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        Uri uri = null;
                        Uri newUri = data.getData();
                        image_path = PhotoUtils.getPath(EditInformationActivity.this, newUri);
                        uri = Uri.parse(image_path);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            uri = FileProvider.getUriForFile(EditInformationActivity.this,
                                    "cn.vellalix.ancient.fileprovider", new File(uri.getPath()));
                        PhotoUtils.cropImageUri(this, uri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                    } else {
                        ToastUtils.showShortToast(EditInformationActivity.this, "设备没有SD卡！");
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // imageUri still holds the Uri given to the camera in onClick, so the capture
                    // is cropped from that same file.
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                    break;
                case CODE_RESULT_REQUEST:
                    Bitmap bitmap = null;
                    try {
                        // If reading fails the bitmap stays null and nothing is uploaded.
                        bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        showImages(bitmap, cropImageUri);
                    }
                    break;
            }
        }
    }

    private void showImages(Bitmap bitmap, Uri uri) {
        // nextInt(2) returns 0 or 1, so the random name part is 32 or 33 characters long.
        int nameLength = new Random().nextInt(2) + 32;
        File file = uri2File(uri);//从Uri得到File对象
        Map<String, String> map = new HashMap<>();
        String[] suffix = uri.getPath().split("\\.");
        // The object key is dir plus the random name plus the text after the first dot in the
        // path; for ".../crop_photo.jpg", suffix[1] is "jpg".
        final String key_name = dir + Base64Utils.genRandomNum(nameLength) + "." + suffix[1];
        map.put("name", key_name);
        map.put("key", key_name);
        map.put("policy", policy);
        map.put("OSSAccessKeyId", OSSAccessKeyId);
        // The policy form asks the storage endpoint to answer with status 200 on success, which
        // onSuccess checks before saving the key.
        map.put("success_action_status", "200");
        map.put("signature", signature);
        OkGo.post(Contacts.aliyuncs)
                .params(map)
                .params("file", file)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (response.code() == 200) {
                            Log.e("map", key_name);

                            // Only the storage key, not a full URL, is saved as thumb_img; the
                            // profile response then returns the image URL that Picasso loads.
                            RequestData("thumb_img", key_name);

                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtils.showShortToast(EditInformationActivity.this, "头像上传失败");
                    }
                });
    }

    private void initLunarPicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so month 1 is February: the allowed range runs from
        // 1900-02-01 to 2100-02-01, and the picker opens at the current time.
        startDate.set(1900, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2100, 1, 1);

        pvCustomLunar = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // utils.getTime formats the chosen date, and that text is posted as the new
                // birthday.
                RequestData("birthday", utils.getTime(date));
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {

                    @Override
                    public void customLayout(final View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        final CheckBox cb_lunar = v.findViewById(R.id.cb_lunar);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData makes the picker call onTimeSelect with the current
                                // wheels, which triggers the update before the picker closes.
                                pvCustomLunar.returnData();
                                pvCustomLunar.dismiss();
                            }
                        });
                        cb_lunar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Switches between solar and lunar modes by flipping the picker's
                                // current state rather than reading isChecked.
                                pvCustomLunar.setLunarCalendar(!pvCustomLunar.isLunarCalendar());
                                // When checked, the year column gets weight 0.8 and the others 1;
                                // when unchecked, the year gets 1 and the others 1.1.
                                setTimePickerChildWeight(v, isChecked ? 0.8f : 1f, !isChecked ? 1.1f : 1f);
                            }
                        });
                    }

                    // Treats the first child of the timepicker layout as the year column and gives
                    // every later column the right-hand weight.
                    private void setTimePickerChildWeight(View v, float left, float right) {
                        final ViewGroup timepicker = v.findViewById(R.id.timepicker);
                        final View year = timepicker.getChildAt(0);
                        final LinearLayout.LayoutParams yearParams = (LinearLayout.LayoutParams) year.getLayoutParams();
                        yearParams.weight = left;
                        year.setLayoutParams(yearParams);
                        for (int i = 1; i < timepicker.getChildCount(); i++) {
                            View child = timepicker.getChildAt(i);
                            LinearLayout.LayoutParams b = (LinearLayout.LayoutParams) child.getLayoutParams();
                            b.weight = right;
                            child.setLayoutParams(b);
                        }
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(Color.RED)
                .build();


    }

    /**
     * True only when external storage reports MEDIA_MOUNTED; both photo files live on external
     * storage.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * uri转file
     */
    private File uri2File(Uri uri) {
        String img_path;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Looks up the MediaStore DATA column for the Uri; if the query returns no cursor, the
        // Uri's own path is used as the file path.
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        if (actualimagecursor == null) {
            img_path = uri.getPath();
        } else {
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            img_path = actualimagecursor.getString(actual_image_column_index);
        }
        return new File(img_path);
    }
}
