/*
 * Receives the outcome of one pick: the chosen photos, or null when nothing was picked.
 */
package com.talvano.hcm.wtsoft.photopicker.interfaces;

import androidx.annotation.Nullable;

import com.talvano.hcm.wtsoft.photopicker.model.Photo;

import java.util.List;

public interface PhotoPickerCallback {
    /**
     * @param photos 已选择的图像，若无，为null
     */
    void onPickerOver(@Nullable List<Photo> photos);
}
