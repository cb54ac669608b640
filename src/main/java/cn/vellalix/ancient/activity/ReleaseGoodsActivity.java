/*
 * Publishes a post that links one goods item to a note. The item comes either from the intent
 * extras goodid, goodname, goodimg and goodprice, or from a pick in MerchandiseListActivity,
 * started for result with request code 1, which returns goods_id, thumb, name and price. In both
 * cases goodid is what the publish request sends, and a chosen item shows the goods card in place
 * of the add button. While a card or a note would be lost, pressing back asks for confirmation
 * first.
 */
package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.GlideUtils;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;

import com.bumptech.glide.Glide;
import com.lljjcoder.style.citylist.Toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import net.DialogCallBack;

public class ReleaseGoodsActivity extends BaseUtilsActivity implements View.OnClickListener {
    private TextView tv_change_goods;
    private ImageView iv_add;
    private EditText et_note;
    private LinearLayout ll_goods_info;
    private ImageView iv_thumb;
    private TextView tv_name;
    private TextView tv_price;
    private String goods_id;
    private String thumb;
    private String name;
    private String price;
    /**
     * Sent as goods_id on publish; set from the intent and overwritten by every pick.
     */
    private String goodid;
    private String goodname;
    private String goodimg;
    private String goodprice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_release_goods;
    }

    @Override
    protected void initView() {
        setTitle("发布商品");
        setRightButtonBackground("发布", R.color.color_ffffff);
        goodid = getIntent().getStringExtra("goodid");
        goodname = getIntent().getStringExtra("goodname");
        goodimg = getIntent().getStringExtra("goodimg");
        goodprice = getIntent().getStringExtra("goodprice");
        iv_add = findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        et_note = findViewById(R.id.et_note);
        ll_goods_info = findViewById(R.id.ll_goods_info);
        iv_thumb = findViewById(R.id.iv_thumb);
        tv_name = findViewById(R.id.tv_name);
        tv_price = findViewById(R.id.tv_price);
        tv_change_goods = findViewById(R.id.tv_change_goods);
        tv_change_goods.setOnClickListener(this);
        tv_right_button_background.setOnClickListener(this);
        // The goods passed in are drawn into the card straight away, and the card shows them.
        Glide.with(this).load(goodimg).into(iv_thumb);
        tv_name.setText(goodname);
        tv_price.setText("￥" + goodprice);
        // Without an id the card's views are still filled, but the card keeps its layout
        // visibility and the add button stays.
        if (!TextUtils.isEmpty(goodid)) {
            ll_goods_info.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Adding and changing goods both open the same picker.
            case R.id.iv_add:
            case R.id.tv_change_goods:
                JumpActivity();
                break;
            case R.id.tv_right_button_background:
                // The note is checked before the goods, so with neither present only the note
                // toast appears.
                if (TextUtils.isEmpty(et_note.getText().toString()))
                    ToastUtils.showShortToast(this, "请填写这一刻的想法...");
                else if (TextUtils.isEmpty(goodid))
                    ToastUtils.showShortToast(this, "请选择要发布的商品");
                else {
                    Map<String, String> map = new HashMap<>();
                    map.put("note", et_note.getText().toString());
                    // Goods posts always send type "1" and carry no files field.
                    map.put("type", "1");
                    map.put("goods_id", goodid);
                    OkgoRequest.OkgoPostWay(this, Contacts.article_create, map, new OkgoCallback() {
                        @Override
                        public void onSuccess(String jsonData, String msg) {
                            ToastUtils.showShortToast(ReleaseGoodsActivity.this, "商品发布成功！");
                            finish();
                        }
                    }, 2);
                }
                break;
        }
    }

    private void JumpActivity() {
        // Request code 1 must match the check in onActivityResult, otherwise the pick is ignored.
        startActivityForResult(new Intent(this, MerchandiseListActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any returned intent under request code 1 is applied, whatever the result code is.
        if (data != null && requestCode == 1) {
            goods_id = data.getStringExtra("goods_id");
            // goodid is also updated here, because publishing reads goodid and not goods_id.
            goodid = goods_id;
            thumb = data.getStringExtra("thumb");
            name = data.getStringExtra("name");
            price = data.getStringExtra("price");
            ll_goods_info.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.GONE);
            // A picked thumbnail is loaded through GlideUtils.roundTrans, while the intent's image
            // in initView uses a plain Glide load.
            GlideUtils.roundTrans(thumb, iv_thumb, 2, this);
            tv_name.setText(name);
            tv_price.setText("￥" + price);
        }
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only when a goods card is visible or the note has text; otherwise
        // back closes the screen as usual.
        if (ll_goods_info.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(et_note.getText().toString()))
            DialogHelper.showContextConnerDialog(this, "要退出发布吗？", "退出发布后，编辑内容将消失", true, "再想想", "确认", 0, getResources().getColor(R.color.color_999999), 0, 0, new DialogCallBack() {
                @Override
                public void Confirm() {
                    finish();
                }

                @Override
                public void Cancel() {

                }
            });
        else super.onBackPressed();
    }
}
