/*
 * Lets the user pick one of three report reasons, type a note and attach up to three images, then
 * posts the report. Each image is uploaded directly to OSS with a signed form, using the policy,
 * access id, signature and directory that initView fetches once. Picked images join selectList,
 * which the grid shows, and each gets a generated object key in thumbToken at the same index.
 * keyList collects only the keys whose upload succeeded and is re-sorted into thumbToken order
 * whenever uploads finish or images move. The confirm button sends keyList as Base64 JSON together
 * with the reason prefix and the note.
 */
package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.json.JSONObject;

public class ReportArticlesActivity extends BaseUtilsActivity implements View.OnClickListener, GridImageAdapter.OnItemCloseListener, GridImageAdapter.OnItemMoveListener {

    private RecyclerView mRecyclerViewGoods;
    private GridImageAdapter goodsAdapter;
    /**
     * Images shown in the grid, handed to the adapter through setList; after each pick, thumbToken
     * has one key per entry at the same index.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Image cap: given to the adapter and used to work out how many more images the picker may
     * return.
     */
    private int maxSelectNum = 3;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Generated OSS key for every picked image, whether or not its upload succeeded; keyList is
     * ordered by each key's index in this list.
     */
    private List<String> thumbToken = new ArrayList<>();
    private TextView tv_confirm;
    private CategorySelectBean categoryBean = new CategorySelectBean();
    private ImageView iv_01, iv_02, iv_03;
    /**
     * Object keys of uploads that succeeded, in grid order. Only these go into the report,
     * so a picked image whose upload never succeeded is not sent.
     */
    private List<String> keyList = new ArrayList<>();
    private RelativeLayout rl_01, rl_02, rl_03;
    private EditText et_note;
    /**
     * Reason prefix put before the note in the report content; it starts as the rl_01 text, so a
     * report sent without tapping a reason uses that one.
     */
    private String str_select_title = "该账号发布色情/违法不良信息，";

    @Override
    protected void initView() {
        setTitle("举报");
        DialogSettings.style = DialogSettings.STYLE_IOS;
        mRecyclerViewGoods = findViewById(R.id.recyclerview_goods);
        tv_confirm = findViewById(R.id.tv_confirm);
        et_note = findViewById(R.id.et_note);
        tv_confirm.setOnClickListener(this);

        rl_01 = findViewById(R.id.rl_01);
        rl_02 = findViewById(R.id.rl_02);
        rl_03 = findViewById(R.id.rl_03);

        rl_01.setOnClickListener(this);
        rl_02.setOnClickListener(this);
        rl_03.setOnClickListener(this);

        iv_01 = findViewById(R.id.iv_01);
        iv_02 = findViewById(R.id.iv_02);
        iv_03 = findViewById(R.id.iv_03);


        // Fetches the upload credentials once; onActivityResult copies the four fields set here
        // into every OSS upload form.
        OkgoRequest.OkgoPostWay(this, Contacts.oss_auth, new HashMap<>(), new OkgoCallback() {
            @Override
            public void onSuccess(String json, String message) {
                OssAuthBean ossAuthBean = new Gson().fromJson(json, OssAuthBean.class);
                policy = ossAuthBean.getData().getPolicy();
                OSSAccessKeyId = ossAuthBean.getData().getAccessid();
                signature = ossAuthBean.getData().getSignature();
                dir = ossAuthBean.getData().getDir();
            }
        }, 0);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_articles;
    }


