/*
 * A partner app talks to the content provider through delete and query on paths under its
 * authority. It sends its package and email in the query string. The provider's answers form a
 * login flow: login results come back as status codes, data and daily averages are readable only
 * while logged in, and logout closes access again. The calling package is switched with the
 * Robolectric shadow to test the package check.
 */
package com.renlelio.android.component;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentProvider;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A partner app logs in through the provider with a phone account, reads its measurements, and logs out. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Appended to every uri so each call names the partner's package and account.
     */
    private static final String PARTNER = "?packageName=com.chironsoft.android&email=p@example.com";

    private static Uri uri(String path) {
        return Uri.parse("content://com.renlelio.android.component.Provider/" + path + PARTNER);
    }

    @Test
    public void partnerLogsInReadsAndLogsOut() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        // Stored emails end in '#', and the password is stored as its HMAC hash.
        DBHelper.useUser(app).insertUser("p@example.com#", CommonUtils.getHmacSha256("secret"), app.getUserInfo());
        ContentValues row = new ContentValues();
        row.put("EMAIL", "p@example.com#");
        row.put("BMI", 23f);
        // Two readings on 1 May (70.5 and 71.5) and one on 2 May, for the daily average below.
        for (String[] w : new String[][]{{"70.5", "2024-05-01 08:00:00"}, {"71.5", "2024-05-01 20:00:00"}, {"69", "2024-05-02 08:00:00"}}) {
            row.put("WEIGHT", Float.parseFloat(w[0]));
            row.put("MEASURE_DATE", w[1]);
            DBHelper.getWritableDatabase(app).insert("TB_DATA", null, row);
        }
        ContentResolver partner = app.getContentResolver();
        ShadowContentProvider provider = Shadow.extract(ShadowContentResolver.getProvider(uri("login")));
        // The provider compares this calling package with the packageName in the uri.
        provider.setCallingPackage("com.chironsoft.android");
        String[] user = {"p@example.com"};

        // login returns a status, not a row count: 3 for a wrong password, 2 for an unknown email,
        // 1 for a caller whose package does not match the uri.
        assertEquals(3, partner.delete(uri("login"), null, new String[]{"p@example.com", "wrong"}));
        assertEquals(2, partner.delete(uri("login"), null, new String[]{"q@example.com", "secret"}));
        provider.setCallingPackage("other.app");
        assertEquals(1, partner.delete(uri("login"), null, new String[]{"p@example.com", "secret"}));
        provider.setCallingPackage("com.chironsoft.android");
        // Before a successful login, data queries return null.
        assertNull(partner.query(uri("data"), null, "EMAIL = ?", user.clone(), null));

        // 0 is a successful login, after which login_check reports 1.
        assertEquals(0, partner.delete(uri("login"), null, new String[]{"p@example.com", "secret"}));
        assertEquals(1, partner.delete(uri("login_check"), null, user.clone()));
        Cursor data = partner.query(uri("data"), new String[]{"WEIGHT"}, "EMAIL = ?", user.clone(), "MEASURE_DATE");
        StringBuilder weights = new StringBuilder();
        while (data.moveToNext()) weights.append(data.getFloat(0)).append(' ');
        assertEquals("70.5 71.5 69.0 ", weights.toString());
        // Averages per day: (70.5 + 71.5) / 2 = 71.0 on 1 May and 69.0 on 2 May, with the average
        // in column 0 and the date in column 1.
        Cursor daily = partner.query(uri("getAverageData").buildUpon().appendQueryParameter("type", "WEIGHT").build(), null, "EMAIL = ?", user.clone(), "MDATE");
        StringBuilder averages = new StringBuilder();
        while (daily.moveToNext()) averages.append(daily.getString(1)).append('=').append(daily.getFloat(0)).append(' ');
        assertEquals("2024-05-01=71.0 2024-05-02=69.0 ", averages.toString());

        // After logout, login_check is 0 again and data is closed.
        assertEquals(0, partner.delete(uri("logout"), null, user.clone()));
        assertEquals(0, partner.delete(uri("login_check"), null, user.clone()));
        assertNull(partner.query(uri("data"), null, "EMAIL = ?", user.clone(), null));
    }
}
