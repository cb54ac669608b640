/*
 * Pages through a list of LocalMedia images, one ImageView per page, with an "n/total" counter.
 * The activity and its inner adapter share the list read from the intent, and the page listener
 * keeps the counter in step with swipes.
 */
package cn.vellalix.ancient.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vellalix.ancient.R;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture viewer opened by the web page ("media/image"). Extras: "medias"
 * (ArrayList<LocalMedia>, Serializable), "index" (first page), "ids" and "scene". Swipe between
 * pictures; a tap closes the viewer.
 */
public class PlayPictureActivity extends AppCompatActivity {
    private List<LocalMedia> medias;
    private TextView tv_index;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_picture);
        // A missing extra becomes an empty list, so there are no pages and the counter stays blank
        // instead of failing.
        medias = (List<LocalMedia>) getIntent().getSerializableExtra("medias");
        if (medias == null) {
            medias = new ArrayList<>();
        }
        int index = getIntent().getIntExtra("index", 0);
        ViewPager viewPager = findViewById(R.id.vp_play_picture);
        tv_index = findViewById(R.id.tv_play_picture_index);
        viewPager.setAdapter(new PicturePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // An out-of-range index is ignored and the first page is kept; for example, index 5 with 3
        // pictures stays on page 0.
        if (index >= 0 && index < medias.size()) {
            viewPager.setCurrentItem(index, false);
        }
        // Covers the cases where no page change fires, such as index 0 or an out-of-range index.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // The position is shown one-based: page 0 of 3 reads "1/3".
        tv_index.setText(medias.isEmpty() ? "" : (position + 1) + "/" + medias.size());
    }

    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so comparing identity is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(PlayPictureActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LocalMedia media = medias.get(position);
            // The compressed file is used when there is one; an empty compress path falls back to
            // the original path.
            String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
            Glide.with(PlayPictureActivity.this).load(path).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The page is added to the container before it is returned, and destroyItem removes
            // the same view.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
