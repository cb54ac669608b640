/*
 * Shows a list of drawable resource ids, one image_layout row each, and convert sets each Integer
 * as the image of R.id.image.
 */
package cn.vellalix.ancient.adapter;

import android.support.annotation.Nullable;

import cn.vellalix.ancient.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ImageAdapter extends BaseQuickAdapter<Integer,BaseViewHolder>
{
    public ImageAdapter(@Nullable List<Integer> data)
    {
        super(R.layout.image_layout,data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Integer item)
    {
        helper.setImageResource(R.id.image,item);


    }
}
