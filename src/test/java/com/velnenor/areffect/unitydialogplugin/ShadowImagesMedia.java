/*
 * Replaces MediaStore.Images.Media.getBitmap in tests that name this class in @Config, so picks
 * answered with a content Uri decode the stream registered for it.
 */
package com.velnenor.areffect.unitydialogplugin;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

// Decodes the Uri's stream, as the platform does; Robolectric's own shadow ignores the Uri.
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        Bitmap bmp = BitmapFactory.decodeStream(cr.openInputStream(url));
        // BitmapFactory gives null when the bytes are no image; throwing here makes that a failed
        // load for callers instead of a null bitmap.
        if (bmp == null) {
            throw new IOException("Nothing decodes " + url);
        }
        return bmp;
    }
}
