package com.renlelio.android.dashboard;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.MeasureInfo;
import com.renlelio.android.setting.user.GoalWeightInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scale dashboard shows the latest reading from TB_DATA against the goal, the unread advice and the server's notices. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule
    public ServerRule mServer = new ServerRule();

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Two manual readings (80 kg, then 78.4 kg) and a goal of 70 kg from 80 kg, as AddDataActivity and GoalWeightActivity store them. */
    private static RenleLio userWithReadingsAndGoal(String weightUnit) throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.ONLINE);
        MeasureInfo reading = new MeasureInfo();
        reading.setWeight(80f);
        reading.setFat(25f);
        reading.setDate("2024-05-01 08:00:00");
        // The height 1.75 m gives the BMI on the weight page: 78.4 / 3.0625 = 25.6.
        DBHelper.useData(app).insertManualWeight(ScreensTestLogin.EMAIL, reading, 1.75f);
        reading.setWeight(78.4f);
        reading.setFat(24f);
        reading.setDate("2024-05-02 08:00:00");
        DBHelper.useData(app).insertManualWeight(ScreensTestLogin.EMAIL, reading, 1.75f);
        GoalWeightInfo goal = new GoalWeightInfo();
        goal.setEmail(ScreensTestLogin.EMAIL);
        goal.setEnable(GoalWeightInfo.ENABLE);
        goal.setStartWeight(80f);
        goal.setStartDate("2024-05-01");
        goal.setGoalWeight(70f);
        goal.setGoalDate("2030-01-01");
        goal.setWeekWay(GoalWeightInfo.DECREASE);
        goal.setWeekWeight(0.5f);
        goal.setSetDate("2024-05-01 08:00:00");
        DBHelper.useGoal(app).insertGoalWeight(goal);
        DBHelper.useSetting(app).updateSetting("WEIGHT_UNIT", weightUnit, ScreensTestLogin.EMAIL);
        // Logs the same user in again after all the rows above are written.
        app.setLoginData(app.getUserInfo());
        return app;
    }

    @Test
    public void latestReadingGoalAdviceAndNotices() throws Exception {
        userWithReadingsAndGoal("kg");
        mServer.server.api.addAdvice("tester@example.com", "물 마시기", "하루 2리터");
        mServer.server.api.addAdvice("tester@example.com", "걷기", "하루 만 보");
        mServer.server.api.addNotice("체중계 펌웨어 안내", 0, "2099-01-01 09:00:00", "새 펌웨어");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.findViewById(R.id.container);
        // MainActivity pulls the advice into TB_ADVICE_MSG; the dashboard asks for the notices
        ServerRule.await(() -> text(screen, R.id.textAdviceNum).equals("2") && text(screen, R.id.textNotice).length() > 0);

        assertEquals("78.4", text(screen, R.id.textCenterInt) + text(screen, R.id.textCenterReal));
        assertEquals("80.0", text(screen, R.id.textLeftInt) + text(screen, R.id.textLeftReal));
        // 78.4 − 80.0 = −1.6 kg since the start.
        assertEquals("-1.6kg " + main.getString(R.string.lost), text(screen, R.id.textLeftDiff));
        assertEquals("70.0", text(screen, R.id.textRightInt) + text(screen, R.id.textRightReal));
        // The goal date 2030-01-01 is shown as yy/MM/dd.
        assertEquals("30/01/01", text(screen, R.id.textRightDate));
        // the three newest notices, the newest first
        String[] notices = text(screen, R.id.textNotice).split(" {20}");
        assertEquals(3, notices.length);
        assertEquals("체중계 펌웨어 안내", notices[0]);
        assertEquals("밴드 펌웨어 업데이트 안내", notices[1]);

        // the notice line opens its category's list on the server: newest first, each linked to its page
        screen.findViewById(R.id.textNotice).performClick();
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) list.findViewById(R.id.webPage)).getLastLoadedUrl();
        // Each match yields a link's href (group 1) and its text (group 2).
        Matcher links = Pattern.compile("<a href=\"([^\"]+)\">([^<]+)</a>").matcher(fetch(url));
        StringBuilder listed = new StringBuilder();
        while (links.find()) listed.append(links.group(2)).append(" | ");
        // The band notice shown above is absent, since the page lists only the clicked notice's
        // category.
        assertEquals("체중계 펌웨어 안내 | 서버 점검 안내 | RenleLio 서비스 오픈 안내 | ", listed.toString());
        // find(0) resets the matcher to the first link; its relative href is resolved against the
        // list page's URL.
        links.find(0);
        assertTrue(fetch(new URL(new URL(url), links.group(1)).toString()).contains("새 펌웨어"));

        // the weight page: the latest value and its BMI
        DashboardFragment dashboard = main.getDashboardFragment();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; position 0
        // is weight.
        MeasureFragment weightPage = (MeasureFragment) dashboard.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        assertEquals("78.4", text(weightPage.getView(), R.id.textValueInt) + text(weightPage.getView(), R.id.textValueReal));
        assertEquals("25.6", text(weightPage.getView(), R.id.textGageValue));
    }

    @Test
    public void changesAreShownInPounds() throws Exception {
        userWithReadingsAndGoal("lb");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.findViewById(R.id.container);

        // 78.4 kg × 2.2046 ≈ 172.84, shown as 172.8.
        assertEquals("172.8", text(screen, R.id.textCenterInt) + text(screen, R.id.textCenterReal));
        // 1.6 kg lost since the start and 8.4 kg still to go, both in lb
        assertEquals("-3.5lb " + main.getString(R.string.lost), text(screen, R.id.textLeftDiff));
        // −1.6 kg × 2.2046 ≈ −3.53 gives −3.5 lb, and 70 − 78.4 = −8.4 kg × 2.2046 ≈ −18.52 gives
        // −18.5 lb.
        assertEquals("-18.5lb " + main.getString(R.string.left), text(screen, R.id.textRightDiff));
    }

    @Test
    public void boneMassIsShownInPounds() throws Exception {
        RenleLio app = userWithReadingsAndGoal("lb");
        // a later reading with 3.0 kg of bone, stored in kg like every reading
        MeasureInfo reading = new MeasureInfo();
        reading.setWeight(78.4f);
        reading.setFat(24f);
        reading.setBone(3f);
        reading.setDate("2024-05-03 08:00:00");
        DBHelper.useData(app).insertManualWeight(ScreensTestLogin.EMAIL, reading, 1.75f);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // pages: weight, fat, bone
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        MeasureFragment bonePage = (MeasureFragment) main.getDashboardFragment().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":2");
        // 3.0 kg × 2.2046 ≈ 6.61, shown as 6.6.
        assertEquals("6.6", text(bonePage.getView(), R.id.textValueInt) + text(bonePage.getView(), R.id.textValueReal));
        assertEquals("lb", text(bonePage.getView(), R.id.textValueUnit));
    }
}
