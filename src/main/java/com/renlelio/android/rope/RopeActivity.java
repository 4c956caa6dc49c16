/*
 * Runs a jump-rope session screen whose state moves OFF to LOCK on start, between LOCK and ON by
 * tap or swipe, ON to STOP on stop, and STOP back to OFF on clear. Each state shows one of four
 * button groups, and most buttons return early outside their state. The timer Handler refreshes
 * the clock and speed, re-posting TIMER while isMeasuring is set. ROPE messages from btnRope
 * record a jump timestamp and raise count. Pausing shifts startTime by the paused span so time()
 * leaves it out. Save stores duration, count and kcal for the current user and, when online,
 * starts a data sync.
 */
package com.renlelio.android.rope;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.service.json.DataSyncCallback;

import java.util.LinkedList;
import java.util.List;

public class RopeActivity extends BasicActivity implements View.OnClickListener, View.OnTouchListener {

    Context mContext;

    TextView viewTimer;
    TextView viewRope;
    TextView viewSpeed;

    RelativeLayout btnGroupOff;
    RelativeLayout btnGroupLock;
    RelativeLayout btnGroupOn;
    RelativeLayout btnGroupStop;

    /**
     * Touch-down point that swipe distances are measured from.
     */
    float x, y;
    /**
     * OFF to STOP are values of viewStatus; TIMER and ROPE are Handler message codes, so LOCK and
     * TIMER sharing 1 does not clash.
     */
    final int OFF = 0;
    final int LOCK = 1;
    final int ON = 2;
    final int STOP = 3;
    final int TIMER = 1;
    final int ROPE = 2;

    /**
     * startTime and pausedTime are SystemClock.elapsedRealtime readings in ms; endTime is the
     * session's final length in ms.
     */
    long startTime = 0;
    long pausedTime = 0;
    long endTime = 0;

    int viewStatus = OFF;

    boolean isMeasuring = false;
    boolean isSaved = false;

    final long limit = 10000;

    /**
     * time() values of recorded jumps in ascending order, used for the 10-second speed window;
     * count is the session total.
     */
    List<Long> jumped = new LinkedList<Long>();
    int count = 0;

