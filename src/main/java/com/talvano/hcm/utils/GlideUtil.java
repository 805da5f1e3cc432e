/*
 * Hands out a new default Glide RequestOptions on each call, never shared.
 */
package com.talvano.hcm.utils;

import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {
    public static RequestOptions options() {
        return new RequestOptions();
    }
}
