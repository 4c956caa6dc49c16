/*
 * Installs empty model and label files and stores a class count of 3 and a version of "7" in the
 * "Preferences" shared preferences. It then clears the recognizer singleton's preferences to act
 * like a newly started process. The test reaches the recognizer settings through the main screen's
 * settings tab and checks that the version shown comes from what was stored. It clears the
 * preferences again before opening the version screen and checks that screen's label the same way.
 */
package com.renlelio.android.setting.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.component.Recognizer;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings open the food recognizer's settings, which show the installed model's version, as does its version screen. */
@RunWith(RobolectricTestRunner.class)
public class RecognizerSettingTest {

    @Test
    public void settingsShowTheModelVersionInAFreshProcess() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        File model = new File(Environment.getExternalStorageDirectory(), Recognizer.MODEL_DIR);
        // The directory and both files are created empty. The test reads nothing from them.
        model.mkdirs();
        new File(model, Recognizer.MODEL_FILE).createNewFile();
        new File(model, Recognizer.LABEL_FILE).createNewFile();
        // commit writes synchronously, so the values are stored before any screen reads them.
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putInt("categoryNumber", 3).putString("version", "7").commit();
        // a new process: no screen has handed the recognizer its preferences yet
        Recognizer.getInstance().preferences = null;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuSetting).performClick();
        // The idle lets the settings tab appear, so llRecognizer exists when it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llRecognizer).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerSettingActivity.class.getName(), open.getComponent().getClassName());
        RecognizerSettingActivity settings = Robolectric.buildActivity(RecognizerSettingActivity.class, open).setup().get();
        // Showing "7" means the settings screen read the stored version even though the singleton
        // started with no preferences.
        assertEquals("7", ((TextView) settings.findViewById(R.id.tvModelVersion)).getText().toString());

        settings.findViewById(R.id.rlModelVersion).performClick();
        // The version screen's intent is only captured here. The screen is built after the
        // singleton is reset again.
        Intent version = shadowOf(settings).getNextStartedActivity();
        // the process restarts on the version screen; its version check goes to this machine (pom.xml)
        Recognizer.getInstance().preferences = null;
        RecognizerVersionActivity screen = Robolectric.buildActivity(RecognizerVersionActivity.class, version).setup().get();
        // The label must end with the stored version 7, read afresh by the version screen.
        assertEquals("현재 버전: 7", ((TextView) screen.findViewById(R.id.tvVersion)).getText().toString());
    }
}
