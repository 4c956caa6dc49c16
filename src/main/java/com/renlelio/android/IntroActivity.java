/*
 * Shows the splash layout and, when DBHelper's checkEmail for Constants.GUEST returns true, stores
 * a guest user with a fixed profile. One second later it either opens login straight away or first
 * asks for the privacy agreement through PrivacyAgreeActivity. The answer from that screen is
 * saved to preferences before login opens. A result other than OK finishes the activity without
 * saving anything, so the question is asked again on the next start.
 */
package com.renlelio.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

/**
 * 시작 화면: 게스트 계정을 준비하고, 처음이면 개인정보 동의 여부를 받은 뒤 로그인 화면으로 간다.
 * 자동 로그인은 LoginActivity 가 처리한다.
 */
public class IntroActivity extends BasicActivity {

    private static final int SPLASH_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, because the splash runs before anyone has logged in.
        needLoginCheck = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // 게스트 로그인은 TB_USER 의 guest 계정으로 한다
        if (DBHelper.useUser(this).checkEmail(Constants.GUEST)) {
            // Fixed guest profile: male, 1.7 m tall, born 1990-01-01, athlete flag 0. The age is
            // computed from that same birthday, so it is correct in whatever year the guest row is
            // created.
            UserInfo guest = new UserInfo();
            guest.setName(Constants.GUEST);
            guest.setSex("MALE");
            guest.setBirthday(new int[]{1990, 1, 1});
            guest.setAge(CommonUtils.getAge(1990, 1, 1));
            guest.setHeight(1.7f);
            guest.setAthlete(0);
            DBHelper.useUser(this).insertOfflineUser(Constants.GUEST, Constants.GUEST, UserType.NORMAL, guest);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable still fires if the user left during the splash second; this
                // check keeps it from opening another screen.
                if (isFinishing()) return;
                // 개인정보 동의는 한 번만 묻는다
                if (Preferences.getInt(IntroActivity.this, LoginActivity.PRIVACY_AGREE, LoginActivity.PRIVACY_DEFAULT) != LoginActivity.PRIVACY_DEFAULT) {
                    // Any stored value other than PRIVACY_DEFAULT counts as answered, whether it
                    // was an agreement or a refusal.
                    openLogin();
                } else {
                    startActivityForResult(new Intent(IntroActivity.this, PrivacyAgreeActivity.class), PrivacyAgreeActivity.PRIVACY_AGREE);
                }
            }
        }, SPLASH_TIME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests go only to the superclass.
        if (requestCode != PrivacyAgreeActivity.PRIVACY_AGREE) return;
        // 답하지 않고 나가면(뒤로) 앱을 닫고 다음에 다시 묻는다
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // A missing "PRIVACY_AGREE" extra is stored as PRIVACY_DENY.
        Preferences.setValue(this, LoginActivity.PRIVACY_AGREE, data.getIntExtra("PRIVACY_AGREE", LoginActivity.PRIVACY_DENY));
        openLogin();
    }

    private void openLogin() {
        // Finishing after the start keeps back from returning to the splash.
        startActivity(LoginActivity.class);
        finish();
    }
}
