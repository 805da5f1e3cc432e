/*
 * Shows one album's photos in a three-column grid and lets the user toggle them in the shared
 * ImageFetcher selection. onCreate takes the photo list once from the fetcher's showing album.
 * Each tap goes to photoClick, after which the grid and the complete button are redrawn from the
 * fetcher. Only the complete button sets a result; the selection itself stays in the fetcher,
 * where AlbumsActivity reads it.
 */
package com.talvano.hcm.wtsoft.photopicker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvano.hcm.R;
import com.talvano.hcm.wtsoft.photopicker.model.Album;
import com.talvano.hcm.wtsoft.photopicker.model.Photo;
import com.talvano.hcm.wtsoft.photopicker.util.ImageFetcher;
import com.talvano.hcm.wtsoft.photopicker.util.ImageGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos of the album chosen in AlbumsActivity (ImageFetcher's showing album) as a grid. A tap
 * selects or deselects a photo (the badge shows its place in the selection); "complete" ends with
 * ImageGlobal.CHOOSE_PHOTO_DONE, back returns to the albums keeping the selection.
 */
public class PhotosActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final int COLUMNS = 3;

    /**
     * Starts empty, so that with no showing album the grid shows the empty hint instead of
     * failing.
     */
    private List<Photo> photos = new ArrayList<>();
    private PhotoAdapter adapter;
    private TextView completeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        Album album = ImageFetcher.get().getShowingAlbum();
        if (album != null) {
            photos = album.getImageList();
        }
        TextView title = findViewById(R.id.photos_title);
        title.setText(album == null ? "" : album.getBucketName());
        findViewById(R.id.photos_back).setOnClickListener(this);
        completeText = findViewById(R.id.photos_complete);
        completeText.setOnClickListener(this);
        TextView empty = findViewById(R.id.photos_empty);
        empty.setText(ImageGlobal.TEXT_FETCHER.photoEmptyHint());
        GridView grid = findViewById(R.id.photos_grid);
        grid.setNumColumns(COLUMNS);
        grid.setEmptyView(empty);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        updateComplete();
    }

    private void updateComplete() {
        ImageFetcher fetcher = ImageFetcher.get();
        // Reads as the complete text followed by the chosen and allowed counts, e.g. (2/9).
        completeText.setText(ImageGlobal.TEXT_FETCHER.completeText()
                + "(" + fetcher.getSelectedNum() + "/" + fetcher.getAvailableSize() + ")");
        // Disabled while nothing is chosen, so the picker cannot end with an empty selection.
        completeText.setEnabled(fetcher.getSelectedNum() > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped photo is looked up by grid position in the same list the adapter shows.
        ImageFetcher.get().photoClick(photos.get(position));
        // Every cell is rebound so all badges and masks are read again from the fetcher, not just
        // the tapped one.
        adapter.notifyDataSetChanged();
        updateComplete();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.photos_complete) {
            setResult(ImageGlobal.CHOOSE_PHOTO_DONE);
            finish();
        } else if (v.getId() == R.id.photos_back) {
            // Back sets no result code and leaves the selection in the fetcher.
            finish();
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Photo getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotosActivity.this).inflate(R.layout.item_photo, parent, false);
            }
            // Square cells: as tall as a column is wide.
            int side = parent.getWidth() / COLUMNS;
            // The parent has width 0 before its first layout, and then the inflated height is
            // kept. With a 900 px grid each cell is 300 px tall.
            if (side > 0) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
            }
            Photo photo = getItem(position);
            ImageView image = convertView.findViewById(R.id.photo_image);
            View mask = convertView.findViewById(R.id.photo_mask);
            TextView badge = convertView.findViewById(R.id.photo_badge);
            // The image is loaded on every bind, so a recycled cell never keeps another photo's
            // image.
            Glide.with(PhotosActivity.this).load(new File(photo.getSourcePath())).centerCrop().into(image);
            // A value above zero is the photo's place in the selection and shows both mask and
            // badge; any other value hides both.
            int order = ImageFetcher.get().getPhotoInSelectedListPosition(photo);
            mask.setVisibility(order > 0 ? View.VISIBLE : View.GONE);
            badge.setVisibility(order > 0 ? View.VISIBLE : View.GONE);
            badge.setText(String.valueOf(order));
            return convertView;
        }
    }
}
