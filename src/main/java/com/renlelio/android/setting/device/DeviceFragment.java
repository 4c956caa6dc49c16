/*
 * Lists the devices stored in the local database for the signed-in user's email, and refreshes
 * that list on every resume. The adapter is created once in onCreateView around mDeviceList, so
 * later refreshes clear and refill that same list rather than replacing it. When the list is
 * empty, the empty view opens device selection, and the add button opens AddDeviceActivity.
 */
package com.renlelio.android.setting.device;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.database.DBHelper;

import java.util.ArrayList;

/**
 * 디바이스 리스트
 */
public class DeviceFragment extends BasicFragment {

    private ListView mLvDevice;

    private ArrayList<DeviceInfo> mDeviceList;

    private DeviceListAdapter mDeviceListAdapter;

    public final String TAG = "DeviceFragment";

    /**
     * 인스턴스 생성
     * @return DeviceFragment
     */
    public static DeviceFragment newInstance() {
        DeviceFragment frag = new DeviceFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        mLvDevice = (ListView) view.findViewById(R.id.listDevice);

        // The adapter holds this list object, so initDeviceList must refill it in place for
        // changes to show.
        mDeviceList = new ArrayList<DeviceInfo>();

        mDeviceListAdapter = new DeviceListAdapter((BasicActivity) getActivity(), R.layout.list_device, mDeviceList);
        mLvDevice.setAdapter(mDeviceListAdapter);

        // 기기가 없으면 빈 화면을 눌러 기기 선택 창을, 아래 버튼으로 기기 추가 화면을 연다
        mLvDevice.setEmptyView(view.findViewById(R.id.textEmptyDevice));
        mLvDevice.getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectDeviceDialog(getActivity()).show();
            }
        });
        view.findViewById(R.id.btnAddDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddDeviceActivity.class);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        super.hitScreen("Device");
        initDeviceList();
    }

    /**
     * 디바이스 리스트 갱신
     */
    private void initDeviceList(){
        // Looks up rows by the email in the application's current user info; the query runs on the
        // main thread inside onResume.
        ArrayList<DeviceInfo> list = DBHelper.useDevice(getActivity()).selectDeviceList(getSEApplication().getUserInfo().getEmail());
        // Clearing and then copying keeps the adapter's list reference valid. notifyDataSetChanged
        // then redraws, and an empty result shows textEmptyDevice.
        mDeviceList.clear();

        for(DeviceInfo info : list ) {
            mDeviceList.add(info);
        }
        mDeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        // After the base attach, the host is cast to MainActivity to set the action bar layout, so
        // this fragment can only attach there; any other host throws ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(R.layout.actionbar_device);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "devicefragment onDestroy");
        getSEApplication().setPriorityMenu(R.id.llMenuDashboard);
        super.onDestroy();
    }
}
