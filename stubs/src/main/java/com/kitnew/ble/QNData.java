// Stand-in for the kitnew QN scale SDK's QNData: one reading, its values and when it was taken.
package com.kitnew.ble;

import java.util.Date;
import java.util.List;

public class QNData {
	private final Date mCreateTime;
	private final List<QNItemData> mAll;

	public QNData(Date createTime, List<QNItemData> all) {
		mCreateTime = createTime;
		mAll = all;
	}

	public List<QNItemData> getAll() { return mAll; }
	public Date getCreateTime() { return mCreateTime; }

	@Override
	public String toString() {
		return "QNData{" + mCreateTime + " " + mAll + "}";
	}
}
