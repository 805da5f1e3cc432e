/*
 * Hosts the album list of the photo picker and relays the result of the photo grid to its caller.
 * The album data, the selection and album clicks are all held in ImageFetcher. onCreate
 * initialises it on a fresh start and refreshes it after recreation, and onDestroy tears it down
 * only when the screen is really finishing. The adapter reads the album list from the fetcher on
 * every call, so notifyDataSetChanged is enough to show changed selection counts.
 */
package com.talvano.hcm.wtsoft.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvano.hcm.R;
import com.talvano.hcm.wtsoft.photopicker.interfaces.PhotoPickerTextFetcher;
import com.talvano.hcm.wtsoft.photopicker.model.Album;
import com.talvano.hcm.wtsoft.photopicker.util.ImageFetcher;
import com.talvano.hcm.wtsoft.photopicker.util.ImageGlobal;

import java.io.File;

/**
 * Lists the device's image albums (an "all photos" album first). Tapping one opens PhotosActivity;
 * when photos are chosen there this screen ends with ImageGlobal.CHOOSE_PHOTO_DONE and the chosen
 * photos as ImageGlobal.ALBUM_PHOTO_PATHS; cancel ends it with ImageGlobal.CANCEL.
 */
public class AlbumsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Only results for this request code are handled in onActivityResult.
     */
    private static final int REQUEST_PHOTOS = 1;

    private AlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);
        if (savedInstanceState == null) {
            // The caller's AVAILABLE_SIZE extra is passed on, defaulting to 1 when it is absent.
            ImageFetcher.init(this, getIntent().getIntExtra(ImageGlobal.AVAILABLE_SIZE, 1));
        } else {
            // On recreation the fetcher is refreshed instead of being initialised again.
            ImageFetcher.refresh(this);
        }
        PhotoPickerTextFetcher texts = ImageGlobal.TEXT_FETCHER;
        ((TextView) findViewById(R.id.albums_title)).setText(texts.albumText());
        TextView cancel = findViewById(R.id.albums_cancel);
        cancel.setText(texts.cancelText());
        cancel.setOnClickListener(this);
        TextView empty = findViewById(R.id.albums_empty);
        empty.setText(texts.albumEmptyHint());
        ListView list = findViewById(R.id.albums_list);
        // The empty hint takes the list's place whenever the fetcher reports no albums.
        list.setEmptyView(empty);
        adapter = new AlbumAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the index into the fetcher's album list, the same index the adapter
        // uses.
        ImageFetcher.get().albumClick(this, position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.albums_cancel) {
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button, so the caller gets ImageGlobal.CANCEL rather than
        // the default result.
        cancel();
    }

    private void cancel() {
        setResult(ImageGlobal.CANCEL);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTOS) {
            return;
        }
        if (resultCode == ImageGlobal.CHOOSE_PHOTO_DONE) {
            Intent result = new Intent();
            // The selection is read from the fetcher, which PhotosActivity updated, and handed
            // back as a Parcelable list.
            result.putParcelableArrayListExtra(ImageGlobal.ALBUM_PHOTO_PATHS, ImageFetcher.get().getSelectedPhotos());
            setResult(ImageGlobal.CHOOSE_PHOTO_DONE, result);
            finish();
        } else {
            // Back from an album: its selection counts may have changed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rotation destroys the activity without finishing it; keeping the fetcher then lets the
        // refresh branch in onCreate reuse it.
        if (isFinishing()) {
            ImageFetcher.destroy();
        }
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ImageFetcher.get().getAlbumList().size();
        }

        @Override
        public Album getItem(int position) {
            return ImageFetcher.get().getAlbumList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumsActivity.this).inflate(R.layout.item_album, parent, false);
            }
            Album album = getItem(position);
            ImageView cover = convertView.findViewById(R.id.album_cover);
            TextView name = convertView.findViewById(R.id.album_name);
            TextView count = convertView.findViewById(R.id.album_count);
            TextView hint = convertView.findViewById(R.id.album_hint);
            name.setText(album.getBucketName());
            // Shows the album's total photo count, e.g. (12).
            count.setText("(" + album.getCount() + ")");
            if (album.getImageList().isEmpty()) {
                // Clearing matters because rows are recycled: without it, an empty album would
                // show the cover of the album last bound to this row.
                cover.setImageDrawable(null);
            } else {
                // The album's first photo serves as its cover, loaded from its file path and
                // cropped to fill the view.
                Glide.with(AlbumsActivity.this)
                        .load(new File(album.getImageList().get(0).getSourcePath()))
                        .centerCrop()
                        .into(cover);
            }
            PhotoPickerTextFetcher texts = ImageGlobal.TEXT_FETCHER;
            if (texts.isShowAlbumItemHint() && album.getSelectedCount() > 0) {
                // The first album holds all photos, so its count is the total chosen.
                hint.setText(position == 0
                        ? texts.albumTotalItemHintPrefix() + album.getSelectedCount() + texts.albumTotalItemHintSuffix()
                        : texts.albumSingleItemHintPrefix() + album.getSelectedCount() + texts.albumSingleItemHintSuffix());
                hint.setVisibility(View.VISIBLE);
            } else {
                // Hidden when hints are off or the album has no chosen photos, again so a recycled
                // row does not keep a stale hint.
                hint.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
