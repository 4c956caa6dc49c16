/*
 * A borderless dialog that fades messages into one text view, one at a time. setMessage starts a
 * one-second fade when idle; while a fade is running, a new message replaces whatever is queued,
 * so at most the newest one waits. When a fade ends, the listener shows the queued message half a
 * second later. If close() was requested and nothing is queued, the listener also dismisses the
 * dialog after 1.5 seconds.
 */
package com.renlelio.android.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.TextView;

import com.renlelio.android.R;

import java.util.LinkedList;
import java.util.Queue;

public class LoginDialog extends Dialog {
    private TextView mTextTitle, mTextMessage;
    private Queue<String> mQueue = new LinkedList<String>();
    private boolean isShowing = false;
    private boolean reqDismiss = false;

    public LoginDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_login);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextMessage = (TextView) findViewById(R.id.textMessage);
    }

    public void setTitle(String title) {
        mTextTitle.setText(title);
    }

    private void addMessage(String message) {
        mQueue.offer(message);
    }

    private void setNextMessage() {
        String nextMessage = mQueue.poll();
        if (nextMessage != null) {
            setMessage(nextMessage);
        }
    }

    public void setMessage(String message) {
        // isShowing stays true from the start of a fade until 500 ms after it ends, so messages
        // set in that span wait in the queue.
        if (isShowing) {
            mQueue.clear();
            mQueue.offer(message);
        } else {
            isShowing = true;

            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(1000);
            animation.setAnimationListener(mAnimationListener);

            mTextMessage.setAnimation(animation);
            mTextMessage.setText(message);
        }
    }

    /**
     * Only raises a flag: the dialog closes at the next fade end that finds the queue empty, so a
     * call after the last fade has ended has no effect until another message is shown.
     */
    public void close() {
        reqDismiss = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resetting the text and both flags lets the same instance be shown again from a clean
        // state.
        mTextMessage.setText("");
        isShowing = false;
        reqDismiss = false;
    }

    private AnimationListener mAnimationListener = new AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isShowing = false;
                    setNextMessage();
                }
            }, 500);

            // This test runs at fade end, not after the 500 ms delay, so a message still queued at
            // that moment postpones dismissal to a later fade.
            if (reqDismiss && mQueue.size() == 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 1500);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };
}
