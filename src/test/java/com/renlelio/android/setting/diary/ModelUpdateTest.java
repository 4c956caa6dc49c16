/*
 * Logs in as an online user and opens the recognizer's version screen against the rule's server.
 * It waits until the screen finds a newer model, version "1". Confirming the update dialog starts
 * the download. Once the screen reports it is latest, the model and label files in the
 * recognizer's external-storage directory must match the server's bytes exactly, and the
 * recognizer must report the new version and five classes.
 */
package com.renlelio.android.setting.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.renlelio.android.R;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.Recognizer;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The recognizer's version screen finds a newer model on the recognizer server and downloads it with its labels. */
@RunWith(RobolectricTestRunner.class)
public class ModelUpdateTest {
    @Rule
    public final ServerRule mServer = new ServerRule();

    @Test
    public void newerModelAndLabelsDownload() throws Exception {
        ScreensTestLogin.login(UserType.ONLINE);
        Robolectric.buildActivity(BasicActivity.class).setup(); // the app's screens behind it
        RecognizerVersionActivity screen = Robolectric.buildActivity(RecognizerVersionActivity.class).setup().get();
        // The version check finishes asynchronously, so the test waits for isLatest to turn false
        // instead of asserting at once.
        ServerRule.await(() -> !screen.isLatest);
        assertEquals("1", screen.finalVersion);

        screen.findViewById(R.id.btnUpdate).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button accepts the download. The test then waits for the screen to mark
        // itself latest again.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.await(() -> screen.isLatest);

        File dir = new File(Environment.getExternalStorageDirectory(), Recognizer.MODEL_DIR);
        // Whole file contents are compared, so a partial or truncated download fails.
        assertArrayEquals(mServer.server.recognizer.model, Files.readAllBytes(new File(dir, Recognizer.MODEL_FILE).toPath()));
        assertArrayEquals(mServer.server.recognizer.labels, Files.readAllBytes(new File(dir, Recognizer.LABEL_FILE).toPath()));
        assertEquals("1", Recognizer.getInstance().getModelVersion());
        // The class count is read after the download and must be five.
        assertEquals(5, Recognizer.NUM_CLASSES);
    }
}
