package com.dorvatia.love.widget.crop;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Opens images for cropping: a picked or shot image's address gives its {@link ImageSource}.
 */
public class CropImageManager {

    private final ContentResolver resolver;
    private final Uri uri;
    private final CropConfig config;

    private CropImageManager(ContentResolver resolver, Uri uri, CropConfig config) {
        this.resolver = resolver;
        this.uri = uri;
        this.config = config;
    }

    public static CropImageManager create(ContentResolver resolver, Uri uri, int sort) {
        return new CropImageManager(resolver, uri, new CropConfig(sort));
    }

    /** The image at the address (file or content), or null for none. */
    public ImageSource getImage(Uri image) {
        Uri target = image != null ? image : uri;
        if (target == null || target.getScheme() == null) {
            return null;
        }
        return new UriImage(config, resolver, target);
    }
}
