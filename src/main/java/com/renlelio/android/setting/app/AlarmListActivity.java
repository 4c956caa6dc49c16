/*
 * Lists the stored alarms and routes to the editors. onResume reloads the list from the database
 * into a fresh adapter and binds BleManager. The add button opens AlarmViewActivity directly when
 * no band is stored for the user; otherwise it shows SelectAlarmDialog. Tapping an item opens the
 * band or phone editor according to its alarm type. Both paths use the ALARM_SETTING request code,
 * and a RESULT_OK reply reloads the list.
 */
package com.renlelio.android.setting.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.setting.device.DeviceInfo;

import java.util.ArrayList;

public class AlarmListActivity extends BasicActivity {

    public static int BAND_ALARM_SETTING = 1;
    /**
     * Not final and not initialised, so it holds 0 unless assigned elsewhere.
     */
    public static int PHONE_ALARM_SETTING;
    /**
     * Request code shared by every startActivityForResult call here; onActivityResult reloads on
     * RESULT_OK without checking it.
     */
    public static int ALARM_SETTING = 18;

    /**
     * Replaced on each initListView and given to the adapter as the same object, so an adapter
     * position also indexes this list.
     */
    private ArrayList<Alarm> mAlarmList = new ArrayList<>();

    private int mPos = 0;
    private ListView mLvAlarm;
    private ListAlarmAdapter mList;

    private ImageButton mBtnAlarmAdd;
    private TextView mTvAmpm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);

        mBtnAlarmAdd = findViewById(R.id.btnAlarmAdd);
        mTvAmpm = findViewById(R.id.txtAmpm);
        mLvAlarm = findViewById(R.id.alarmList);

        mBtnAlarmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mList.dialog acts as an "already open" flag so repeated taps show only one
                // picker. mList is set in onResume, which runs before any click. The AlertDialog
                // assigned here is created but not shown; it only marks the picker as open until
                // onDismiss clears it.
                if (mList.dialog != null) return;
                // A null result means no band is stored for the current user's email, so the phone
                // alarm editor opens directly.
                DeviceInfo device = DBHelper.useDevice(AlarmListActivity.this).existBandCheck(getSEApplication().getUserInfo().getEmail());
                if(device == null) {
                    startActivityForResult(getActivityIntent(AlarmViewActivity.class), ALARM_SETTING);
                } else {
                    mList.dialog = new AlertDialog.Builder(view.getContext()).create();
                    SelectAlarmDialog dialog = new SelectAlarmDialog(AlarmListActivity.this);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mList.dialog = null;
                        }
                    });
                    dialog.show();
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;

                Alarm item = (Alarm) mList.getItem(position);
                // Alarm type 2 opens the band editor; any other type opens the phone editor.
                if(item.getAlarmType() == 2) {
                    intent = new Intent(AlarmListActivity.this, BandAlarmViewActivity.class);
                }
                else {
                    intent = new Intent(AlarmListActivity.this, AlarmViewActivity.class);
                }

                intent.putExtra("POSITION", position);
                // Indexes mAlarmList by the adapter position; this works because the adapter was
                // built from this same list.
                intent.putExtra("ALARM", mAlarmList.get(position));

                startActivityForResult(intent, ALARM_SETTING);
            }
        });
    }

    @Override
    protected void onResume() {
        // Called on every resume so edits saved by the editor screens appear. The list is loaded
        // before super.onResume.
        initListView();
        super.onResume();

        BleManager.get().bind(this);
    }

    private void initListView() {
        mAlarmList = DBHelper.useAlarm(this).selectAlarmList();
        mList = new ListAlarmAdapter(this, R.layout.list_alarm, mAlarmList);
        mLvAlarm.setAdapter(mList);
        mList.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads here. onResume runs after onActivityResult and reloads again in
        // any case.
        if(resultCode == RESULT_OK) {
            initListView();
        }
    }
}
