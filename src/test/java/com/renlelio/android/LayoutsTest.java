package com.renlelio.android;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.renlelio.android.setting.diary.NotSentDetailActivity;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;

/** Every layout inflates with the views it names; item_pic only inside NotSentDetailActivity, so that hosts all. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ScreensTestLogin.login(UserType.NORMAL);
        NotSentDetailActivity host = Robolectric.buildActivity(NotSentDetailActivity.class,
                new android.content.Intent().putExtra("name", "rice")).setup().get();
        LayoutInflater inflater = LayoutInflater.from(host);
        // the app's own layouts; R.layout also holds the support library's
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.length() - ".xml".length());
            int id = host.getResources().getIdentifier(name, "layout", host.getPackageName());
            assertNotNull(name, inflater.inflate(id, new FrameLayout(host), false));
        }
    }
}
