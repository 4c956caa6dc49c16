/*
 * Drives HealthDiaryMealActivity's photo button for a logged-in normal user with camera and
 * storage permissions granted. The camera test lays out a small label file and model file in
 * external storage and records the category count and version in preferences. It then lets the
 * activity start the capture, writes a JPEG into the file the activity created, returns RESULT_OK
 * and waits until the recognizer's result list is started. The album test checks that choosing the
 * album asks for any image through a GET_CONTENT request wrapped in a chooser.
 */
package com.renlelio.android.health;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Recognizer;
import com.renlelio.android.health.classify.RecognizerResultListActivity;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** With a food model, a meal photo taken with the camera goes to the recognizer's result list; the album asks the gallery for any image. */
@RunWith(RobolectricTestRunner.class)
public class HealthDiaryMealActivityTest {

    /**
     * Writes the text as UTF-8, so the labels keep their characters.
     */
    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void cameraPhotoOfTheMealIsRecognized() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File model = new File(Environment.getExternalStorageDirectory(), Recognizer.MODEL_DIR);
        model.mkdirs();
        write(new File(model, Recognizer.LABEL_FILE), "사과\n시금치\n블루베리\n");
        write(new File(model, Recognizer.MODEL_FILE), "Mul final_result\n1 0 0 0\n0 1 0 0\n0 0 1 0\n");
        // categoryNumber 3 agrees with the three labels written above.
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putInt("categoryNumber", 3).putString("version", "7").commit();
        // The capture file is expected in DCIM/Camera, which has to exist and start empty for the
        // file count below.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        // These are static and could still hold a file and URI from an earlier test, so they are
        // cleared before this capture.
        HealthDiaryDetailFragment.mImageCaptureFile = null;
        HealthDiaryDetailFragment.mImageCaptureUri = null;

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent open = new Intent(app, HealthDiaryMealActivity.class).putExtra("MEAL_TYPE", 1).putExtra("DATE", CommonUtils.getToday());
        HealthDiaryMealActivity meal = Robolectric.buildActivity(HealthDiaryMealActivity.class, open).setup().get();
        meal.findViewById(R.id.ivMealImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // camera

        ShadowActivity shadow = shadowOf(meal);
        ShadowActivity.IntentForResult shot = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera saves its picture in the file it was handed
        File[] taken = camera.listFiles();
        // Exactly one file means the activity created the capture file before starting the camera.
        assertEquals(1, taken.length);
        // A real JPEG is written so the activity has an image to decode from that file.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(taken[0])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, as when the camera writes to the file it was handed, so the
        // activity has to read that file.
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult recognize = null;
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
        // work posted back from recognition can start the next activity.
        for (int i = 0; i < 250 && recognize == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            recognize = shadow.getNextStartedActivityForResult();
        }
        assertNotNull(recognize);
        assertEquals(RecognizerResultListActivity.class.getName(), recognize.intent.getComponent().getClassName());
        assertEquals(22, recognize.requestCode);
        // The recognizer's cropped bitmap has the model's input width, which shows the photo went
        // through the recognizer's preparation.
        assertEquals(Recognizer.INPUT_SIZE, Recognizer.getInstance().croppedBitmap.getWidth());
    }

    @Test
    public void albumAsksTheGalleryForAnyImage() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent open = new Intent(app, HealthDiaryMealActivity.class).putExtra("MEAL_TYPE", 1).putExtra("DATE", CommonUtils.getToday());
        HealthDiaryMealActivity meal = Robolectric.buildActivity(HealthDiaryMealActivity.class, open).setup().get();
        meal.findViewById(R.id.ivMealImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // album

        ShadowActivity.IntentForResult pick = shadowOf(meal).getNextStartedActivityForResult();
        assertEquals(13, pick.requestCode);
        // The started intent carries the actual request in EXTRA_INTENT, as an intent built by
        // Intent.createChooser does.
        Intent asked = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
    }
}
