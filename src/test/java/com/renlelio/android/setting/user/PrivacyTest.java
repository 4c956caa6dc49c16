package com.renlelio.android.setting.user;

import android.app.Activity;

import com.renlelio.android.PrivacyAgreeActivity;
import com.renlelio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Privacy consent: each answer goes back to the caller as the PRIVACY_AGREE extra. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    private static int answer(int button) {
        PrivacyAgreeActivity agree = Robolectric.buildActivity(PrivacyAgreeActivity.class).setup().get();
        agree.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(agree);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(agree.isFinishing());
        return shadow.getResultIntent().getIntExtra("PRIVACY_AGREE", 0);
    }

    @Test
    public void agreeAndDisagreeAnswerTwoAndOne() {
        assertEquals(2, answer(R.id.btnPrivacyAgree));
        assertEquals(1, answer(R.id.btnPrivacyDisagree));
    }
}
