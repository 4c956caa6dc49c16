/*
 * Logs in a normal user, stores the first reminder and one unread advice, then opens the reminder
 * list and taps its first row. It checks that the tap starts AlarmViewActivity and that the user's
 * unconfirmed advice count is still 1.
 */
package com.renlelio.android.setting.app;

import android.os.Looper;
import android.widget.ListView;

import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.Advice;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The phone reminder list opens the tapped reminder. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {

    @Test
    public void openingAReminderLeavesTheAdviceUnread() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        // The reminder table needs a row so that the list adapter can return row 0 below.
        DBHelper.useAlarm(app).insertFirstAlarm(app);
        // an unread advice whose number is the key of the first reminder (08:00)
        Advice advice = new Advice();
        advice.setAdviceNo(1);
        advice.setSubject("Drink water");
        advice.setContent("Two glasses before lunch");
        advice.setDate("2019-03-05 09:00:00");
        DBHelper.useAdviceMsg(app).insertLastAfterAdvice(Arrays.asList(advice), ScreensTestLogin.EMAIL);

        // setup() takes the activity through create, start and resume, so the list adapter is
        // filled before a row is tapped.
        AlarmListActivity alarms = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        ListView list = alarms.findViewById(R.id.alarmList);
        // getView(0, null, list) builds row 0 from the adapter, and performItemClick passes it
        // with position 0 and id 0, as a tap on the first reminder would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Idling the main looper runs any work the click posted before the started activity and
        // the advice count are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AlarmViewActivity.class.getName(), shadowOf(alarms).getNextStartedActivity().getComponent().getClassName());
        // The expected 1 is the single advice inserted above, so opening the reminder did not
        // confirm it.
        assertEquals(1, DBHelper.useAdviceMsg(app).selectConfirmNoAdvice(ScreensTestLogin.EMAIL));
    }
}
