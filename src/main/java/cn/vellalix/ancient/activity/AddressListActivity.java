/*
 * Lists the user's addresses from the addr_list endpoint inside a SmartRefreshLayout. initView
 * wires the listeners and calls autoRefresh, which reaches onRefresh and then RequestData(1). That
 * call either rebuilds the adapter or swaps in the empty layout, and it ends the refresh in
 * after(). Both add buttons open EditorAddressActivity. An EventBus message with code 11 runs the
 * same auto refresh again. Registration with EventBusUtil in initView is paired with
 * unregistration in onDestroy.
 */
package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.AddressListAdapter;
import cn.vellalix.ancient.bean.AddressListBean;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the user's shipping addresses. A pull-down refresh rebuilds the list; load-more only
 * reports that there is no further page. When there are no addresses, an empty layout replaces
 * the list.
 */
public class AddressListActivity extends BaseUtilsActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private LinearLayout ll_emptylayout;
    private RecyclerView recyclerView;
    private AddressListAdapter addressAdapter;
    /**
     * Wraps the list. After an actionType 1 load, either this or ll_emptylayout is visible, never
     * both.
     */
    private SmartRefreshLayout refreshLayout;
    private TextView tv_button_bottom;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitle("管理收货地址");
        // Without this, Event never receives messages. The matching unregister is in onDestroy.
        EventBusUtil.register(this);
        ll_emptylayout = findViewById(R.id.ll_emptylayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // Both listeners are set before autoRefresh, because autoRefresh reports to them; the
        // first load happens only through onRefresh.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.autoRefresh();
        tv_button_bottom = findViewById(R.id.tv_button_bottom);
        tv_button_bottom.setOnClickListener(this);
        // tv_right_button comes from BaseUtilsActivity. A non-empty load labels it through
        // setRightButton, and an empty load hides it.
        tv_right_button.setOnClickListener(this);
    }

    /**
     * actionType 1 replaces the adapter and handles the empty case. actionType 2 would append to
     * the existing adapter, but onLoadMore no longer requests it. Any other value only ends the
     * refresh.
     */
    private void RequestData(int actionType) {
        // Posts with no parameters. The outcome arrives in onSuccess or onFaild of this callback,
        // followed by after().
        OkgoRequest.OkgoPostWay(this, Contacts.addr_list, new HashMap<String, String>(), new OkgoCallback() {
            @Override
            public void onSuccess(String jsonStr, String msg) {
                AddressListBean bean = new Gson().fromJson(jsonStr, AddressListBean.class);
                if (actionType == 1){
                    if (bean.getData().size() > 0){
                        refreshLayout.setVisibility(View.VISIBLE);
                        ll_emptylayout.setVisibility(View.GONE);
                        // The adapter receives the launching intent's type and request_id extras;
                        // getStringExtra gives null for either one when it is absent.
                        addressAdapter = new AddressListAdapter(AddressListActivity.this, bean,
                                getIntent().getStringExtra("type"),
                                getIntent().getStringExtra("request_id"));
                        // A new layout manager and adapter are installed on each refresh, so the
                        // list is rebuilt rather than patched.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddressListActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(addressAdapter);
                        setRightButton("添加新地址", R.color.color_EB3349);
                    }else {
                        // With zero addresses the list area and the add button are hidden;
                        // tv_button_bottom stays the way to add one.
                        refreshLayout.setVisibility(View.GONE);
                        ll_emptylayout.setVisibility(View.VISIBLE);
                        tv_right_button.setVisibility(View.GONE);
                    }
                }else if (actionType == 2){
                    if (bean.getData().size() > 0){
                        addressAdapter.add(bean.getData());
                        refreshLayout.finishLoadMore(true);
                    }else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }

            @Override
            public void onFaild(String faildMsg) {
                super.onFaild(faildMsg);
                // A failed request hides the whole base_view and shows empty_intent, both
                // inherited; ll_emptylayout is not used for this case.
                base_view.setVisibility(View.GONE);
                empty_intent.setVisibility(View.VISIBLE);
            }

            @Override
            public void after() {
                super.after();
                // The refresh is ended here rather than in onSuccess, so neither branch of
                // onSuccess needs its own finishRefresh call.
                refreshLayout.finishRefresh();
            }
        }, 0);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // addr/list returns every address at once, so there is never a further page.
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        RequestData(1);
    }

    @Override
    public void onClick(View view) {
        // Both buttons lead to the same add screen.
        switch (view.getId()){
            case R.id.tv_button_bottom:
                JumpEditorAddress();
                break;
            case R.id.tv_right_button:
                JumpEditorAddress();
                break;
        }
    }

    /*跳转添加地址*/
    private void JumpEditorAddress() {
        Intent intent = new Intent(this, EditorAddressActivity.class);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventBusUtil.MessageEvent event){
        switch (event.getCode()){
            // Only code 11 is handled; it reruns the same path as the first load. Other codes are
            // ignored.
            case 11:
                refreshLayout.autoRefresh();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }
}