    @Override
    protected void initData() {
        // Three-column grid of the picked images; the adapter caps the list at maxSelectNum.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        mRecyclerViewGoods.setLayoutManager(manager);
        goodsAdapter = new GridImageAdapter(this, onAddPicClickListener, PictureMimeType.ofImage());
        goodsAdapter.setList(selectList);
        goodsAdapter.setSelectMax(maxSelectNum);
        mRecyclerViewGoods.setAdapter(goodsAdapter);

        //拖拽sort
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(GridLayoutManager.HORIZONTAL, goodsAdapter);
        // Drag to reorder: the callback works on the adapter, which reports each swap back through
        // onMove so the key lists follow the grid.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerViewGoods);
        goodsAdapter.setOnItemCloseListener(this);
        goodsAdapter.setOnItemMoveListener(this);

        goodsAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Position indexes selectList directly, so nothing is previewed while the list is
                // empty.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    switch (PictureMimeType.pictureToVideo(media.getPictureType())) {
                        case PictureConfig.TYPE_IMAGE:
                            //预览图片
                            PictureSelector.create(ReportArticlesActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case PictureConfig.TYPE_VIDEO:
                            //预览视频
                            PictureSelector.create(ReportArticlesActivity.this).externalPictureVideo(media.getPath());
                            break;
                    }
                }
            }
        });

    }

    /**
     * 删除图片回调
     *
     * @param position 被删除图片的位置
     */
    @Override
    public void onItemClose(int position) {
        // A position with no key changes nothing.
        if (position >= thumbToken.size()) {
            return;
        }
        // The grid position's key leaves what is sent, too.
        keyList.remove(thumbToken.get(position));
        thumbToken.remove(position);
    }

    /**
     * 拖拽和交换图片位置监听
     */
    @Override
    public void onMove(int oldPosition, int newPosition) {
        // Both positions must have keys; the swap keeps thumbToken in grid order and the sort puts
        // keyList back into that order, e.g. thumbToken [A,B,C], keyList [A,C], move 0→2 gives
        // [C,B,A] and keyList [C,A].
        if (oldPosition < thumbToken.size() && newPosition < thumbToken.size()) {
            Collections.swap(thumbToken, oldPosition, newPosition);
            keyList.sort(Comparator.comparingInt(thumbToken::indexOf));
        }
    }

    /**
     * 选择图片回调
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Remaining slots are maxSelectNum minus the images already picked, e.g. 1 picked
            // leaves 2, which setCategory receives; crops are fixed at 3:2.
            int selectNum = selectList == null ? 0 : selectList.size();
            PictureSelectorHelper.getInstance()
                    .setMaxSelectNum(3)
                    .setCropWay(true)
                    .setWithAspectRatio(3, 2)
                    .setCategory(categoryBean, maxSelectNum - selectNum)
                    .showPop(ReportArticlesActivity.this, PictureMimeType.ofImage());
        }
    };

    private String dir;
    private String policy;
    private String OSSAccessKeyId;
    private String signature;

    /**
     * 选择图片返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick is handled; a cancelled one adds nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    final List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    // Images are appended before their keys are made, so each image's index in
                    // selectList matches its key's index in thumbToken.
                    selectList.addAll(images);
                    // Uploads of this batch not yet finished, and those that failed.
                    final int[] batch = {images.size(), 0};
                    for (int i = 0; i < images.size(); i++) {
                        Random random = new Random();
                        int n = random.nextInt(2);
                        // genRandomNum is given 32 or 33, chosen at random for each image.
                        n = n + 32;
                        File file = new File(images.get(i).getPath());
                        Map<String, String> map = new HashMap<>();
                        String path = images.get(i).getPath();
                        // Extension after the last dot, e.g. photo.jpg gives jpg; the key is dir,
                        // then the generated part, a dot and the extension.
                        String file_type = path.substring(path.lastIndexOf('.') + 1);
                        String key_name = dir + Base64Utils.genRandomNum(n) + "." + file_type;
                        // thumbToken holds one key per grid position, in grid order.
                        thumbToken.add(key_name);
                        // Signed POST form fields for OSS, built from the credentials set in
                        // initView; success_action_status asks OSS to answer with status 200.
                        map.put("name", key_name);
                        map.put("key", key_name);
                        map.put("policy", policy);
                        map.put("OSSAccessKeyId", OSSAccessKeyId);
                        map.put("success_action_status", "200");
                        map.put("signature", signature);

                        // Captured so each callback knows its index: the request for index 0 shows
                        // the wait dialog, and the last of the batch to finish hides it.
                        final int finalI = i;
                        OkGo.post(Contacts.aliyuncs)  //上传图片到OSS
                                .params(map)
                                .params("file", file)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String json, Call call, Response response) {
                                        // Uploads can finish in any order, so each success adds
                                        // its key and re-sorts keyList into grid order: keys
                                        // finishing C then A become [A,C].
                                        keyList.add(key_name);
                                        keyList.sort(Comparator.comparingInt(thumbToken::indexOf));
                                        // Every finish, success or error, counts down batch[0];
                                        // the callback that brings it to zero closes the dialog
                                        // and picks the toast from the failure count, e.g. 3
                                        // images with one error end at [0,1] and show the failure
                                        // toast.
                                        if (--batch[0] == 0) {
                                            WaitDialog.dismiss();
                                            ToastUtils.showShortToast(ReportArticlesActivity.this, batch[1] == 0 ? "上传成功！" : "上传失败！");
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        // The failure is counted before the shared countdown, so
                                        // whichever callback finishes last sees it.
                                        batch[1]++;
                                        if (--batch[0] == 0) {
                                            WaitDialog.dismiss();
                                            ToastUtils.showShortToast(ReportArticlesActivity.this, "上传失败！");
                                        }
                                    }

                                    @Override
                                    public void onBefore(BaseRequest request) {
                                        super.onBefore(request);
                                        if (finalI == 0) {
                                            WaitDialog.show(ReportArticlesActivity.this, "上传中...");
                                        }
                                    }
                                });

                    }
                    // Refreshes the grid with the new images while their uploads go on.
                    goodsAdapter.setList(selectList);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three reason rows act as a single choice: each marks its own icon, clears the other
        // two and sets the content prefix.
        switch (v.getId()) {
            case R.id.rl_01:
                iv_01.setImageResource(R.mipmap.ic_selected_red);
                iv_02.setImageResource(R.mipmap.ic_unselected_white);
                iv_03.setImageResource(R.mipmap.ic_unselected_white);
                str_select_title = "该账号发布色情/违法不良信息，";

                break;
            case R.id.rl_02:
                iv_01.setImageResource(R.mipmap.ic_unselected_white);
                iv_02.setImageResource(R.mipmap.ic_selected_red);
                iv_03.setImageResource(R.mipmap.ic_unselected_white);
                str_select_title = "该账号存在欺诈骗钱行为，";
                break;
            case R.id.rl_03:
                iv_01.setImageResource(R.mipmap.ic_unselected_white);
                iv_02.setImageResource(R.mipmap.ic_unselected_white);
                iv_03.setImageResource(R.mipmap.ic_selected_red);
                str_select_title = "该账号发布虚假信息，";
                break;
            case R.id.tv_confirm:
                // Each uploaded key becomes an object with type "1" and the key; the array is
                // built before validation and is dropped if a check fails.
                JSONArray array = new JSONArray();
                for (int i = 0; i < keyList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "1");
                        jsonObject.put("key", keyList.get(i));
                        array.put(jsonObject);
                    } catch (Exception e) {
                    }
                }
                // The note is checked first, then at least one uploaded image is required.
                if (TextUtils.isEmpty(et_note.getText().toString())) {
                    ToastUtils.showShortToast(this, "请填写您要举报的内容");
                } else if (keyList.size() > 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("content", str_select_title + et_note.getText().toString());
                    // files carries the JSON array as Base64, passed through removeSpace before
                    // sending.
                    map.put("files", Base64Utils.removeSpace(Base64Utils.encodeToString(array.toString())));
                    // fid and relation come from the extras of the Intent that started this
                    // screen.
                    map.put("fid", getIntent().getStringExtra("fid"));
                    map.put("relation", getIntent().getStringExtra("relation"));
                    OkgoRequest.OkgoPostWay(this, Contacts.report_create, map, new OkgoCallback() {
                        @Override
                        public void onSuccess(String json, String message) {
                            // After a successful report, shows the server's message and closes the
                            // screen.
                            ToastUtils.showShortToast(ReportArticlesActivity.this, message);
                            finish();
                        }

                        @Override
                        public void onFaildJson(String json) {
                            super.onFaildJson(json);
                        }
                    }, 2);
                } else {
                    ToastUtils.showShortToast(this, "请选择上传的图片");
                }
                break;
        }
    }


}
