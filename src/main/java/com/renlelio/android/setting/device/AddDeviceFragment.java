/*
 * Fragment version of the add-device list, shown inside MainActivity with its own action bar
 * layout. Each onResume first rebuilds a three-entry list ("02", "20", "10") with a new
 * AddDeviceListAdapter. It then sets the row click listener, which maps the tapped type to a setup
 * screen started through the MainActivity instance. On destroy, the fragment resets the
 * application's priority menu to the dashboard entry.
 */
package com.renlelio.android.setting.device;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.Logger;

import java.util.ArrayList;

/**
 * 디바이스 추가
 */
public class AddDeviceFragment extends BasicFragment {

    public final String TAG = "AddDeviceFragment";

    private ListView mLvAddDevice;

    private ArrayList<AddDeviceInfo> mDeviceList;

    private AddDeviceListAdapter mAddDeviceListAdapter;

    /**
     * 인스턴스 생성
     *
     * @return AddDeviceFragment
     */
    public static AddDeviceFragment newInstance() {
        AddDeviceFragment frag = new AddDeviceFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_device, container, false);
        mLvAddDevice = (ListView) rootView.findViewById(R.id.lvDeviceCategory);
        // Starts empty; initDeviceList replaces it on every resume before any row is shown.
        mDeviceList = new ArrayList<AddDeviceInfo>();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches MainActivity's action bar to the add-device layout each time this fragment
        // returns to the foreground.
        MainActivity.getInstance().onSectionAttached(R.layout.actionbar_add_device);


        initDeviceList();
        // initView registers the listener again on each resume, replacing the previous one. The
        // listener reads mDeviceList at click time, so it sees the list just built.
        initView();
    }

    private void initView() {
        mLvAddDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                /**
                 * mDeviceTypeStr.equals("02")    체중계
                 * mDeviceTypeStr.equals("20")    밴드
                 * mDeviceTypeStr.equals("10")    줄넘기
                 */

                final AddDeviceInfo addDeviceInfo = mDeviceList.get(position);
                // Unlike AddDeviceActivity, the scale entry opens SelectScaleDeviceActivity rather
                // than a scan screen. There is no "40" branch because that type is never added
                // here.
                if (addDeviceInfo.getDeviceType().equals("02")) {
                    MainActivity.getInstance().startActivityForResult(MainActivity.getInstance().getActivityIntent(SelectScaleDeviceActivity.class), 100);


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
    private void initDeviceList(){
        // Replacing the list is fine because a new adapter is made for it below. The result is
        // three rows in the order 02, 20, 10, so position 1 maps to "20" and ScanBandActivity with
        // request code 102.
        mDeviceList = new ArrayList<AddDeviceInfo>();

        AddDeviceInfo tempInfo1 = new AddDeviceInfo();
        tempInfo1.setDeviceType("02");

        AddDeviceInfo tempInfo3 = new AddDeviceInfo();
        tempInfo3.setDeviceType("20");

        AddDeviceInfo tempInfo4 = new AddDeviceInfo();
        tempInfo4.setDeviceType("10");

        mDeviceList.add(tempInfo1);
        mDeviceList.add(tempInfo3);
        mDeviceList.add(tempInfo4);


        Logger.test("mDeviceList = " + mDeviceList);
        // The adapter takes a BasicActivity, so the MainActivity instance is passed rather than
        // this fragment.
        mAddDeviceListAdapter = new AddDeviceListAdapter(MainActivity.getInstance(), R.layout.list_add_device, mDeviceList);
        mLvAddDevice.setAdapter(mAddDeviceListAdapter);
        mAddDeviceListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.e("AddDeviceFragment", "adddevicefragment onDestroy");
        // Leaving this screen marks the dashboard as the application's priority menu.
        getSEApplication().setPriorityMenu(R.id.llMenuDashboard);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
