// Stand-in for the calrovia scale SDK's ReceiveDataCallback: readings of the measure devices
// ("onReceiveWeightDta_A2" is spelled as the app spells it).
package com.calrovia.ble.weight;

import com.calrovia.ble.weight.bean.BloodPressureData;
import com.calrovia.ble.weight.bean.HeightData;
import com.calrovia.ble.weight.bean.PedometerData;
import com.calrovia.ble.weight.bean.WeightData_A2;
import com.calrovia.ble.weight.bean.WeightData_A3;
import com.calrovia.ble.weight.bean.WeightUserInfo;

public interface ReceiveDataCallback {
	void onReceiveWeightDta_A2(WeightData_A2 data);

	void onReceiveWeightData_A3(WeightData_A3 data);

	void onReceiveBloodPressureData(BloodPressureData data);

	void onReceiveUserInfo(WeightUserInfo userInfo);

	void onReceivePedometerData(PedometerData data);

	void onReceiveHeightData(HeightData data);
}
