/*
 * Supplies the picker's user-facing strings and one album display flag; a non-null implementation
 * set through PhotoPicker.textFetcher replaces the shared ImageGlobal.TEXT_FETCHER.
 */
package com.talvano.hcm.wtsoft.photopicker.interfaces;

public interface PhotoPickerTextFetcher {
    String completeText();

    String takePhotoText();

    String checkPhotoText();

    String pickerCancelText();

    String takePermissionHint();


    String maxNumHintPrefix();

    String maxNumHintSuffix();

    String cancelText();

    String albumText();
    boolean isShowAlbumItemHint();
    String photoEmptyHint();
    String albumEmptyHint();
    String allPhotoText();

    String albumSingleItemHintPrefix();

    String albumSingleItemHintSuffix();

    String albumTotalItemHintPrefix();

    String albumTotalItemHintSuffix();
}
