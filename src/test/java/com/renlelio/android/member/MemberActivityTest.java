/*
 * Walks from the login screen to the member list, adds a member through the join and sign-up
 * screens against the test server rule, and returns to the list. It then picks the new member and
 * checks that MainActivity shows the dashboard for that member. AsyncTask work started after the
 * login screen is held on a paused executor until the test drains it. The list count, the stored
 * user info and the fragment shown are all asserted.
 */
package com.renlelio.android.member;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renlelio.android.LoginActivity;
import com.renlelio.android.MainActivity;
import com.renlelio.android.OnlineAccountTest;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.dashboard.DashboardFragment;
import com.renlelio.android.setting.user.JoinActivity;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's member list: a member added there is listed, and picking them opens their dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    @Test
    public void addedMemberIsListedAndOpensTheDashboard() throws Exception {
        // The database is reset before any screen is built, so the member list starts empty and
        // the later count of 1 is the member added here.
        ScreensTestLogin.freshDatabase();
        RenleLio app = (RenleLio) RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnTestMember).performClick();

        // The executor is swapped only after the login screen is built, so only the member
        // screen's tasks and later ones wait for the runAll call below.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // MemberActivity is built from the intent that the login screen's member button started.
        ActivityController<MemberActivity> controller = Robolectric.buildActivity(MemberActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        MemberActivity members = controller.get();
        assertFalse(members.isFinishing());

        members.findViewById(R.id.btnJoin).performClick();
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class, shadowOf(members).getNextStartedActivity()).setup().get();
        ((CheckBox) join.findViewById(R.id.cbPrivacy)).setChecked(true);
        join.findViewById(R.id.btnNext).performClick();
        OnlineAccountTest.type(join, R.id.editEmail, "member@example.com");
        OnlineAccountTest.signUpFromEmail(join);

        // Pausing and resuming the member screen, as returning from the join screen would, comes
        // before the held tasks and the looper are drained. Only then is the list read.
        controller.pause().resume();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = members.findViewById(R.id.listMember);
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 is clicked with a view taken from the adapter, because the ListView has not laid
        // out children of its own.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent next = shadowOf(members).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored email is the typed address with "#" appended, and the user type is
        // SHOP_MEMBER rather than the logged-in user's type.
        assertEquals("member@example.com#", app.getUserInfo().getEmail());
        assertEquals(UserType.SHOP_MEMBER, app.getUserInfo().getUserType());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
    }
}
