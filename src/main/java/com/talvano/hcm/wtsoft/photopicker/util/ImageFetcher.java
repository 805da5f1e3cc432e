/*
 * Loads every image row from MediaStore into albums and tracks which photos the user has selected,
 * up to a limit. init builds a new single instance and its album list, refresh rebuilds the albums
 * while keeping selections, get returns the instance and destroy drops it. buildAlbumList puts a
 * virtual all-photos album first, then one album per bucket, with each photo in both. photoClick,
 * addSelectedPhoto and removeSelectedPhoto keep each Photo's flag, the ordered selection list and
 * every album's selected count in step.
 */
package com.talvano.hcm.wtsoft.photopicker.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.talvano.hcm.utils.ToastUtils;
import com.talvano.hcm.wtsoft.photopicker.activity.PhotosActivity;
import com.talvano.hcm.wtsoft.photopicker.model.Album;
import com.talvano.hcm.wtsoft.photopicker.model.Photo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于每次的图片的选择操作，并保持一个实例
 */
public class ImageFetcher {
    /**
     * 存放所有照片的虚拟相册的id
     */
    private static final String ALL_PHOTOS_ALBUM_ID = "PhotoPicker_An_Album_Containing_All_Photos_ID";

    /**
     * ImageFetcher的实例
     */
    private static ImageFetcher instance = null;

    /**
     * 可选择的最多照片数
     */
    public int availableSize;

    /**
     * 相册列表(所有与相册相关的数据来源)
     */
    private ArrayList<Album> albumList = new ArrayList<>();

    /**
     * 当前被选中的照片
     */
    private LinkedList<Photo> selectedPhotos = new LinkedList<>();

    /**
     * 当前展示在界面上的相册
     */
    private Album showingAlbum = new Album();

    /**
     * 构造函数为私有化，这样此类便只是单例模式
     */
    private ImageFetcher() {
        // Used only by get() when init never ran, giving single-choice mode.
        availableSize = 1;
    }

    private ImageFetcher(int availableSize) {
        this.availableSize = availableSize;
    }

    /**
     * 初始化ImageFetcher的数据，新建相册列表。
     *
     * @param context 上下文
     */
    public static void init(Context context, int availableSize) {
        // Replaces any previous instance, so earlier selections and albums are dropped before the
        // MediaStore query runs.
        instance = new ImageFetcher(availableSize);
        instance.buildAlbumList(context);
    }

    /**
     * 刷新ImageFetcher的数据，重新载入相册。
     *
     * @param context 上下文
     */
    public static void refresh(Context context) {
        // Keeps the current selections and availableSize; only the album list is rebuilt, its
        // photos and counts marked with the kept selections.
        if (instance == null) {
            instance = new ImageFetcher(1);
        }
        instance.buildAlbumList(context);
    }

    public static ImageFetcher get() {
        if (instance == null) {
            Log.e(ImageFetcher.class.getSimpleName(), "你还没有调用" + ImageFetcher.class.getName() + "的init方法进行初始化");
            // The fallback instance has empty lists and no albums, since buildAlbumList is not run
            // here.
            instance = new ImageFetcher();
        }
        return instance;
    }

    /**
     * 销毁ImageFetcher的数据
     */
    public static void destroy() {
        if (instance != null) {
            instance.availableSize = 1;
            // Nulls the lists on the detached object, so a reference still held to it fails on
            // use; get() afterwards builds a new instance.
            instance.albumList = null;
            instance.selectedPhotos = null;
            instance.showingAlbum = null;
            instance = null;
        }
    }

    public List<Album> getAlbumList() {
        return albumList;
    }

    public Album getShowingAlbum() {
        return showingAlbum;
    }

    public ArrayList<Photo> getSelectedPhotos() {
        // Returns a copy, so a caller that changes it does not alter the selection order kept
        // here.
        return new ArrayList<>(selectedPhotos);
    }

