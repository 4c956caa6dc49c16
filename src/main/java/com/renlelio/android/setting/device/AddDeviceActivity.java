/*
 * Shows a standalone screen that lists the device kinds a user can add, and opens the matching
 * setup screen when one is tapped. onCreate wires the back button and the row click listener
 * against an empty list. Each onResume rebuilds the four-entry list and a fresh
 * AddDeviceListAdapter, so the rows and the list the click handler indexes always match. Setup
 * screens are started through the MainActivity instance with a request code per type, and this
 * screen's own result callback only logs what it receives.
 */
package com.renlelio.android.setting.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.Logger;

import java.util.ArrayList;

public class AddDeviceActivity  extends BasicActivity {

    private static final String TAG = "AddDeviceActivity";

    private ImageButton mBtnBack;

    private ListView mLvAddDevice;

    private ArrayList<AddDeviceInfo> mDeviceList;

    private AddDeviceListAdapter mAddDeviceListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_device);

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mLvAddDevice = (ListView)findViewById(R.id.lvDeviceCategory);

        // Placeholder only: a tap can reach get(position) only once an adapter exists, and
        // initDeviceList creates the adapter together with the list it indexes.
        mDeviceList = new ArrayList<AddDeviceInfo>();


        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        mLvAddDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                /**
                 * mDeviceTypeStr.equals("02")    체중계
                 * mDeviceTypeStr.equals("20")    밴드
                 * mDeviceTypeStr.equals("10")    줄넘기
                 * mDeviceTypeStr.equals("40")요랜다체중계
                 */

                final AddDeviceInfo addDeviceInfo = mDeviceList.get(position);
                // Row order comes from initDeviceList, so position picks the type. For example,
                // position 2 holds "20" and starts ScanBandActivity with request code 102. The
                // activity is started from the MainActivity instance, so the result is delivered
                // to that activity.
                if (addDeviceInfo.getDeviceType().equals("02")) {

                    // The scan screen receives the four RenleLio scale name constants as a String
                    // array under the "filter" key.
                    MainActivity.getInstance().startActivityForResult(MainActivity.getInstance().getActivityIntent(ScanScaleActivity.class)
                            .putExtra("filter", new String[]{RenleLio.NAME_GBF_1317B, RenleLio.NAME_GBF_1317B_2BS, RenleLio.NAME_GBF_14062, RenleLio.NAME_GBF_14063}), 100);

                }else if (addDeviceInfo.getDeviceType().equals("40")) {
                    // The "40" entry only shows a short toast and opens no screen.
                    Toast.makeText(AddDeviceActivity.this, "요란다 체중계",Toast.LENGTH_SHORT).show();


                }else if (addDeviceInfo.getDeviceType().equals("20")) {
                    MainActivity.getInstance().startActivityForResult(MainActivity.getInstance().getActivityIntent(ScanBandActivity.class), 102);

                }else if (addDeviceInfo.getDeviceType().equals("10")) {
                    MainActivity.getInstance().startActivityForResult(MainActivity.getInstance().getActivityIntent(ScanBleActivity.class), 101);
                }
            }
        });
    }

    /**
     * 디바이스 리스트 갱신
     */
    private void initDeviceList() {
            // A new list is built on every resume and handed to a new adapter below. The click
            // handler reads the field at click time, so it indexes the same list the rows were
            // drawn from.
            mDeviceList = new ArrayList<AddDeviceInfo>();

        AddDeviceInfo tempInfo1 = new AddDeviceInfo();
        tempInfo1.setDeviceType("02");

        AddDeviceInfo tempInfo2 = new AddDeviceInfo();
        tempInfo2.setDeviceType("40");

        AddDeviceInfo tempInfo3 = new AddDeviceInfo();
        tempInfo3.setDeviceType("20");

        AddDeviceInfo tempInfo4 = new AddDeviceInfo();
        tempInfo4.setDeviceType("10");

        // Insertion order sets the row order (02, 40, 20, 10), and the click handler's positions
        // depend on it.
        mDeviceList.add(tempInfo1);
        mDeviceList.add(tempInfo2);
        mDeviceList.add(tempInfo3);
        mDeviceList.add(tempInfo4);


            Logger.test("mDeviceList = " + mDeviceList);
            mAddDeviceListAdapter = new AddDeviceListAdapter(AddDeviceActivity.this, R.layout.list_add_device, mDeviceList);
            mLvAddDevice.setAdapter(mAddDeviceListAdapter);
            mAddDeviceListAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onResume() {
        super.onResume();

        initDeviceList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs the request and result codes; nothing on this screen reacts to them.
        Logger.test("여기로 들어오나 = " + requestCode + " " + resultCode);
    }

}
