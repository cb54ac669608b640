/*
 * Lets the user pick images or one video, uploads each pick to object storage with a signed form
 * POST, and then publishes a post that lists the uploaded keys. The numeric intent extra
 * "select_type" chooses image or video mode, which sets the title, the selection limit and the
 * post type. initView requests the upload policy, key id, signature and folder, and every upload
 * in onActivityResult sends those fields, so uploads rely on that response having arrived. Two key
 * lists track the grid: thumbToken holds one key per picked item in grid order, and keyList holds
 * the keys whose upload succeeded. Every add, close and move re-sorts keyList by thumbToken order.
 * onClick publishes keyList as the post's files.
 */
package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.CategorySelectBean;
import cn.vellalix.ancient.bean.OssAuthBean;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.widget.RecyclerTouch.ItemTouchHelperCallback;
import cn.vellalix.ancient.widget.pictureselector.GridImageAdapter;
import cn.vellalix.ancient.widget.pictureselector.PictureSelectorHelper;

import com.google.gson.Gson;
import com.kongzue.dialog.v2.DialogSettings;
import com.kongzue.dialog.v2.WaitDialog;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the publish button and for the adapter's close and move events, so
 * grid edits reach onItemClose and onMove here.
 */
public class ReleaseDynamicsActivity extends BaseUtilsActivity implements View.OnClickListener, GridImageAdapter.OnItemCloseListener, GridImageAdapter.OnItemMoveListener {

