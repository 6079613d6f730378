/*
 * Runs one session against whatever activity the manifest launches, steered by system properties,
 * and prints each step. It sets the locale subtype and shows a toast only when those properties
 * are given. It then makes one pick, from the camera only if camera is true, and answers it with
 * the bytes of the image file. Finally it prints the result, the size and, on success, the four
 * corner pixels.
 */
package com.velnenor.areffect.unitydialogplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype.InputMethodSubtypeBuilder;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

// Plays a game script's part; the picker answers with the file of -Dimage. The README gives the command.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class GameScriptExample {
    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name from the launch intent and cast, so a launcher that is not
        // an ActivityProxy fails here.
        ActivityProxy activity = (ActivityProxy) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // The printed toast is null unless the locale check showed one.
        if (System.getProperty("locale") != null) {
            shadowOf(activity.getSystemService(InputMethodManager.class)).setCurrentInputMethodSubtype(
                    new InputMethodSubtypeBuilder().setSubtypeLocale(System.getProperty("locale")).build());
            System.out.println("locale supported: " + activity.isLocaleSupported() + ", toast: "
                    + ShadowToast.getTextOfLatestToast());
        }
        if (System.getProperty("toast") != null) {
            activity.showToast(System.getProperty("toast"), Toast.LENGTH_SHORT);
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        // Boolean.getBoolean is true only when the camera property equals "true", ignoring case;
        // if absent, the gallery is asked.
        activity.pickImage(Boolean.getBoolean("camera"));
        Intent asked = shadowOf(activity).getNextStartedActivity();
        System.out.println("asked: " + asked);
        Uri uri = Uri.parse("content://example/image");
        // The image property is required: without it the FileInputStream constructor throws. The
        // registered stream is a single stream, so it can be read only once.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(System.getProperty("image")));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));

        int w = activity.getPickImageWidth(), h = activity.getPickImageHeight();
        System.out.println("result: " + activity.getResult() + ", " + w + "x" + h);
        if (activity.getResult()) {
            int[] px = activity.getPickImagePixels();
            // The pixels are stored bottom-up, so these are the bottom-left, bottom-right,
            // top-left and top-right of the picture; for 2x3 the indices are 0, 1, 4 and 5.
            System.out.printf("corners: %08x %08x %08x %08x%n", px[0], px[w - 1], px[(h - 1) * w], px[h * w - 1]);
        }
        activity.clearPickImageResult();
    }
}
