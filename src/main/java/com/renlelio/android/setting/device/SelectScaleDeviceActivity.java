/*
 * Lists the supported scale models and starts the matching scan activity for the tapped one,
 * passing its model filter. Each entry's mode picks the scan screen and doubles as the request
 * code. When that screen returns RESULT_OK, this activity finishes with RESULT_OK too, so the
 * whole selection chain closes back to its caller.
 */
package com.renlelio.android.setting.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectScaleDeviceActivity extends BasicActivity
{
    ListView mLvDevice;
    SelectScaleDeviceAdapter mDeviceListAdapter;
    ArrayList<ScaleType> mTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_scale_device);
        mLvDevice = (ListView)findViewById(R.id.listDevice);

        mTypeList = new ArrayList<>();
        // Each entry holds a display name, icon, mode (100 opens ScanScaleActivity, 103 opens
        // ScanYorandaScaleActivity) and the model prefixes the scan keeps.
        mTypeList.add(new ScaleType("GBF-1317B",      R.drawable.device_icon_scale_1317b      , 100, new String[]{"12571"}));
        mTypeList.add(new ScaleType("GBF-1317B-2BS",  R.drawable.device_icon_scale_1317b_bs   , 100, new String[]{"13170"}));
        mTypeList.add(new ScaleType("GBF-1406B",      R.drawable.device_icon_scale_14062      , 100, new String[]{"14062","14063"}));
        mTypeList.add(new ScaleType("CS20C1"        , R.drawable.device_icon_yoranda_scale    , 103, new String[]{"CS20C1"}));
        mTypeList.add(new ScaleType("CS20M"         , R.drawable.device_icon_yoranda_cs20m    , 103, new String[]{"CS20M"}));

        // Sorting by name gives CS20C1, CS20M, GBF-1317B, GBF-1317B-2BS, GBF-1406B, since 'C'
        // precedes 'G' and a string precedes any longer string it prefixes; click positions index
        // this sorted list, which the adapter also shows.
        Collections.sort(mTypeList, new Comparator<ScaleType>() {
            @Override
            public int compare(ScaleType o1, ScaleType o2) {
                return o1.name.compareTo(o2.name);
            }
        });

        mDeviceListAdapter = new SelectScaleDeviceAdapter(this, R.layout.list_add_device, mTypeList);
        mLvDevice.setAdapter(mDeviceListAdapter);
        mLvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ScaleType type = mTypeList.get(position);
                int mode = type.mode;
                Intent intent = null;
                // A mode other than 100 or 103 leaves intent null, and the tap then does nothing.
                switch(mode) {
                    case 100: {
                        intent = MainActivity.getInstance().getActivityIntent(ScanScaleActivity.class);
                        break;
                    }
                    case 103: {
                        intent = MainActivity.getInstance().getActivityIntent(ScanYorandaScaleActivity.class);
                        break;
                    }
                }
                if(intent != null) {
                    intent.putExtra("filter", type.filter);
                    startActivityForResult(intent, mode);
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans are ignored so the user can pick another model; any OK result,
        // whatever the request code, ends this screen.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