    private EditText et_note;
    private RecyclerView mRecyclerViewGoods;
    private List<LocalMedia> selectList = new ArrayList<>();
    private GridImageAdapter goodsAdapter;
    /**
     * Stays 6 in image mode and drops to 1 in video mode; the adapter and the picker's remaining
     * count both read it.
     */
    private int maxSelectNum = 6;
    /**
     * Keys are added here before each upload starts, so a failed upload still keeps its slot and
     * the indices stay aligned with the grid.
     */
    private List<String> thumbToken = new ArrayList<>();
    private LinearLayout ll_video_hint;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_release_dynamics;
    }

    @Override
    protected void initView() {
        DialogSettings.style = DialogSettings.STYLE_IOS;
        ll_video_hint = findViewById(R.id.ll_video_hint);
        // The extra must be a numeric string, since Integer.valueOf is applied to it; a value that
        // is neither image nor video leaves the limit at 6.
        if (Integer.valueOf(getIntent().getStringExtra("select_type")) == PictureMimeType.ofImage()) {
            setTitle("发布动态");
            ll_video_hint.setVisibility(View.GONE);
        } else if (Integer.valueOf(getIntent().getStringExtra("select_type")) == PictureMimeType.ofVideo()) {
            setTitle("发布视频");
            maxSelectNum = 1;
            ll_video_hint.setVisibility(View.VISIBLE);
        }

        setRightButtonBackground("发布", R.color.color_ffffff);

        mRecyclerViewGoods = findViewById(R.id.recyclerview_goods);
        tv_right_button_background.setOnClickListener(this);
        et_note = findViewById(R.id.et_note);
        // Credentials are fetched once per screen; a code other than "1000" shows the server's msg
        // and leaves them unset.
        OkGo.get(Contacts.oss_auth).execute(new StringCallback() {
            @Override
            public void onSuccess(String jsonData, Call call, Response response) {
                Log.e("jsonData", jsonData);
                try {
                    JSONObject jb = new JSONObject(jsonData);
                    String code = jb.getString("code");
                    if (code.equals("1000")) {
                        OssAuthBean ossAuthBean = new Gson().fromJson(jsonData, OssAuthBean.class);
                        policy = ossAuthBean.getData().getPolicy();
                        OSSAccessKeyId = ossAuthBean.getData().getAccessid();
                        signature = ossAuthBean.getData().getSignature();
                        dir = ossAuthBean.getData().getDir();
                    } else ToastUtils.showShortToast(ReleaseDynamicsActivity.this, jb.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String policy;
    private String OSSAccessKeyId;
    private String signature;
    private String dir;
    private CategorySelectBean categoryBean = new CategorySelectBean();
    /**
     * Only these keys are published; a picked item whose upload failed is shown in the grid but
     * left out of the post.
     */
    private List<String> keyList = new ArrayList<>();

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Remaining room is the limit minus what is already in the grid, for example 6 - 4 = 2
            // more images, or 1 - 0 = 1 in video mode.
            int selectedCount = selectList == null ? 0 : selectList.size();
            PictureSelectorHelper.getInstance()
                    .setTypes(2)
                    .setMaxSelectNum(6)
                    .setCropWay(true)
                    .setWithAspectRatio(3, 2)
                    .setCategory(categoryBean, maxSelectNum - selectedCount)
                    .showPop(ReleaseDynamicsActivity.this, Integer.valueOf(getIntent().getStringExtra("select_type")));
        }
    };

    @Override
    protected void initData() {
        // Three columns per row.
        GridLayoutManager lay = new GridLayoutManager(this, 3);
        mRecyclerViewGoods.setLayoutManager(lay);
        goodsAdapter = new GridImageAdapter(this, onAddPicClickListener, Integer.valueOf(getIntent().getStringExtra("select_type")));
        goodsAdapter.setList(selectList);
        goodsAdapter.setSelectMax(maxSelectNum);
        mRecyclerViewGoods.setAdapter(goodsAdapter);

        // The callback is given the adapter, which reports drag moves back through onMove.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(GridLayoutManager.HORIZONTAL, goodsAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerViewGoods);

        goodsAdapter.setOnItemCloseListener(this);
        goodsAdapter.setOnItemMoveListener(this);
        goodsAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // Maps the media's type string to PictureConfig's image or video constant; any
                    // other type opens no preview.
                    switch (PictureMimeType.pictureToVideo(media.getPictureType())) {
                        case PictureConfig.TYPE_IMAGE:
                            // 预览图片
                            PictureSelector.create(ReleaseDynamicsActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(ReleaseDynamicsActivity.this).externalPictureVideo(media.getPath());
                            break;
                    }
                }
            }
        });

    }

    @Override
    public void onItemClose(int position) {
        // A position with no generated key has nothing to drop from either list.
        if (position >= thumbToken.size()) return;
        // The grid position's key leaves what is sent, too.
        keyList.remove(thumbToken.get(position));
        // The key must be read before the index removal; in the reverse order get(position) would
        // return the next item's key.
        thumbToken.remove(position);
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (fromPosition < thumbToken.size() && toPosition < thumbToken.size()) {
            Collections.swap(thumbToken, fromPosition, toPosition);
            // Example: thumbToken [a,b,c] with keyList [a,c]; moving 0 to 2 gives [c,b,a], and
            // sorting by index turns keyList into [c,a].
            keyList.sort(Comparator.comparingInt(thumbToken::indexOf));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picker's request code is handled. Newly picked media
        // are appended to what was already selected.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            Log.e("datazga", String.valueOf(data));
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            // New picks are appended, so their keys take the grid positions after the existing
            // ones.
            selectList.addAll(images);
            // Uploads of this batch not yet finished, and those that failed.
            final int[] batch = {images.size(), 0};
            for (int i = 0; i < images.size(); i++) {
                // nextInt(2) is 0 or 1, so the random part of the name is 32 or 33 characters
                // long.
                int nameLength = new Random().nextInt(2) + 32;
                File file = new File(images.get(i).getPath());
                Map<String, String> map = new HashMap<>();
                String[] fn = images.get(i).getPath().split("\\.");
                // The suffix is the text after the last dot, so the path /sdcard/p.jpg gives dir,
                // then the random characters, then ".jpg".
                String key_name = dir + Base64Utils.genRandomNum(nameLength) + "." + fn[fn.length - 1];
                // thumbToken holds one key per grid position, in grid order.
                thumbToken.add(key_name);
                // Signed form fields; success_action_status "200" asks the storage service to
                // answer a successful upload with status 200.
                map.put("name", key_name);
                map.put("key", key_name);
                map.put("policy", policy);
                map.put("OSSAccessKeyId", OSSAccessKeyId);
                map.put("success_action_status", "200");
                map.put("signature", signature);
                Log.e("map", map.get("name"));
                // The anonymous callbacks can only capture effectively final values, which is why
                // i is copied here and the counters sit in a one-element-style array.
                int finalI = i;
                OkGo.post(Contacts.aliyuncs)
                        .params(map)
                        .params("file", file)
                        .execute(new StringCallback() {
                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                                // The wait dialog opens with the first upload and closes when the
                                // last of the batch to finish, succeeded or failed, is done.
                                if (finalI == 0)
                                    WaitDialog.show(ReleaseDynamicsActivity.this, "上传中...");
                            }

                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                // keyList holds the finished uploads, kept in grid order.
                                keyList.add(key_name);
                                // Uploads can finish out of order. If c finishes before a, keyList
                                // goes [c] to [c,a], and sorting by thumbToken order gives [a,c].
                                keyList.sort(Comparator.comparingInt(thumbToken::indexOf));
                                // Example: three uploads with one failure. Whichever callback
                                // finishes last brings the counter to 0, and because batch[1] is 1
                                // the toast reports failure.
                                if (--batch[0] == 0) {
                                    WaitDialog.dismiss();
                                    ToastUtils.showShortToast(ReleaseDynamicsActivity.this, batch[1] == 0 ? "上传成功！" : "上传失败！");
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // A failure is counted before the decrement, so the callback that
                                // finishes last already sees it.
                                batch[1]++;
                                if (--batch[0] == 0) {
                                    WaitDialog.dismiss();
                                    ToastUtils.showShortToast(ReleaseDynamicsActivity.this, "上传失败！");
                                }
                            }
                        });
            }
            // The grid refreshes right away with every pick, before any upload has finished.
            goodsAdapter.setList(selectList);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_right_button_background) {
            JSONArray ja = new JSONArray();
            // Entries follow keyList order, which is the grid order, and each is tagged "type"
            // "1".
            for (int i = 0; i < keyList.size(); i++) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("type", "1");
                    jo.put("key", keyList.get(i));
                    ja.put(jo);
                } catch (Exception e) {
                }
            }
            // The note is checked first, so an empty note is reported even when no upload has
            // succeeded.
            if (TextUtils.isEmpty(et_note.getText().toString()))
                ToastUtils.showShortToast(this, "请填写这一刻的想法...");
            else if (keyList.size() > 0) {
                Log.e("map", ja.toString());
                Map<String, String> map = new HashMap<>();
                map.put("note", et_note.getText().toString());
                // The files array is sent as a string encoded by Base64Utils.encodeToString, with
                // removeSpace applied to the result.
                map.put("files", Base64Utils.removeSpace(Base64Utils.encodeToString(ja.toString())));
                // Post type is "1" in image mode and "2" in video mode; any other select_type
                // sends no type field.
                if (Integer.valueOf(getIntent().getStringExtra("select_type")) == PictureMimeType.ofImage())
                    map.put("type", "1");
                else if (Integer.valueOf(getIntent().getStringExtra("select_type")) == PictureMimeType.ofVideo())
                    map.put("type", "2");
                map.put("cid", "1");
                Log.e("map", map.toString());
                // The screen closes only after the server reports success.
                OkgoRequest.OkgoPostWay(this, Contacts.article_create, map, new OkgoCallback() {
                    @Override
                    public void onSuccess(String jsonData, String msg) {
                        ToastUtils.showShortToast(ReleaseDynamicsActivity.this, "发布成功！");
                        finish();
                    }

                    @Override
                    public void onFaildJson(String jsonData) {
                        super.onFaildJson(jsonData);
                    }
                }, 2);
            } else ToastUtils.showShortToast(this, "请选择上传的图片");
        }
    }
}
