/*
 * Holds shared constants for the photo picker: distinct int codes, the Intent extra keys such as
 * the album position that albumClick sends, and the text source.
 */
package com.talvano.hcm.wtsoft.photopicker.util;

import com.talvano.hcm.wtsoft.photopicker.interfaces.PhotoPickerTextFetcher;

public class ImageGlobal {

    public static final int TAKE_PHOTO = 31619;

    public static final int CHOOSE_IMG = 32629;

    public static final int CHOOSE_PHOTO_DONE = 33639;

    public static final int CANCEL = 34649;

    public static final String ALBUM_POSITION = "album_position";

    public static final String AVAILABLE_SIZE = "available_size";

    /**
     * Not final, so another PhotoPickerTextFetcher can be put in its place; ImageFetcher reads it
     * when it shows the limit toast and builds albums.
     */
    public static PhotoPickerTextFetcher TEXT_FETCHER = new DefaultTextFetcher();

    public static final String TAKE_PHOTO_PATH = "take_photo_path";

    public static final String ALBUM_PHOTO_PATHS = "album_photo_paths";

}
