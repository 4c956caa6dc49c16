package com.renlelio.android.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The advice screens: the list from TB_ADVICE_MSG, reading, confirming and deleting a message on the server. */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {
    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * Set by open and read by back to deliver the result to the request the list made.
     */
    private IntentForResult mRequest;

    private AdviceViewActivity open(AdviceListActivity list, int position) {
        // The row click makes the list start the view for a result, which Robolectric records
        // rather than runs.
        shadowOf((ListView) list.findViewById(R.id.lvAdvice)).performItemClick(position);
        mRequest = shadowOf(list).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AdviceViewActivity.class, mRequest.intent).setup().get();
    }

    private void back(AdviceListActivity list, AdviceViewActivity view) {
        // Hands the view's result code and intent to the list as if the view had returned.
        shadowOf(list).receiveResult(mRequest.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
    }

    @Test
    public void readConfirmAndDelete() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.ONLINE);
        mServer.server.api.addAdvice("tester@example.com", "물 마시기", "하루 2리터");
        mServer.server.api.addAdvice("tester@example.com", "걷기", "하루 만 보");
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        // MainActivity pulls the advice in the background, so the test waits until both rows are
        // stored.
        ServerRule.await(() -> DBHelper.useAdviceMsg(app).selectAdviceList(ScreensTestLogin.EMAIL).size() == 2);

        main.findViewById(R.id.llAdviceNum).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        AdviceListActivity list = Robolectric.buildActivity(AdviceListActivity.class, toList).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lvAdvice);
        assertEquals(2, rows.getAdapter().getCount());

        // the older advice, second in the list: confirmed on the server
        AdviceViewActivity view = open(list, 1);
        assertEquals("물 마시기", ((TextView) view.findViewById(R.id.tvAdviceSubject)).getText().toString());
        assertEquals("하루 2리터", ((TextView) view.findViewById(R.id.tvAdviceContent)).getText().toString());
        view.findViewById(R.id.checkAdviceConfirm).performClick();
        view.findViewById(R.id.btnAdviceConfirm).performClick();
        // advices.get(0) is the first one added, the message just confirmed.
        JsonObject first = mServer.server.api.advices.get(0);
        ServerRule.await(() -> first.get("confirmYn").getAsInt() == 1);
        back(list, view);
        // populateItems builds the list's child rows so the confirm icon of row 1 can be read.
        shadowOf(rows).populateItems();
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.ivAdviceConfirm).getVisibility());

        // the newer one: deleted on the server, then here
        view = open(list, 0);
        view.findViewById(R.id.btnAdviceDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AdviceViewActivity deleting = view;
        // The view finishes only after the delete, so the wait covers the server call.
        ServerRule.await(deleting::isFinishing);
        assertEquals(1, mServer.server.api.advices.size());
        back(list, view);
        assertEquals(1, ((ListView) list.findViewById(R.id.lvAdvice)).getAdapter().getCount());

        // both were read, so the dashboard's count is back to 0
        started.pause().resume();
        assertEquals("0", ((TextView) main.findViewById(R.id.textAdviceNum)).getText().toString());
    }
}
