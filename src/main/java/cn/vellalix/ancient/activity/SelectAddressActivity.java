/*
 * Walks the user through province, city and area lists fetched from the server, one level at a
 * time, and returns the chosen names and codes to the caller. RequestData loads a level by parent
 * code ("0" for provinces) and installs a fresh adapter. That adapter's click handler either
 * records the choice and loads the next level or, on the area level, finishes with the result.
 * shownDepth records which level is on screen and drives both the click handler and back
 * navigation.
 */
package cn.vellalix.ancient.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.AreaBeanAdapter;
import cn.vellalix.ancient.bean.AreaBean;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SelectAddressActivity extends BaseUtilsActivity {
    private RecyclerView recyclerView;
    private AreaBeanAdapter areaBeanAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_address;
    }

    @Override
    protected void initView() {
        setTitle("我的地址");
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        // Starts at the province list.
        RequestData("0", FORWARD);
    }


    /**
     * Names and codes picked so far: province and city are filled on the way down, and area only
     * at the final tap.
     */
    private String provinceName = "", cityName = "", areaName = "", provinceCode = "", cityCode = "", areaCode = "";

    /**
     * Depth of the list on screen: 0 provinces, 1 cities, 2 areas. It changes only when a list has
     * loaded; a tap on the area list returns the result.
     */
    private int shownDepth = 0;

    private static final int BACKWARD = 1;
    private static final int FORWARD = 0;

    private void RequestData(String code, final int type) {
        // The depth of the list this request loads: "0" is the provinces, else one below the list
        // on screen (FORWARD) or one above it (BACKWARD).
        final int depth = "0".equals(code) ? 0 : type == FORWARD ? shownDepth + 1 : shownDepth - 1;
        Map<String, String> map = new HashMap<>();
        map.put("city", code);
        OkgoRequest.OkgoPostWay(this, Contacts.common_city, map, new OkgoCallback() {
            @Override
            public void onSuccess(String json, String message) {
                final AreaBean areaBean = new Gson().fromJson(json, AreaBean.class);
                // An empty or missing list closes the screen without setting a result here.
                if (areaBean.getData() != null && areaBean.getData().size() > 0) {
                    // A new adapter for each level; the click listener closes over this level's
                    // areaBean, so position indexes the list on screen.
                    areaBeanAdapter = new AreaBeanAdapter(SelectAddressActivity.this, areaBean);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SelectAddressActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(areaBeanAdapter);
                    // The depth changes only once the list has loaded, so a failed request
                    // leaves it unchanged.
                    shownDepth = depth;
                    areaBeanAdapter.setOnClickListener(new AreaBeanAdapter.OnItemClickListener() {
                        @Override
                        public void OnItemClick(int position) {
                            // On the area list, all six values go back in the Intent's extras with
                            // result code 4.
                            if (shownDepth == 2) {
                                areaName = areaBean.getData().get(position).getFullname();
                                areaCode = areaBean.getData().get(position).getArea_code();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("provinceName", provinceName);
                                bundle.putSerializable("cityName", cityName);
                                bundle.putSerializable("areaName", areaName);
                                bundle.putSerializable("provinceCode", provinceCode);
                                bundle.putSerializable("cityCode", cityCode);
                                bundle.putSerializable("areaCode", areaCode);
                                setResult(4, getIntent().putExtras(bundle));
                                finish();
                            } else {
                                if (shownDepth == 0) {
                                    provinceName = areaBean.getData().get(position).getFullname();
                                    provinceCode = areaBean.getData().get(position).getArea_code();
                                } else if (shownDepth == 1) {
                                    cityName = areaBean.getData().get(position).getFullname();
                                    cityCode = areaBean.getData().get(position).getArea_code();
                                }
                                // Tapping a province or city loads its children one level down.
                                RequestData(areaBean.getData().get(position).getArea_code(), FORWARD);
                            }
                        }
                    });
                } else {
                    finish();
                }
            }

            @Override
            public void onFaild(String json) {
                super.onFaild(json);
                // A failed request hides the main view and shows the base class's empty view.
                base_view.setVisibility(View.GONE);
                empty_intent.setVisibility(View.VISIBLE);
            }

            @Override
            public void after() {
                super.after();
            }
        }, 2);
    }

    @Override
    public void onBackPressed() {
        // Back steps up one level by reloading it: cities reload the provinces from "0", and areas
        // reload the chosen province's cities. At the province list, or any other depth, the
        // screen closes.
        if (shownDepth == 0) {
            super.onBackPressed();
        } else if (shownDepth == 1) {
            RequestData("0", BACKWARD);
        } else if (shownDepth > 1) {
            RequestData(provinceCode, BACKWARD);
        } else {
            super.onBackPressed();
        }
    }
}
