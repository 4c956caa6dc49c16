// Stand-in for the kitnew QN scale SDK's QNItemData: one value of a reading; type 2 weight, 3 BMI,
// 4 body fat %, 7 water %, 10 bone kg, 12 BMR kcal, 18 muscle %, and so on as QNBleComponent reads them.
package com.kitnew.ble;

public class QNItemData {
	public int type;
	public float value;
	public String valueStr;

	public QNItemData(int type, float value) {
		this.type = type;
		this.value = value;
		this.valueStr = String.valueOf(value);
	}

	@Override
	public String toString() {
		return type + "=" + valueStr;
	}
}
