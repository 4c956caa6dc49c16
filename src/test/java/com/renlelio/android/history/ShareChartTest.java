/*
 * Checks that a history chart is shared through the share dialog. Item 0 sends the chart image
 * straight to a messaging package the test installs, and item 1 opens a chooser wrapping a mail
 * with the image and a CSV of the measurements. Each test opens HistoryActivity directly with a
 * measure type, and share taps the share button and then a dialog item. shared turns each sent
 * stream back into a file and records it so removeSharedFiles deletes it after the test. The
 * second test starts a share before storage permission is granted and checks that it goes on once
 * granted.
 */
package com.renlelio.android.history;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.opencsv.CSVReader;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A history chart is shared as an image to KakaoTalk, or by e-mail with the image and a CSV of TB_DATA. */
@RunWith(RobolectricTestRunner.class)
public class ShareChartTest {
    /**
     * Granting both storage permissions up front lets a share go ahead without a permission
     * request.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Gives background work 200 ms of real time and the main looper one virtual second.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static HistoryActivity history(int measureType) throws Exception {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("measure_type", measureType)).setup().get();
        idle();
        return history;
    }

    /** Taps share and then the given app of the share dialog. */
    private static void share(HistoryActivity history, int app) throws Exception {
        history.findViewById(R.id.btnShare).performClick();
        idle();
        shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listShareApp)).performItemClick(app);
        idle();
    }

    /** The files that the shares wrote, under the device's fixed sdcard path. */
    private final List<File> mShared = new ArrayList<>();

    /** The file of a shared stream: a path, or a uri of the app's FileProvider (root-path "root"). */
    private File shared(Object stream) {
        // A content uri's path begins with the provider's root name, so stripping a leading /root
        // leaves the absolute file path: /root/a/b.jpg becomes /a/b.jpg. Any other stream is taken
        // as a plain path.
        File file = new File(stream instanceof Uri && "content".equals(((Uri) stream).getScheme())
                ? ((Uri) stream).getPath().replaceFirst("^/root", "") : stream.toString());
        mShared.add(file);
        return file;
    }

    @After
    public void removeSharedFiles() {
        // Deletes the files even if the test failed after recording them; delete results are
        // ignored.
        for (File file : mShared) file.delete();
    }

    @Test
    public void weightChartToKakaoTalkAndByMailWithItsCsv() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        shadowOf(app).grantPermissions(STORAGE);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        MeasureInfo weight = new MeasureInfo();
        weight.setWeight(72.5f);
        weight.setDate(now);
        weight.setComment("아침");
        DBHelper.useData(app).insertManualWeight(ScreensTestLogin.EMAIL, weight, 1.75f);
        HistoryActivity history = history(ChartFragment.WEIGHT);

        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        // With the package installed, item 0 of the dialog targets it directly.
        shadowOf(app.getPackageManager()).installPackage(kakao);
        share(history, 0);
        Intent toKakao = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toKakao.getAction());
        assertEquals("com.kakao.talk", toKakao.getPackage());
        assertEquals("image/jpeg", toKakao.getType());
        assertTrue(shared(toKakao.getParcelableExtra(Intent.EXTRA_STREAM)).length() > 0);

        share(history, 1);
        // Item 1 starts a chooser, and the mail intent it wraps is in its EXTRA_INTENT.
        Intent mail = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The chart image comes first, then the CSV.
        assertEquals(2, files.size());
        shared(files.get(0));
        shared(files.get(1));
        assertTrue(app.getContentResolver().openInputStream(files.get(0)).available() > 0);
        // Decoded as EUC-KR, so the Korean memo compares equal only if it was written in that
        // encoding.
        List<String[]> csv = new CSVReader(new InputStreamReader(app.getContentResolver().openInputStream(files.get(1)), "EUC-KR")).readAll();
        // Rows 0 and 1 come before the header in row 2, and row 3 is the one reading.
        assertEquals(4, csv.size());
        assertEquals("Weight (Kg)", csv.get(2)[1]);
        // 23.7 matches 72.5 / 1.75² = 72.5 / 3.0625 ≈ 23.67 at one decimal; the memo sits in
        // column 15.
        assertEquals(now + ",72.5,23.7,아침", String.join(",", csv.get(3)[0], csv.get(3)[1], csv.get(3)[2], csv.get(3)[15]));
    }

    @Test
    public void firstShareGoesOnOnceStorageIsGranted() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DBHelper.useData(app).insertMeasureRope(95.4, 180, 21, "", ScreensTestLogin.EMAIL);
        HistoryActivity history = history(RopeChartFragment.JUMP_ROPE);

        history.findViewById(R.id.btnRopeShare).performClick();
        // Without the permission, tapping share only records a permission request.
        ShadowActivity.PermissionsRequest asked = shadowOf(history).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(app).grantPermissions(STORAGE);
        // Delivers the result by hand; 0 is PackageManager.PERMISSION_GRANTED for each of the two
        // permissions.
        history.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The app-selection dialog appearing shows that the share resumed after the grant.
        assertEquals(app.getString(R.string.msg_select_app), shadowOf(dialog).getTitle().toString());
        shadowOf((ListView) dialog.findViewById(R.id.listShareApp)).performItemClick(1);
        idle();
        Intent mail = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> image = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The rope chart's image is the first stream of the mail.
        assertTrue(shared(image.get(0)).length() > 0);
    }
}
