package com.renlelio.android.member;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.dashboard.DashboardFragment;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shop member picked from the member list opens the main screen on their dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @Test
    public void pickedMemberOpensTheDashboard() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        app.clear();
        UserInfo member = new UserInfo();
        member.setUserType(UserType.SHOP_MEMBER);
        member.setName("Member");
        member.setSex("FEMALE");
        member.setBirthday(new int[]{1985, 6, 1});
        member.setHeight(1.62f);
        DBHelper.useUser(app).insertUser("member@example.com", "x", member);

        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MemberActivity members = Robolectric.buildActivity(MemberActivity.class).setup().get();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = members.findViewById(R.id.listMember);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent next = shadowOf(members).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("member@example.com", app.getUserInfo().getEmail());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
    }
}
