/*
 * Supplies the built-in Chinese UI strings for the photo picker through the PhotoPickerTextFetcher
 * interface. ImageGlobal.TEXT_FETCHER holds an instance by default, and ImageFetcher reads the
 * limit hint and the all-photos album name from it.
 */
package com.talvano.hcm.wtsoft.photopicker.util;

import com.talvano.hcm.wtsoft.photopicker.interfaces.PhotoPickerTextFetcher;

public class DefaultTextFetcher implements PhotoPickerTextFetcher {

    @Override
    public String maxNumHintPrefix() {
        // ImageFetcher joins this prefix, the limit and the suffix into one toast when a pick
        // would pass availableSize; for a limit of 9 the toast is this prefix, then 9, then the
        // suffix.
        return "最多选择";
    }

    @Override
    public String maxNumHintSuffix() {
        return "张图片";
    }

    @Override
    public String takePhotoText() {
        return "拍  照";
    }

    @Override
    public String checkPhotoText() {
        return "从相册选择";
    }

    @Override
    public String cancelText() {
        return "取消";
    }

    @Override
    public String pickerCancelText() {
        return "取  消";
    }

    @Override
    public String allPhotoText() {
        return "所有照片";
    }

    @Override
    public String takePermissionHint() {
        return "未授予拍照或存储权限，请在设置中打开权限后再试";
    }

    @Override
    public String photoEmptyHint() {
        return "没有照片";
    }

    /**
     * Always returns true. Each album hint below is a prefix and suffix pair of constant strings
     * with no count inside.
     */
    @Override
    public boolean isShowAlbumItemHint() {
        return true;
    }

    @Override
    public String albumTotalItemHintPrefix() {
        return "共选";
    }

    @Override
    public String albumTotalItemHintSuffix() {
        return "张";
    }

    @Override
    public String albumSingleItemHintPrefix() {
        return "已选";
    }

    @Override
    public String albumSingleItemHintSuffix() {
        return "张";
    }

    @Override
    public String albumEmptyHint() {
        return "没有读取到相册";
    }

    @Override
    public String albumText() {
        return "相册";
    }

    @Override
    public String completeText() {
        return "完成";
    }
}
