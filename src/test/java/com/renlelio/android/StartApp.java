/*
 * Walks the app the way a first-time user does and prints each screen's visible texts: launcher,
 * consent if it is asked for, login, guest login, main screen and side menu. Each screen is built
 * by Robolectric from the intent the previous screen started, and its view tree is printed by a
 * recursive walk. Real sleeps let background work finish, while advancing the main looper's clock
 * runs delayed tasks such as the splash.
 */
package com.renlelio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher under Robolectric, goes through consent and a guest login into the
 * main screen, and prints what each screen shows. Not a test: run it with JUnitCore (see README); with
 * -Drenlelio.server=host:port the app talks to the server stand-in there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Each round sleeps 50 ms of real time for background threads and moves the looper clock 50 ms
     * for delayed tasks; 2000 gives 40 rounds, and anything under 50 does nothing.
     */
    private static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * A hidden view is skipped along with its whole subtree. A TextView with empty text prints its
     * hint instead, and since buttons and edit fields are TextViews their labels print as well;
     * any other container is walked child by child.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.append("  ").append(text).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Walks from the window's decor view, so the title and anything the activity adds outside its
     * content view are printed too.
     */
    private static void print(String screen, Activity activity) {
        StringBuilder out = new StringBuilder("== " + screen + " (" + activity.getClass().getSimpleName() + ") ==\n");
        texts(activity.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    @Test
    public void start() throws Exception {
        // Shows which server the app will use, or a placeholder when the property is not set.
        System.out.println("server: " + System.getProperty("renlelio.server", "(given addresses)"));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        print("Launcher", intro);
        // Two seconds on the looper clock let the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Null when the launcher opened no screen for a result, in which case the consent step is
        // skipped.
        ShadowActivity.IntentForResult consent = shadowOf(intro).getNextStartedActivityForResult();
        Intent toLogin;
        if (consent != null) {
            // the consent screen is also on the started list; taken off, the next start waited for is the main screen
            shadowOf(intro).getNextStartedActivity();
            PrivacyAgreeActivity privacy = Robolectric.buildActivity(PrivacyAgreeActivity.class, consent.intent).setup().get();
            print("Privacy consent", privacy);
            privacy.findViewById(R.id.btnPrivacyAgree).performClick();
            // The consent screen's result is delivered back to the launcher, which then starts the
            // login screen.
            shadowOf(intro).receiveResult(consent.intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        }
        toLogin = shadowOf(intro).getNextStartedActivity();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        print("Login", login);
        login.findViewById(R.id.btnGuest).performClick();

        // The guest login finishes on a background task; waitForStart polls up to about 5 s for
        // the main screen's intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ScreensTestLogin.waitForStart(login)).setup().get();
        idle(2000);
        print("Main screen", main);

        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, so half a second is enough for its contents to
        // be shown.
        idle(500);
        print("Menu", main);
    }
}
