/*
 * Full-screen viewer for one pushed image. onCreate takes localfile and remotepath from the Intent
 * and fills PhotoPagerAdapter in one of three ways. It uses a bitmap already in ImageCache, or a
 * LoadLocalBigImgTask that decodes the local file, or it first downloads through
 * BaseActivity.download and then runs that task. The adapter starts empty and is set on the pager
 * at once, so pages appear only when bitmaps are added. isDownloaded records whether a download
 * produced the file, and onBackPressed reports that back as RESULT_OK.
 */
package com.neusoft.saca.cloudpush.sdk.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.neusoft.saca.cloudpush.sdk.task.LoadLocalBigImgTask;
import com.neusoft.saca.cloudpush.sdk.util.ImageCache;
import com.neusoft.saca.cloudpush.sdk.util.MResource;
import com.neusoft.saca.cloudpush.sdk.widget.photo.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPhotoViewPagerActivity extends BaseActivity {
    private static final String TAG = "ShowPhotoViewPagerActivity";
    /**
     * Bundle key for the pager's locked state, read back when the activity is recreated.
     */
    private static final String ISLOCKED_ARG = "isLocked";
    private ViewPager mViewPager;
    private ProgressBar progressBar;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * False until the download callback finds the file on disk.
     */
    private boolean isDownloaded;
    private MenuItem menuLockItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(), "layout", "activity_photoview_pager"));
        mViewPager = findViewById(MResource.getIdByName(getApplication(), "id", "view_pager"));
        progressBar = findViewById(MResource.getIdByName(getApplication(), "id", "pb_load_local"));

        String localfile = getIntent().getExtras().getString("localfile");
        String remotepath = getIntent().getExtras().getString("remotepath");
        pagerAdapter = new PhotoPagerAdapter();
        // A local copy wins; remotepath is used only when localfile is null or its file is absent.
        if (localfile != null && new File(localfile).exists()) {// 本地图片存在
            System.err.println("showbigimage file exists. directly show it");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Images are decoded for a 640 by 960 target, the same size the post-download load
            // uses below.
            int bitmap_width = 640, bitmap_height = 960;

            // The cache is keyed by local path; a hit adds the bitmap directly and skips decoding.
            Bitmap bitmap = ImageCache.getInstance().get(localfile);
            if (bitmap == null) {
                LoadLocalBigImgTask task = new LoadLocalBigImgTask(this, localfile, pagerAdapter, progressBar, bitmap_width,
                        bitmap_height);
                // Above API 10, plain execute() runs AsyncTasks one at a time on a shared serial
                // executor; the thread pool lets this decode run alongside other tasks.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } else {
                pagerAdapter.addBitmap(bitmap);
            }
        } else if (remotepath != null) {// 否则从服务器下载图片，下载结束后显示
            // The callback runs after the completion broadcast, notes whether the file now exists
            // and decodes it with the serial execute().
            download(remotepath, localfile, () -> {
                isDownloaded = new File(localfile).exists();
                new LoadLocalBigImgTask(this, localfile, pagerAdapter, progressBar, 640, 960).execute();
            });
        }
        // Set even while the adapter is empty; addBitmap's notifyDataSetChanged refreshes the
        // pager later.
        mViewPager.setAdapter(pagerAdapter);
        // On recreation the saved lock flag is applied; the cast needs the layout's view_pager to
        // be a HackyViewPager.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }
    }

    /**
     * Pager over an in-memory bitmap list, one ImageView page per bitmap; being static, it holds
     * no reference to the activity.
     */
    public static class PhotoPagerAdapter extends PagerAdapter {
        private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            android.widget.ImageView imageView = new android.widget.ImageView(container.getContext());
            imageView.setImageBitmap(bitmaps.get(position));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the bitmap stays in the list, so the page can be rebuilt
            // later.
            container.removeView((View) object);
        }

        /**
         * Appends and notifies the pager; adding the same bitmap twice gives two pages.
         */
        public void addBitmap(Bitmap bitmap) {
            bitmaps.add(bitmap);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Without a download that produced the file, no result is set, and the caller receives the
        // default RESULT_CANCELED.
        if (isDownloaded) {
            // 如果下载了图片，通知上一个页面
            setResult(RESULT_OK);
        }
        finish();
    }
}
