package com.renlelio.android.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renlelio.android.component.Preferences;

/**
 * FCM 앱 TOKEN
 * 특정 기기(앱 등록한 기기)를 타게팅하여 발송할 수 있도록
 * 어떤 기기인지에 대한 고유 값(Device ID)과 같은 대상을 구분하는 아이디 값
 *
 * onTokenRefresh 오버라이딩해서 token id 가져옴 FirebaseInstanceId.getInstance().getToken();
 */

public class FcmInstanceService extends FirebaseInstanceIdService {
    private static final String TAG = FcmInstanceService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Called when the token is first issued or rotated. The token is kept where login and
        // sign-up read it (registration_id) and send it to the server.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Fcm token = " + token);
        Preferences.setValue(this, HttpClient.PROPERTY_REG_ID, token);
    }
}