    /**
     * Gives the photo's 1-based place in the selection order, matched by photo id, or 0 when it is
     * not flagged selected or is not found; the third photo picked returns 3.
     */
    public int getPhotoInSelectedListPosition(Photo photo) {
        if (!photo.isSelected()) {
            return 0;
        }
        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (selectedPhotos.get(i).getPhotoId().equals(photo.getPhotoId())) {
                return i + 1;
            }
        }
        return 0;
    }

    public int getAvailableSize() {
        return availableSize;
    }

    public int getSelectedNum() {
        return selectedPhotos.size();
    }

    public void albumClick(Activity activity, int position) {
        // An out-of-range position leaves showingAlbum unchanged, but PhotosActivity is still
        // started with that position under request code 1.
        if (position >= 0 && position < albumList.size()) {
            showingAlbum = albumList.get(position);
        }
        Intent intent = new Intent(activity, PhotosActivity.class);
        intent.putExtra(ImageGlobal.ALBUM_POSITION, position);
        activity.startActivityForResult(intent, 1);
    }

    public void photoClick(Photo photo) {
        // Decides by the photo's own flag, so that flag and selectedPhotos must agree.
        if (photo.isSelected()) {
            removeSelectedPhoto(photo);
        } else {
            addSelectedPhoto(photo);
        }
    }

    public void addSelectedPhoto(Photo photo) {
        // Single-choice mode: a new pick deselects the previous photo and zeroes its album's count
        // instead of showing the limit toast.
        if (availableSize == 1) {
            for (Photo selectedPhoto : selectedPhotos) {
                selectedPhoto.setSelected(false);

                for (Album album : albumList) {
                    if (album.getId().equals(selectedPhoto.getAlbumId())) {
                        album.setSelectedCount(0);
                    }
                }
            }
            selectedPhotos.clear();

        } else if (selectedPhotos.size() >= availableSize) {
            //如果数量到达了最大数量，不应该继续添加照片
            ToastUtils.show(ImageGlobal.TEXT_FETCHER.maxNumHintPrefix() + availableSize + ImageGlobal.TEXT_FETCHER.maxNumHintSuffix());
            return;
        }

        photo.setSelected(true);
        selectedPhotos.add(photo);
        // While the all-photos album is shown, the photo's real album is found by album id;
        // otherwise the shown album is its album and is bumped directly.
        if (showingAlbum.getId().equals(ALL_PHOTOS_ALBUM_ID)) {
            for (Album album : albumList) {
                if (album.getId().equals(photo.getAlbumId())) {
                    album.addSelectedCount();
                }
            }
        } else {
            showingAlbum.addSelectedCount();
        }
        // Index 0 is the all-photos album that buildAlbumList adds first whenever the query has
        // rows, and its count is set to the selection size, so 3 selected gives 3.
        albumList.get(0).setSelectedCount(selectedPhotos.size());
    }

    public void removeSelectedPhoto(Photo photo) {
        photo.setSelected(false);
        // LinkedList.remove(Object) matches by Photo.equals; buildAlbumList swaps rebuilt photo
        // objects into this list, so the objects shown in albums are the ones held here.
        selectedPhotos.remove(photo);
        if (showingAlbum.getId().equals(ALL_PHOTOS_ALBUM_ID)) {
            for (Album album : albumList) {
                if (album.getId().equals(photo.getAlbumId())) {
                    album.subSelectedCount();
                }
            }
        } else {
            showingAlbum.subSelectedCount();
        }
        albumList.get(0).setSelectedCount(selectedPhotos.size());
    }


    /**
     * 构造相册列表
     */
    private void buildAlbumList(Context context) {
        if (albumList == null) {
            albumList = new ArrayList<>();
        }
        // Clears in place, so a List reference returned earlier by getAlbumList sees the rebuilt
        // albums.
        albumList.clear();

        Cursor cursor = null;
        try {
            long startTime = System.currentTimeMillis();
            //建立字段名映射
            String[] columns = new String[]{
                    MediaStore.Images.Media._ID,//图片ID
                    MediaStore.Images.Media.BUCKET_ID,//相册ID
                    MediaStore.Images.Media.DATA,//路径
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,//所属相册名
            };

            //获取指向图片的Cursor
            ContentResolver contentResolver = context.getContentResolver();
            Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            //结果集默认按_ID升序排列，因此下面从最后一行倒序读取，使最新的图片排在前面
            cursor = contentResolver.query(targetUri, columns, null, null, null);

            // An empty or failed query leaves albumList empty and showingAlbum as it was, with no
            // all-photos album at index 0.
            if (cursor != null && cursor.moveToLast()) {

                //找出指定列所在结果集的对应位置
                int idIndex, dataIndex, bucketNameIndex, bucketIdIndex;
                idIndex = cursor.getColumnIndexOrThrow(columns[0]);
                dataIndex = cursor.getColumnIndexOrThrow(columns[2]);
                bucketNameIndex = cursor.getColumnIndexOrThrow(columns[3]);
                bucketIdIndex = cursor.getColumnIndexOrThrow(columns[1]);

                //增加一个存放所有图片的虚拟相册
                Album entireAlbum = new Album();
                entireAlbum.setId(ALL_PHOTOS_ALBUM_ID);
                entireAlbum.setBucketName(ImageGlobal.TEXT_FETCHER.allPhotoText());
                // Each rebuild resets the shown album to the all-photos album.
                showingAlbum = entireAlbum;
                albumList.add(entireAlbum);

                //循环读取游标的各项数据并存入bean
                do {
                    //获取图片id
                    String id = cursor.getString(idIndex);

                    //获取图片路径
                    String path = cursor.getString(dataIndex);

                    //获取相册名
                    String name = cursor.getString(bucketNameIndex);

                    //相册id
                    String bucketId = cursor.getString(bucketIdIndex);

                    //在已有的相册中查找，如果存在，则将此张照片放入相册
                    Album album = null;
                    // Linear search over the albums found so far; a bucket's album is created at
                    // its first row, so album order follows each bucket's newest photo.
                    for (Album albumItem : albumList) {
                        if (albumItem.getId().equals(bucketId)) {
                            album = albumItem;
                            break;
                        }
                    }

                    if (album == null) {
                        //如果不存在此相册则创建，并放入相册list
                        album = new Album();
                        album.setId(bucketId);
                        album.setBucketName(name);
                        albumList.add(album);
                    }
                    //图片数量自增1
                    entireAlbum.addCount();
                    album.addCount();

                    //获取图片的其他信息
                    Photo photo = new Photo();
                    photo.setAlbumId(bucketId);
                    photo.setPhotoId(id);
                    photo.setSourcePath(path);
                    // A photo kept selected through refresh() stays selected, as the new object.
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        // Matches by id, since the selection holds objects from the previous
                        // build; the selected counts are rebuilt to match the kept selections.
                        if (selectedPhotos.get(i).getPhotoId().equals(id)) {
                            photo.setSelected(true);
                            selectedPhotos.set(i, photo);
                            entireAlbum.addSelectedCount();
                            album.addSelectedCount();
                        }
                    }

                    //放入列表
                    entireAlbum.getImageList().add(photo);
                    album.getImageList().add(photo);
                } while (cursor.moveToPrevious());
            }
            long endTime = System.currentTimeMillis();
            Log.d(ImageFetcher.class.getSimpleName(), "use time: " + (endTime - startTime) + " ms");
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
