/*
 * Fluent singleton front end for the photo picker: get() creates or reuses one static instance,
 * callback, size and textFetcher configure it, and show() opens a PhotoPickerDialog carrying the
 * callback and, when nonzero, the size as an argument. The dialog launches the camera or album
 * from the host activity, whose result must then be passed to the static handleResult.
 * handleResult turns the request code into a photo list or null for the callback.
 * createNewPhotoFile records the camera target in lastPhoto so that result can be reported, and
 * every handled result clears the instance, so each pick needs a fresh get() chain.
 */
package com.talvano.hcm.wtsoft.photopicker.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.talvano.hcm.wtsoft.photopicker.interfaces.PhotoPickerCallback;
import com.talvano.hcm.wtsoft.photopicker.interfaces.PhotoPickerTextFetcher;
import com.talvano.hcm.wtsoft.photopicker.model.Photo;
import com.talvano.hcm.wtsoft.photopicker.util.ImageGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {
    /**
     * Shared picker, created by get() and set back to null at the end of handleResult.
     */
    private static PhotoPicker instance;
    private PhotoPickerCallback photoPickerCallback;
    /**
     * Maximum photo count handed to the album; defaults to 1, and 0 makes show() send no arguments
     * at all.
     */
    private int availableSize = 1;
    /**
     * 存放非相册拍照的photo记录
     */
    private Photo lastPhoto;

    private PhotoPicker() {
    }

    /**
     * Names the file by the current time in milliseconds under a fixed folder of the external
     * storage root, removes any existing file of that name, and stores its path in lastPhoto so
     * handleResult can report it.
     */
    File createNewPhotoFile() {
        String dir =
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/dangjianyun/images/";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String photoPath = dir + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File photoFile = new File(photoPath);
        if (photoFile.exists()) {
            photoFile.delete();
        }
        lastPhoto = new Photo();
        lastPhoto.setSourcePath(photoFile.getAbsolutePath());
        return photoFile;
    }

    public static PhotoPicker get() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    /**
     * Must receive the host activity's result. TAKE_PHOTO with RESULT_OK yields a list holding
     * lastPhoto, which is empty if no file was created; album success yields the parcelable list
     * from the intent; any other result code yields null. Unmatched request codes still reach the
     * reset below.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data) {
        if (instance == null) {
            return;
        }
        switch (requestCode) {
            // camera request
            case ImageGlobal.TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    List<Photo> photos = new ArrayList<>();
                    if (instance.lastPhoto != null) {
                        photos.add(instance.lastPhoto);
                    }
                    if (instance.photoPickerCallback != null) {
                        instance.photoPickerCallback.onPickerOver(photos);
                    }
                } else {
                    if (instance.photoPickerCallback != null) {
                        instance.photoPickerCallback.onPickerOver(null);
                    }
                }
                break;
            // album request
            case ImageGlobal.CHOOSE_IMG:
                // Album success is signalled by the custom code CHOOSE_PHOTO_DONE, not RESULT_OK.
                if (resultCode == ImageGlobal.CHOOSE_PHOTO_DONE) {
                    ArrayList<Photo> pickedPhotos =
                            data.getParcelableArrayListExtra(ImageGlobal.ALBUM_PHOTO_PATHS);
                    if (instance.photoPickerCallback != null) {
                        instance.photoPickerCallback.onPickerOver(pickedPhotos);
                    }
                } else {
                    if (instance.photoPickerCallback != null) {
                        instance.photoPickerCallback.onPickerOver(null);
                    }
                }
                break;
        }
        // Resets state so a later get() starts over with size 1 and no callback.
        instance.lastPhoto = null;
        instance.photoPickerCallback = null;
        instance = null;
    }

    public PhotoPicker callback(PhotoPickerCallback photoPickerCallback) {
        this.photoPickerCallback = photoPickerCallback;
        return this;
    }

    public PhotoPicker size(int size) {
        this.availableSize = size;
        return this;
    }

    public PhotoPicker textFetcher(PhotoPickerTextFetcher textFetcher) {
        if (textFetcher != null) {
            ImageGlobal.TEXT_FETCHER = textFetcher;
        }
        return this;
    }

    public void show(Activity activity) {
        final PhotoPickerDialog dialog = new PhotoPickerDialog();
        if (availableSize != 0) {
            Bundle args = new Bundle();
            args.putInt(ImageGlobal.AVAILABLE_SIZE, availableSize);
            dialog.setArguments(args);
        }
        dialog.photoPickerCallback = this.photoPickerCallback;
        dialog.show(activity.getFragmentManager(), "PhotoPickerDialog");
    }
}
