package com.renlelio.android.component;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.setting.app.DetailSettingActivity;
import com.renlelio.android.setting.user.UserType;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With the bug report switched on in the settings, the app's log lines go to the server's log_report; so do crashes. */
@RunWith(RobolectricTestRunner.class)
public class LogReportTest {
    @Rule
    public final ServerRule mServer = new ServerRule();

    private List<JsonObject> logs() {
        synchronized (mServer.server.api) {
            return new ArrayList<>(mServer.server.api.logs);
        }
    }

    @Test
    public void dashboardStartIsReportedOnceBugReportIsOn() throws Exception {
        ScreensTestLogin.login(UserType.ONLINE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the dashboard started with the report off
        assertEquals(0, logs().size());

        main.findViewById(R.id.llBugReport).performClick();
        DetailSettingActivity report = Robolectric.buildActivity(DetailSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        report.findViewById(R.id.btnBugReport).performClick();
        report.finish();
        main.findViewById(R.id.llMenuDashboard).performClick();
        ServerRule.await(() -> logs().stream().anyMatch(l -> l.get("log").getAsString().equals("QNBleComponent.setServiceOn(true)")));
        JsonObject log = logs().stream().filter(l -> l.get("log").getAsString().equals("QNBleComponent.setServiceOn(true)")).findFirst().get();
        assertEquals("tester@example.com", log.get("email").getAsString());
        assertTrue(log.get("occurTime").getAsString().startsWith(CommonUtils.getToday()));
    }

    @Test
    public void aCrashReachesTheServerThroughAcra() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.ONLINE);
        // ACRA starts once a JVM, so with the first test's application: it starts again with this one, as
        // RenleLio.attachBaseContext starts it in each new process. The host's handler takes a thread's
        // crash before ACRA's does, so the crash is handed to ACRA's reporter.
        Field started = ACRA.class.getDeclaredField("mApplication");
        started.setAccessible(true);
        started.set(null, null);
        ACRA.init(app);
        ACRA.getErrorReporter().handleException(new IllegalStateException("측정 중 충돌"));
        Intent sender = shadowOf(app).getNextStartedService();
        assertEquals(SenderService.class.getName(), sender.getComponent().getClassName());
        Robolectric.buildService(SenderService.class, sender).create().startCommand(0, 1);
        ServerRule.await(() -> logs().stream().anyMatch(l -> l.get("log").getAsString().startsWith("java.lang.IllegalStateException: 측정 중 충돌")));
        JsonObject crash = logs().stream().filter(l -> l.get("log").getAsString().startsWith("java.lang.IllegalStateException")).findFirst().get();
        assertEquals("tester@example.com", crash.get("email").getAsString());
    }
}
