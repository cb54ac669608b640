// Stand-in for PictureSelector 2.x's picker screens (register in the manifest): lists the images/videos
// in the shared Pictures and DCIM folders and returns the chosen ones; also previews pictures and plays
// a video. The camera is a device, so camera mode returns RESULT_CANCELED.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String MODE = "mode";
    static final int MODE_GALLERY = 0, MODE_CAMERA = 1, MODE_PREVIEW = 2, MODE_VIDEO = 3;
    private final List<File> files = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        switch (in.getIntExtra(MODE, MODE_GALLERY)) {
            // Camera mode finishes at once with RESULT_CANCELED, so no photo or video is ever
            // taken here, whereas PictureSelector opens the device camera and returns the shot as
            // the picked media.
            case MODE_CAMERA:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case MODE_PREVIEW:
                showPreview(in.getIntExtra("position", 0), PictureSelector.obtainMultipleResult(in));
                break;
            case MODE_VIDEO:
                VideoView video = new VideoView(this);
                video.setMediaController(new MediaController(this));
                video.setVideoPath(in.getStringExtra("path"));
                setContentView(video);
                video.start();
                break;
            default:
                showGallery(in);
        }
    }

    private void showPreview(int position, final List<LocalMedia> medias) {
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView iv = new ImageView(PictureSelectorActivity.this);
                iv.setImageBitmap(decode(medias.get(i).getPath(), 1600));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
        setContentView(pager);
    }

    private void showGallery(final Intent in) {
        int type = in.getIntExtra("mimeType", PictureMimeType.ofImage());
        // Only files under the shared Pictures and DCIM folders are found, judged by file
        // extension, while PictureSelector queries the device's media store for every image and
        // video.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), type);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), type);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        final boolean single = in.getIntExtra("selectionMode", PictureConfig.MULTIPLE) == PictureConfig.SINGLE;
        final int max = single ? 1 : in.getIntExtra("maxSelectNum", 9);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(files.isEmpty() ? "没有图片，返回" : "完成");
        root.addView(done);
        list = new ListView(this);
        // Entries are bare file names in a text list rather than the library's thumbnail grid,
        // which is why the column count and preview options have nothing to act on.
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
        list.setChoiceMode(single ? AbsListView.CHOICE_MODE_NONE : AbsListView.CHOICE_MODE_MULTIPLE);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    List<File> one = new ArrayList<>();
                    one.add(files.get(position));
                    finishWith(one, in);
                } else if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(PictureSelectorActivity.this, "你最多可以选择" + max + "个", Toast.LENGTH_SHORT).show();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<File> picked = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; checked != null && i < files.size(); i++) if (checked.get(i)) picked.add(files.get(i));
                if (picked.isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (picked.size() < in.getIntExtra("minSelectNum", 1)) {
                    Toast.makeText(PictureSelectorActivity.this, "至少选择" + in.getIntExtra("minSelectNum", 1) + "个", Toast.LENGTH_SHORT).show();
                } else {
                    finishWith(picked, in);
                }
            }
        });
    }

    private void collect(File dir, int type) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                collect(f, type);
                continue;
            }
            int kind = PictureMimeType.fileToType(f.getName()) == null ? -1 : PictureMimeType.pictureToVideo(PictureMimeType.fileToType(f.getName()));
            if (kind > 0 && (type == PictureMimeType.ofAll() || type == kind)) files.add(f);
        }
    }

    private void finishWith(List<File> picked, Intent in) {
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (File f : picked) {
            // Duration is never set, so a picked video reports 0 here, whereas PictureSelector
            // fills it in from the media store.
            LocalMedia m = new LocalMedia();
            m.setPath(f.getAbsolutePath());
            m.setPictureType(PictureMimeType.fileToType(f.getName()));
            m.setMimeType(PictureMimeType.pictureToVideo(m.getPictureType()));
            if (in.getBooleanExtra("compress", false) && m.getMimeType() == PictureMimeType.ofImage()) compress(m, in);
            result.add(m);
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        finish();
    }

    /** Re-encodes the image as JPEG (at most 1280 px) into the cache dir unless it is under minimumCompressSize KB. */
    private void compress(LocalMedia m, Intent in) {
        File src = new File(m.getPath());
        Bitmap bitmap = src.length() < in.getIntExtra("minimumCompressSize", 100) * 1024L ? null : decode(m.getPath(), 1280);
        if (bitmap == null) {
            m.setCompressPath(m.getPath());
            return;
        }
        File out = new File(getCacheDir(), "compress_" + System.currentTimeMillis() + "_" + src.getName().replaceAll("\\.\\w+$", "") + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, in.getIntExtra("quality", 90), os);
            m.setCompressPath(out.getAbsolutePath());
            m.setCompressed(true);
        } catch (Exception e) {
            m.setCompressPath(m.getPath());
        }
    }

    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > maxSide) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }
}
