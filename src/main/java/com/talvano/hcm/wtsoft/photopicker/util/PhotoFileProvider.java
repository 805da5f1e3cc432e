package com.talvano.hcm.wtsoft.photopicker.util;

import androidx.core.content.FileProvider;

/**
 * FileProvider subclass used by the photo picker to share file URIs.
 */
public class PhotoFileProvider extends FileProvider {

}
