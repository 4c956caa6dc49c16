package com.renlelio.android.component;

import android.content.Context;

/**
 * KakaoTalk link handle of the chart screens. Their sharing goes through an ACTION_SEND intent to
 * the KakaoTalk package, so the handle carries nothing.
 */
public class KakaoLink {
    private static KakaoLink mLink;

    public static KakaoLink getLink(Context context) {
        if (mLink == null) {
            mLink = new KakaoLink();
        }
        return mLink;
    }
}
