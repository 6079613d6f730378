/*
 * Lets a Unity game pick or capture an image through another app and read it back as flipped ARGB
 * pixels, and shows toasts or checks the keyboard locale on its behalf. A pickImage call only
 * launches a request, and the image arrives later in onActivityResult, which decodes it and fills
 * the shared fields mResult, mPixels, mWidth and mHeight. Callers then poll getResult, read the
 * pixels and size through the getters, and reset everything with clearPickImageResult before the
 * next pick.
 */
package com.velnenor.areffect.unitydialogplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ActivityProxy extends UnityPlayerNativeActivity {
    /**
     * True only once a complete pixel array and its size are stored, so callers should check it
     * before reading the pixels.
     */
    private boolean mResult = false;
    /**
     * Row-major, mWidth times mHeight entries, with the source image's bottom row stored first
     * because of the flip.
     */
    private int mPixels[] = null;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Set in onCreate and used by the toasts, so toasts need the activity to be created first.
     */
    private Context mCtx = null;
    private static final int GALLERY_INTENT_CALLED = 0;
    /**
     * All three launches use request code 1, so onActivityResult treats the gallery, camera and
     * fallback pickers alike.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        mCtx = this;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getData() != null) {
                    // Clears the previous pick before decoding, so a failed decode leaves no stale
                    // pixels that a caller could mistake for the new image.
                    clearPickImageResult();
                    Uri originalUri = data.getData();
                    if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    try {

                        Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                originalUri);
                        mWidth = bmp.getWidth();
                        mHeight = bmp.getHeight();

                        // Flip vertically so the pixel rows start from the bottom-left
                        Matrix mtx = new Matrix();
                        mtx.preScale(1.0f, -1.0f);
                        // The matrix mirrors the rows. For a 4x3 image, index 0 of mPixels then
                        // holds the original bottom-left pixel.
                        bmp = Bitmap.createBitmap(bmp, 0, 0, mWidth, mHeight, mtx, true);

                        // For example, 1000x800 gives 800,000 ints, about 3.2 MB.
                        mPixels = new int[mWidth * mHeight];

                        // The stride equals mWidth, so rows are packed and pixel (x, y) sits at y
                        // * mWidth + x.
                        bmp.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
                        // Set last so the flag never reports a half-filled result.
                        mResult = true;

                    } catch (FileNotFoundException e) {
                        // State stays cleared from the earlier reset, so getResult returns false.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // Too large to decode and flip in memory: nothing is picked.
                        clearPickImageResult();
                        e.printStackTrace();
                    }

                }
            }
        }

    }

    public boolean getResult() {
        return mResult;
    }

    public int[] getPickImagePixels() {
        return mPixels;
    }

    public int getPickImageWidth() {
        return mWidth;
    }

    public int getPickImageHeight() {
        return mHeight;
    }

    public void clearPickImageResult() {
        mResult = false;
        mPixels = null;
        mWidth = 0;
        mHeight = 0;
    }

    @SuppressLint("InlinedApi")
    public void pickImage() {
        // Targets one fixed package; if nothing resolves it, the launch throws and the generic
        // picker is tried instead.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.setPackage("com.velnenor.androidapp.cameraaddon.stickercreator");
        try {
            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        } catch (Exception e) {
            gotToPlayApp();
        }
    }

    @SuppressLint("InlinedApi")
    public void pickImage(boolean showCameraOrImage) {
        // False falls back to the gallery pick, and true asks the same package for a camera
        // capture, whose result goes through the same handler.
        if (!showCameraOrImage) {
            pickImage();
        } else {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setPackage("com.velnenor.androidapp.cameraaddon.stickercreator");
            try {
                startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
            } catch (Exception e) {
                gotToPlayApp();
            }
        }

    }

    @SuppressLint("InlinedApi")
    public void gotToPlayApp() {
        // Has no package restriction, so any installed image provider can answer, and a failure
        // here is only logged.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false and shows a toast when the current input method subtype's locale starts with a
     * listed code, for example "hi_IN" matching "hi". Returns true when there is no input method
     * manager or subtype.
     */
    public boolean isLocaleSupported() {
        String UNSUPPORTED_LOCALE_LIST[] = {
            "ar", // Arabic
            "bn", // Bengali
            "fa", // Farsi
            "hi", // Hindi
            "hy", // Armenian
            "iw", // Hebrew
            "ka", // Georgian
            "kn", // Kannada
            "ml", // Malayalam
            "mr", // Marathi
            "ta", // Tamil
            "te", // Telugu
            "th", // Thai
        };
        boolean localeOk = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if ((imm != null) && (imm.getCurrentInputMethodSubtype() != null)) {
            String locale = imm.getCurrentInputMethodSubtype().getLocale();
            localeOk = true;
            for (String unsLoc : UNSUPPORTED_LOCALE_LIST) {
                if (locale.startsWith(unsLoc)) {
                    localeOk = false;
                    // Posted with runOnUiThread so the toast is shown whatever thread calls this
                    // method.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String eText = "The entered character is not supported for 3D drawing.";
                            Toast.makeText(mCtx, eText, Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }
            }
        }

        return localeOk;
    }

    public void showToast(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The duration goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT
                // or Toast.LENGTH_LONG.
                Toast.makeText(mCtx, text, duration).show();
            }
        });
    }
}
