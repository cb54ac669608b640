/*
 * Shows a list of saved addresses in a RecyclerView, and what a tap does depends on the
 * select_type given at construction. With "0", a tap opens EditorAddressActivity and passes every
 * field of that address as extras, so the address can be edited. With "1", the tapped address goes
 * back to the hosting Activity as its result, and that Activity finishes. The AddressListBean's
 * data list supplies the rows, the count and any appended pages. Use add to grow it, so the
 * RecyclerView is told exactly which positions were inserted.
 */
package cn.vellalix.ancient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.activity.EditorAddressActivity;
import cn.vellalix.ancient.bean.AddressListBean;


import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {
    private Activity context;
    private AddressListBean addressListBean;
    /**
     * Set only when select_type is "1". In any other mode it stays null, and only the select
     * branch of the click handler reads it.
     */
    private String request_id;
    private String select_type;

    public AddressListAdapter(Activity context, AddressListBean addressListBean, String select_type, String request_id) {
        this.context = context;
        this.addressListBean = addressListBean;
        this.select_type = select_type;
        // select_type is dereferenced here, so a null value throws at construction. "1" marks
        // select mode.
        if (select_type.equals("1")) {
            this.request_id = request_id;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_list, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A full-width comma follows the name, so the name and the mobile number read as one
        // phrase.
        holder.tv_name.setText(addressListBean.getData().get(position).getName() + "，");
        holder.tv_mobile.setText(addressListBean.getData().get(position).getMobile());
        // The province is not shown. Only the city, county and street address are joined with
        // single spaces: city "A", county "B" and address "Road 1" give "A B Road 1".
        holder.tv_address.setText(addressListBean.getData().get(position).getCity_name() + " " +
                addressListBean.getData().get(position).getCounty_name() + " " +
                addressListBean.getData().get(position).getAddress());
        // Only is_default == 1 shows the badge. Any other value hides it, which also clears a
        // badge left on a recycled view.
        if (addressListBean.getData().get(position).getIs_default() == 1) {
            holder.tv_default.setVisibility(View.VISIBLE);
        } else {
            holder.tv_default.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A select_type other than "0" or "1" makes the tap do nothing.
                if (select_type.equals("0")) {
                    Intent intent = new Intent(context, EditorAddressActivity.class);
                    intent.putExtra("editor", "editor");
                    intent.putExtra("addr_id", addressListBean.getData().get(position).getId());
                    intent.putExtra("addr_name", addressListBean.getData().get(position).getName());
                    intent.putExtra("addr_mobile", addressListBean.getData().get(position).getMobile());
                    intent.putExtra("province", addressListBean.getData().get(position).getProvince_name());
                    intent.putExtra("provinceCode", addressListBean.getData().get(position).getProvince_code());
                    intent.putExtra("city", addressListBean.getData().get(position).getCity_name());
                    intent.putExtra("cityCode", addressListBean.getData().get(position).getCity_code());
                    intent.putExtra("county", addressListBean.getData().get(position).getCounty_name());
                    intent.putExtra("countyCode", addressListBean.getData().get(position).getCounty_code());
                    intent.putExtra("address", addressListBean.getData().get(position).getAddress());
                    // is_default is sent as a String, not an int, so the editor receives it as
                    // text.
                    intent.putExtra("is_default", String.valueOf(addressListBean.getData().get(position).getIs_default()));
                    context.startActivity(intent);
                } else if (select_type.equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("request_id", request_id);
                    bundle.putSerializable("addressListBean", addressListBean.getData().get(position));
                    // Result code 4 and request_id let the caller match this reply. The extras are
                    // added to the Intent that launched this Activity, and finish then delivers
                    // it.
                    context.setResult(4, context.getIntent().putExtras(bundle));
                    context.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressListBean.getData().size();
    }

    public void add(List<AddressListBean.DataBean> beanList) {
        // Appending starts at the current size. With 5 rows and 3 new ones, rows 5 to 7 are
        // inserted and only that range is announced, so existing rows are not rebound.
        int currentPosition = addressListBean.getData().size();//获取起始位置
        addressListBean.getData().addAll(currentPosition, beanList);//插入数据
        notifyItemRangeInserted(currentPosition, beanList.size()); //刷新数据
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_mobile, tv_address, tv_default;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_mobile = itemView.findViewById(R.id.tv_mobile);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_default = itemView.findViewById(R.id.tv_default);
        }
    }
}
