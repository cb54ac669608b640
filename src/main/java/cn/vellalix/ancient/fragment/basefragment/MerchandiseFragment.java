/*
 * Shows a paged, vertical list of goods for one category, loaded from the goods_list endpoint,
 * with pull-to-refresh and load-more. initView registers this fragment as both listeners and
 * starts an automatic refresh. A refresh resets page to 1 and requests type 1, which rebuilds the
 * adapter or shows the empty layout. A load-more advances page and requests type 2, which appends
 * to the existing adapter. The page counter is the state shared between the two paths. The
 * category id and account come from the arguments that newInstance stores and onCreate reads.
 */
package cn.vellalix.ancient.fragment.basefragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.activity.MerchandiseListActivity;
import cn.vellalix.ancient.adapter.GoodsMerchandiseAdapter;
import cn.vellalix.ancient.bean.GoodsMerchandiseBean;
import cn.vellalix.ancient.fragment.BaseFragment;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.PreferencesUtil;

import com.google.gson.Gson;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

public class MerchandiseFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * One-based page number sent with each request; refresh resets it, load-more advances it, and
     * an empty or failed load-more rolls it back.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private GoodsMerchandiseAdapter adapter;
    private LinearLayout ll_emptylayout;
    /**
     * Category id taken from the "param2" argument and sent as cid1.
     */
    private String Parent_id;

    /**
     * Account string taken from the "param3" argument and handed to every adapter built on
     * refresh.
     */
    private String mAccount;


    /**
     * Opens MerchandiseListActivity rather than this fragment, passing the extra needAction =
     * "NeedAction".
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MerchandiseListActivity.class);
        intent.putExtra("needAction", "NeedAction");
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, so cid1 is sent as null and the adapter gets a
        // null account.
        if (getArguments() != null) {
            Parent_id = getArguments().getString("param2");
            mAccount = getArguments().getString("param3");

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merchandise;
    }

    @Override
    protected void initView(View rootView) {
        ll_emptylayout = rootView.findViewById(R.id.ll_emptylayout);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // autoRefresh ends up calling onRefresh, so page 1 loads as soon as the view is built.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * type 1 means refresh and type 2 means load-more; any other value parses the response but
     * changes no view.
     */
    private void RequestData(final int type) {
        Map<String, String> params = new HashMap<>();
        params.put("user_no", PreferencesUtil.getNoNumber(getActivity()));
        params.put("cid1", Parent_id);
        // The counter goes out as text, e.g. page 3 becomes "3".
        params.put("page", page + "");
        OkgoRequest.OkgoGetWay(getActivity(), Contacts.goods_list, params, new OkgoCallback() {
            @Override
            public void onSuccess(String json, String msg) {
                GoodsMerchandiseBean goodsBean = new Gson().fromJson(json, GoodsMerchandiseBean.class);
                if (type == 1) {
                    if (goodsBean.getData().size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        ll_emptylayout.setVisibility(View.GONE);
                        // Each non-empty refresh builds a new adapter and layout manager, which
                        // drops any pages appended earlier.
                        adapter = new GoodsMerchandiseAdapter(getActivity(), goodsBean, mAccount);
                        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                        manager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // An empty first page hides the refresh layout, with its list, and shows
                        // the empty view in its place.
                        refreshLayout.setVisibility(View.GONE);
                        ll_emptylayout.setVisibility(View.VISIBLE);
                    }
                } else if (type == 2) {
                    if (goodsBean.getData().size() > 0) {
                        // adapter is set here because onLoadMore only requests type 2 once a
                        // refresh has created it.
                        adapter.add(goodsBean.getData());
                        refreshLayout.finishLoadMore(true);
                    } else {
                        // Example: page was 2, load-more moved it to 3, and page 3 is empty, so it
                        // returns to 2 and the footer shows no more data.
                        page--;
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }

            @Override
            public void onFaild(String msg) {
                super.onFaild(msg);
                ToastUtils.showShortToast(getActivity(), msg);
                // A failed load-more also undoes the increment and closes the footer.
                if (type == 2) {
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
            }

            // Ends the refresh indicator for both request types. Load-more completion is signalled
            // in onSuccess and onFaild instead.
            @Override
            public void after() {
                super.after();
                refreshLayout.finishRefresh();
            }
        }, 2);
    }

    /**
     * Packs the three strings into the arguments bundle; onCreate later reads param2 and param3
     * from it.
     */
    public static Fragment newInstance(String param1, String param2, String param3) {
        MerchandiseFragment fragment = new MerchandiseFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putString("param3", param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is advanced before the request and rolled back if that page comes back empty
        // or fails. With no list loaded yet (the first refresh failed), page 1 is loaded instead.
        if (adapter == null) {
            refreshLayout.finishLoadMore();
            onRefresh(refreshLayout);
            return;
        }
        page++;
        RequestData(2);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The reset must come before the request because RequestData reads page when it builds the
        // query.
        page = 1;
        RequestData(1);
    }
}
