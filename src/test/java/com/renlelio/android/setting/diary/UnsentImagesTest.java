/*
 * Checks the path from a diary meal with a photo to an upload at the recognizer server. Three
 * lunch meals, each with a bitmap photo and flagged to send, are written straight to the database.
 * The test then walks menu, recognizer settings, the accumulated and not-sent lists, and the
 * not-sent detail. It removes the one 비빔밥 photo, sends the rest, and checks the screens, the
 * toast, the uploads the server kept and the database.
 */
package com.renlelio.android.setting.diary;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chironsoft.vo.LabelImage;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.health.MealInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recognizer settings count the diary's food photos; the unsent ones are pruned and uploaded to the recognizer server. */
@RunWith(RobolectricTestRunner.class)
public class UnsentImagesTest {
    /**
     * The rule's server is read at the end, through mServer.server.recognizer.uploads, to see what
     * reached the recognizer port.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * Works only for ids that name a TextView under the given view; any other view type makes the
     * cast throw.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows of a food count list as "name count", by name. */
    private static Map<String, View> rows(ListView list) {
        // A TreeMap keeps the keys in String order, so the keySet prints in a fixed order. For
        // example, "[바나나 2건, 비빔밥 1건]" prints that way because 바 sorts before 비. Two rows with the
        // same name and count would keep only the later one.
        Map<String, View> rows = new TreeMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position. The rows
            // are never attached to the list, yet their clicks still reach their listeners.
            View row = list.getAdapter().getView(i, null, list);
            rows.put(text(row, R.id.tvName) + " " + text(row, R.id.tvCount), row);
        }
        return rows;
    }

    @Test
    public void unsentPhotosGoToTheRecognizer() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // lunch as the diary's meal screen saves it: each photo with the food named
        ArrayList<MealInfo> lunch = new ArrayList<>();
        // 바나나 appears twice so the per-food lists must group it as 2 and 비빔밥 as 1.
        for (String food : new String[]{"비빔밥", "바나나", "바나나"}) {
            MealInfo meal = new MealInfo();
            meal.setCurrentDate("2024-05-02");
            meal.setType(1);
            meal.setMealMenu(food);
            // The photo is a blank 40×30 bitmap stored through the activity; only the resulting
            // URI string goes into the meal.
            meal.setMealPhoto(main.getImageUri(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)).toString());
            // This flag is what makes each meal count as not sent, giving "3건" below.
            meal.setNeedToSend(true);
            lunch.add(meal);
        }
        DBHelper.useMeal(app).insertMealList(lunch, ScreensTestLogin.EMAIL);

        main.findViewById(R.id.llMenuSetting).performClick();
        // Runs the work the menu click posted to the main looper, so llRecognizer exists before it
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llRecognizer).performClick();
        // Robolectric records started intents but does not launch them, so each next screen is
        // built from getNextStartedActivity.
        RecognizerSettingActivity settings = Robolectric.buildActivity(RecognizerSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("3건", text(settings.findViewById(android.R.id.content), R.id.tvAccumulatedCount));
        assertEquals("3건", text(settings.findViewById(android.R.id.content), R.id.tvNotSentCount));
        settings.findViewById(R.id.rlAccumulated).performClick();
        AccumulatedActivity accumulated = Robolectric.buildActivity(AccumulatedActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("[바나나 2건, 비빔밥 1건]", rows(accumulated.findViewById(R.id.lvList)).keySet().toString());

        settings.findViewById(R.id.rlNotSent).performClick();
        NotSentActivity notSent = Robolectric.buildActivity(NotSentActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = notSent.findViewById(R.id.lvList);
        assertEquals("[바나나 2건, 비빔밥 1건]", rows(list).keySet().toString());
        // the 비빔밥 photo is taken off the list to send
        rows(list).get("비빔밥 1건").performClick();
        NotSentDetailActivity detail = Robolectric.buildActivity(NotSentDetailActivity.class, shadowOf(notSent).getNextStartedActivity()).setup().get();
        ((LinearLayout) ((LinearLayout) detail.findViewById(R.id.gridView)).getChildAt(0)).getChildAt(0).performClick();
        detail.findViewById(R.id.btnRemoveSelected).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing 비빔밥 leaves the two 바나나 photos, and the list screen's count shows 2 once the
        // looper has run.
        assertEquals("2", text(notSent.findViewById(android.R.id.content), R.id.tvCount));

        notSent.findViewById(R.id.rlSend).performClick();
        // The upload runs off the main thread over the recognizer socket, so the test polls until
        // the count reaches 0.
        ServerRule.await(() -> "0".equals(text(notSent.findViewById(android.R.id.content), R.id.tvCount)));
        assertEquals("2/2 전송 완료", ShadowToast.getTextOfLatestToast());
        assertEquals(2, mServer.server.recognizer.uploads.size());
        for (LabelImage upload : mServer.server.recognizer.uploads) {
            // Only 바나나 arrives, which proves the removed 비빔밥 photo was not sent.
            assertEquals("바나나", upload.getLabel());
            assertTrue(upload.getImage().length > 0);
        }
        // No meal is left flagged: the two sent ones and the removed one all drop out of the send
        // queue.
        assertEquals(0, DBHelper.useMeal(app).getNeedToSends().size());
    }
}
