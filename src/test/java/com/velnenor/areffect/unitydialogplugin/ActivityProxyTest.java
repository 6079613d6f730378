/*
 * Tests ActivityProxy under Robolectric by building it from the app's launch intent and calling
 * its public methods one at a time. Image picks are checked through the intents the shadow
 * activity records. They are answered with receiveResult and a content Uri whose stream is an
 * in-memory PNG, which ShadowImagesMedia decodes. JUnit makes a new instance for each test, so
 * every test gets a fresh activity and result state.
 */
package com.velnenor.areffect.unitydialogplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.WindowManager;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class ActivityProxyTest {
    /**
     * Action and type each followed by a space; tests append the expected target package, which
     * prints as "null" when the intent names none.
     */
    private static final String PICK = "android.intent.action.GET_CONTENT image/* ";
    private static final String COMPANION = "com.velnenor.androidapp.cameraaddon.stickercreator";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Resolves the launcher activity from the manifest; the first test checks that this is
     * ActivityProxy.
     */
    private final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    /**
     * setup runs the activity through create, start and resume, so the window flags and action bar
     * checked below are those left after onCreate.
     */
    private final ActivityProxy activity = Robolectric.buildActivity(ActivityProxy.class, launch).setup().get();

    @Test
    public void launchIntentStartsActivityProxyFullscreenWithoutActionBar() {
        assertEquals(ActivityProxy.class.getName(), launch.getComponent().getClassName());
        assertNull(activity.getActionBar());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void pickImageOrPhotoAsksCompanionAppThenAnyPicker() {
        activity.pickImage(false);
        assertEquals(PICK + COMPANION, nextStarted());
        activity.pickImage(true);
        assertEquals("android.media.action.IMAGE_CAPTURE null " + COMPANION, nextStarted());
        withoutCompanionApp();
        activity.pickImage();
        assertEquals(PICK + "null", nextStarted());
        activity.pickImage(true);
        assertEquals(PICK + "null", nextStarted());
    }

    @Test
    public void receivedImageGivesPixelsFlippedBottomUp() {
        // A 2x3 bitmap, rows top to bottom: red green, blue yellow, cyan magenta; flipped
        // bottom-up this gives cyan magenta, blue yellow, red green, as asserted below.
        int[] rows = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(rows, 2, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://images/picked.png");
        // The supplier makes a new stream on every open, so the same Uri can be picked again
        // further down.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));

        answerPick(Activity.RESULT_OK, uri);
        assertEquals("true 2x3", picked());
        assertArrayEquals(new int[] {0xFF00FFFF, 0xFFFF00FF, 0xFF0000FF, 0xFFFFFF00, 0xFFFF0000, 0xFF00FF00},
                activity.getPickImagePixels());
        // A cancelled pick keeps the earlier result, while clearPickImageResult resets it to
        // false, 0x0 and null pixels.
        answerPick(Activity.RESULT_CANCELED, null);
        assertEquals("true 2x3", picked());
        activity.clearPickImageResult();
        assertEquals("false 0x0", picked());
        assertNull(activity.getPickImagePixels());

        // A good pick followed by one whose Uri has no registered stream: the failed load wipes
        // the earlier result, unlike the cancel above.
        answerPick(Activity.RESULT_OK, uri);
        answerPick(Activity.RESULT_OK, Uri.parse("file:///missing/picked.png"));
        assertEquals("false 0x0", picked());
        assertNull(activity.getPickImagePixels());
    }

    @Test
    public void unsupportedKeyboardLocaleShowsToast() {
        // With no input method subtype set, the locale counts as supported; en_US passes silently,
        // while hi_IN fails and shows the toast.
        assertTrue(activity.isLocaleSupported());
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        shadowOf(imm).setCurrentInputMethodSubtype(new InputMethodSubtypeBuilder().setSubtypeLocale("en_US").build());
        assertTrue(activity.isLocaleSupported());
        assertNull(ShadowToast.getLatestToast());
        shadowOf(imm).setCurrentInputMethodSubtype(new InputMethodSubtypeBuilder().setSubtypeLocale("hi_IN").build());
        assertFalse(activity.isLocaleSupported());
        assertEquals("The entered character is not supported for 3D drawing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showToastShowsTextForDuration() {
        activity.showToast("Hello", Toast.LENGTH_LONG);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    private void withoutCompanionApp() {
        // With checkActivities on, only intents that a registered activity can handle may start;
        // the companion package has none, so only this picker resolves.
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Pick");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_GET_CONTENT, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        shadowOf(app).checkActivities(true);
    }

    private String nextStarted() {
        // Pops the oldest started intent, so each call matches one earlier start in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started.getAction() + " " + started.getType() + " " + started.getPackage();
    }

    private void answerPick(int resultCode, Uri uri) {
        activity.pickImage();
        // The result must answer the very intent the activity started; a cancel carries no data
        // intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode,
                uri == null ? null : new Intent().setData(uri));
    }

    private String picked() {
        return activity.getResult() + " " + activity.getPickImageWidth() + "x" + activity.getPickImageHeight();
    }
}