    CustomToast customToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rope);

        mContext = this;

        viewTimer = findViewById(R.id.viewTimer);
        viewRope = findViewById(R.id.viewRope);
        viewSpeed = findViewById(R.id.viewSpeed);

        btnGroupOff = findViewById(R.id.btnGroupOff);
        btnGroupLock = findViewById(R.id.btnGroupLock);
        btnGroupOn = findViewById(R.id.btnGroupOn);
        btnGroupStop = findViewById(R.id.btnGroupStop);

        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnUnlock).setOnClickListener(this);
        findViewById(R.id.btnLock).setOnClickListener(this);

        findViewById(R.id.btnPause).setOnClickListener(this);
        findViewById(R.id.btnStop).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);
        findViewById(R.id.btnTracking).setOnClickListener(this);

        findViewById(R.id.btnUnlock).setOnTouchListener(this);
        findViewById(R.id.btnLock).setOnTouchListener(this);

        findViewById(R.id.btnRope).setOnClickListener(this);

        customToast = new CustomToast(mContext);

        TextView textNotice = findViewById(R.id.textNotice);
        ImageView btnNewNotice = findViewById(R.id.btnNewNotice);

        findViewById(R.id.btnNotice).setOnClickListener(this);
        textNotice.setOnClickListener(this);
        btnNewNotice.setOnClickListener(this);

        textNotice.setText(getString(R.string.cant_receive_latest_notice_data));
        btnNewNotice.setImageResource(R.drawable.notice_bt_a);
        ((TextView) findViewById(R.id.textNoticeCount)).setText("" + 20);
    }

    /**
     * Milliseconds of active measuring. Each resume moves startTime forward by the paused span, so
     * earlier pauses are excluded.
     */
    long time() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BleManager.get().bind(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any queued TIMER message so the self-re-posting loop does not run after the views
        // are gone.
        timer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                if (viewStatus != OFF)
                    return;

                btnGroupOff.setVisibility(View.GONE);
                btnGroupLock.setVisibility(View.VISIBLE);
                // Start leads to LOCK rather than ON, so the screen must be unlocked before pause
                // or stop respond.
                viewStatus = LOCK;

                isMeasuring = true;
                count = 0;
                jumped.clear();
                startTime = SystemClock.elapsedRealtime();

                // The first tick; the handler keeps re-posting while isMeasuring is true.
                timer.sendEmptyMessage(TIMER);
                break;
            case R.id.btnLock:
                if (viewStatus != ON)
                    return;

                findViewById(R.id.btnGroupOn).setVisibility(View.GONE);
                findViewById(R.id.btnGroupLock).setVisibility(View.VISIBLE);
                viewStatus = LOCK;
                break;
            case R.id.btnUnlock:
                if (viewStatus != LOCK)
                    return;

                btnGroupLock.setVisibility(View.GONE);
                btnGroupOn.setVisibility(View.VISIBLE);
                viewStatus = ON;
                break;
            case R.id.btnPause:
                if (viewStatus != ON)
                    return;

                // Example: start at 1,000, pause at 6,000 (time() is 5,000), resume at 9,000.
                // startTime becomes 4,000, and time() at 9,000 is again 5,000.
                if (isMeasuring) {
                    ((ImageView) v).setImageResource(R.drawable.play_bt_off);
                    pausedTime = SystemClock.elapsedRealtime();
                } else {
                    ((ImageView) v).setImageResource(R.drawable.pause_bt_off);
                    startTime += SystemClock.elapsedRealtime() - pausedTime;
                }
                // The message is handled after isMeasuring flips below. On resume the tick sees
                // true and restarts the loop; on pause it sees false, shows the final time and
                // stops.
                timer.sendEmptyMessage(TIMER);
                isMeasuring = !isMeasuring;
                break;
            case R.id.btnStop:
                if (viewStatus != ON)
                    return;

                btnGroupOn.setVisibility(View.GONE);
                btnGroupStop.setVisibility(View.VISIBLE);
                viewStatus = STOP;
                ((ImageView) findViewById(R.id.btnPause)).setImageResource(R.drawable.pause_bt_off);
                // While paused, time() keeps growing, so the length is taken at the pause moment
                // instead: pausedTime - startTime.
                endTime = isMeasuring ? time() : pausedTime - startTime;
                // A new result starts unsaved, and clearing isMeasuring ends the TIMER loop and
                // makes later ROPE messages ignored.
                isSaved = false;
                isMeasuring = false;
                break;
            case R.id.btnClear:
                if (viewStatus != STOP)
                    return;

                // Unsaved results need a confirmation before they are discarded.
                if (!isSaved) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("정말 삭제하시겠습니까?\n저장하지 않은 정보는 손실됩니다.")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    clear();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            })
                            .create().show();
                } else {
                    clear();
                }
                break;
            case R.id.btnSave:
                if (!isSaved) {
                    // Stored as seconds with fractions, while the toast below uses whole seconds:
                    // 12,345 ms is saved as 12.345 and shown as 12. isSaved keeps a second tap
                    // from inserting a duplicate row.
                    DBHelper.useData(this).insertMeasureRope((double) endTime / 1000, count, RopeFragment.getKcal(count), "", getSEApplication().getUserInfo().getEmail());
                    customToast.show(endTime / 1000 + "초 " + count + "회", Toast.LENGTH_LONG, "check");
                    isSaved = true;
                    if (getSEApplication().getSettingInfo().isOnline()) {
                        // Sync runs only with the online setting on, and its result is only
                        // logged.
                        DataSyncService.getInstance().start(this, getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                log("RopeActivity", "줄넘기 데이터 저장 동기화 isSuccess = " + isSuccess);
                            }
                        });
                    }
                } else {
                    customToast.show("이미 저장되었습니다.", Toast.LENGTH_LONG, "warning");
                }
                break;
            case R.id.btnTracking:
                customToast.show("트래킹 클릭", Toast.LENGTH_LONG, "check");
                break;
            case R.id.btnRope:
                // The handler ignores this message unless measuring, so taps while paused or
                // stopped are not counted.
                timer.sendEmptyMessage(ROPE);
                break;
            case R.id.btnNotice:
            case R.id.textNotice:
                customToast.show("공지 클릭", Toast.LENGTH_LONG, "check");
                break;
            case R.id.btnNewNotice:
                customToast.show("공지 개수 클릭", Toast.LENGTH_LONG, "check");
                break;
        }
    }

    /**
     * Resets only the display and state; count and jumped are cleared at the next start.
     */
    public void clear() {
        btnGroupStop.setVisibility(View.GONE);
        btnGroupOff.setVisibility(View.VISIBLE);
        viewStatus = OFF;
        viewTimer.setText("00:00:00");
        viewRope.setText("0");
        viewSpeed.setText("0");
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int id = v.getId();

        // Only lock and unlock touches in their matching state (unlock in LOCK, lock in ON) are
        // handled.
        if ((id == R.id.btnLock || id == R.id.btnUnlock)
                && ((id == R.id.btnUnlock) ? viewStatus == LOCK : (id == R.id.btnLock && viewStatus == ON))) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                    x = e.getX();
                    y = e.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - x;
                    float dy = e.getY() - y;
                    // Only a long enough swipe toggles the lock state
                    if (dx * dx + dy * dy > 200000) {
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                        if (id == R.id.btnLock) {
                            customToast.show("잠금", Toast.LENGTH_LONG, "check");
                            findViewById(R.id.btnGroupOn).setVisibility(View.GONE);
                            findViewById(R.id.btnGroupLock).setVisibility(View.VISIBLE);
                            viewStatus = LOCK;
                        } else if (id == R.id.btnUnlock) {
                            customToast.show("잠금 해제", Toast.LENGTH_LONG, "check");
                            btnGroupLock.setVisibility(View.GONE);
                            btnGroupOn.setVisibility(View.VISIBLE);
                            viewStatus = ON;
                        }
                    }
                    break;
            }
        }
        // Returning true consumes every touch event on these views, so their own default touch
        // handling does not run.
        return true;
    }

    /**
     * Created on the UI thread during construction, so messages are handled there and may update
     * views.
     */
    Handler timer = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TIMER:
                    long time = time();
                    // Example: 3,725,000 ms gives hh 1, mm 2, ss 5, shown as "01:02:05". Hours are
                    // not wrapped.
                    int ss = (int) (time / 1000) % 60;
                    int mm = (int) (time / (60 * 1000)) % 60;
                    int hh = (int) (time / (3600 * 1000));
                    viewTimer.setText((hh < 10 ? "0" : "") + hh + ":" + (mm < 10 ? "0" : "") + mm + ":" + (ss < 10 ? "0" : "") + ss);

                    // Speed is jumps per minute over the last 10 seconds
                    while (jumped.size() > 0 && jumped.get(0) < time - 10000)
                        jumped.remove(0);
                    // Stamps older than 10 s are dropped from the front, which relies on ascending
                    // order. Dividing by min(time, 10000) uses the real span early on: 12 jumps in
                    // the first 6000 ms give 12 * 60000 / 6000 = 120 per minute. The first tick can
                    // come at 0 ms, so the span is at least 1 ms.
                    viewSpeed.setText("" + jumped.size() * 60 * 1000 / Math.max(1, Math.min(time, 10000)));

                    // Re-posted with no delay, so while measuring the display refreshes as often
                    // as the message queue allows.
                    if (isMeasuring)
                        timer.sendEmptyMessage(TIMER);
                    break;
                case ROPE:
                    if (isMeasuring) {
                        // time() only rises while measuring, across pauses too, so jumped stays in
                        // the ascending order the pruning loop needs.
                        jumped.add(time());
                        viewRope.setText("" + ++count);
                    }
                    break;
            }
        }
    };
}
