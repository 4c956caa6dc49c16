/*
 * Exports the account's body measurements to CSV and restores them from parsed CSV rows. There are
 * two layouts: v1.0, and v1.1, which adds BMR and visceral-fat columns. Both writers emit a title
 * row, a blank row and then an "admin" or "user" marker row at index 2, and the readers use that
 * marker to choose the account check and how to read the remaining rows. A user backup holds a
 * column header and the account's own measurements. An admin backup holds each shop member's
 * record, each followed by that member's measurements. Restores run on a pool thread inside one
 * database transaction, update the activity's progress dialogs and report a numeric result through
 * resultAlert.
 */
package com.renlelio.android.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.android.gms.drive.DriveId;
import com.opencsv.CSVWriter;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicObject;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class BackupHelper extends BasicObject {
	private static final String TAG = "BackupHelper";

	public static final String VERSION_10 = "v1.0";
	public static final String VERSION_11 = "v1.1";
	private static final String LAST_VERSION = VERSION_10;

	/**
	 * Field count of a v1.0 measurement row; member rows have 9 fields, so the readers tell the
	 * two kinds apart by width alone.
	 */
	public static final int LENGTH_V10 = 8;
	/**
	 * Field count of a v1.1 measurement row, which adds BMR and visceral fat to the eight v1.0
	 * fields; v1.1 member rows still have 9 fields.
	 */
	public static final int LENGTH_V11 = 10;

	private BasicActivity mActivity;
	private UserInfo mUserInfo;

	/**
	 * Keeps the activity for database access, dialogs and strings, and keeps the application's
	 * UserInfo, whose type decides which layout is written and which restore is allowed.
	 */
	public BackupHelper(BasicActivity activity) {
		mActivity = activity;
		mUserInfo = activity.getSEApplication().getUserInfo();
	}

	/**
	 * Writes the whole v1.0 backup to out and closes it; any failure surfaces as IOException.
	 * NORMAL accounts get a header row plus their own rows. Every other type gets each shop
	 * member's 9-field record, followed by that member's 8-field measurement rows, with no header.
	 */
	public void writeCsv_v10(OutputStream out) throws IOException {
		CSVWriter writer = new CSVWriter(new OutputStreamWriter(out), ',', '\"');
		Cursor cursor = null, u_cursor = null, d_cursor = null;
		try {
			writer.writeNext(new String[] { "SE Wellness Backup Data", "v1.0" });
			// The blank row keeps the marker at index 2, where both readers look for it.
			writer.writeNext(new String[] { "" });

			if (mUserInfo.getUserType() == UserType.NORMAL) {
				writer.writeNext(new String[] { "user", mUserInfo.getEmail() });
				writer.writeNext(new String[] { "" });
				writer.writeNext(new String[] { "Measurement Time", "Weight (Kg)", "Body Fat (%)", "Total Body Water (%)", "Muscle Mass (%)", "Bone Mass (Kg)", "BMI", "Comment" });
				cursor = DBHelper.useData(mActivity).selectAllData(mUserInfo.getEmail());
				while (cursor.moveToNext()) {
					// Numbers get one decimal, e.g. 72.46 becomes "72.5"; String.format uses the
					// default locale, so the decimal separator follows the device setting.
					writer.writeNext(new String[] {
							cursor.getString(cursor.getColumnIndex("MEASURE_DATE")),
							String.format("%.1f", cursor.getFloat(cursor.getColumnIndex("WEIGHT"))),
							String.format("%.1f", cursor.getFloat(cursor.getColumnIndex("FAT_RATIO"))),
							String.format("%.1f", cursor.getFloat(cursor.getColumnIndex("WATER_RATIO"))),
							String.format("%.1f", cursor.getFloat(cursor.getColumnIndex("MUSCLE_RATIO"))),
							String.format("%.1f", cursor.getFloat(cursor.getColumnIndex("BONE_DENSITY"))),
							String.format("%.1f", cursor.getFloat(cursor.getColumnIndex("BMI"))),
							cursor.getString(cursor.getColumnIndex("COMMENT")) });
				}
				cursor.close();

			} else {
				writer.writeNext(new String[] { "admin", mUserInfo.getOriginEmail() });
				writer.writeNext(new String[] { "" });
				u_cursor = DBHelper.useUser(mActivity).selectShopMember();
				while (u_cursor.moveToNext()) {
					String email = u_cursor.getString(u_cursor.getColumnIndex("EMAIL"));
					// Member row of 9 fields: the birth date is joined as year-month-day without
					// padding (e.g. 1990-3-7) and height has two decimals.
					writer.writeNext(new String[] {
							email,
							u_cursor.getString(u_cursor.getColumnIndex("NAME")),
							u_cursor.getString(u_cursor.getColumnIndex("SEX")),
							String.valueOf(u_cursor.getInt(u_cursor.getColumnIndex("AGE"))),
							u_cursor.getInt(u_cursor.getColumnIndex("BIRTH_YEAR")) + "-" +
							u_cursor.getInt(u_cursor.getColumnIndex("BIRTH_MONTH")) + "-" +
							u_cursor.getInt(u_cursor.getColumnIndex("BIRTH_DAY")),
							String.format("%.2f", u_cursor.getFloat(u_cursor.getColumnIndex("HEIGHT"))),
							String.valueOf(u_cursor.getInt(u_cursor.getColumnIndex("ATHLETE"))),
							u_cursor.getString(u_cursor.getColumnIndex("LOGIN_DATE")),
							u_cursor.getString(u_cursor.getColumnIndex("JOIN_DATE")) });

					// Each member's measurement cursor is closed before the next member's query,
					// so at most one is open at a time.
					d_cursor = DBHelper.useData(mActivity).selectAllData(email);
					while (d_cursor.moveToNext()) {
						writer.writeNext(new String[] {
								d_cursor.getString(d_cursor.getColumnIndex("MEASURE_DATE")),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("WEIGHT"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("FAT_RATIO"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("WATER_RATIO"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("MUSCLE_RATIO"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("BONE_DENSITY"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("BMI"))),
								d_cursor.getString(d_cursor.getColumnIndex("COMMENT")) });
					}
					d_cursor.close();
				}
				u_cursor.close();
			}
			// CSVWriter does not throw on write errors; checkError flushes the writer and reports
			// them, so a failed write still fails the backup.
			if (writer.checkError()) {
				throw new IOException("backup not written");
			}
		} catch (Exception e) {
			// Failures are printed and rethrown, so the caller sees that the backup failed.
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			// Closes any cursor left open when an exception skipped the normal close calls.
			if (cursor != null) cursor.close();
			if (u_cursor != null) u_cursor.close();
			if (d_cursor != null) d_cursor.close();
			try {
				// Closing the writer also closes out, so the caller must not write to that stream
				// afterwards.
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the contract of writeCsv_v10, but measurement rows have 10 fields, with BMR and
	 * abdominal obesity after BMI. ONLINE accounts also take the user layout here, and only other
	 * types export shop members.
	 */
	public void writeCsv_v11(OutputStream out) throws IOException {
		CSVWriter writer = new CSVWriter(new OutputStreamWriter(out), ',', '\"');
		Cursor u_cursor = null, d_cursor = null;
		try {
			writer.writeNext(new String[] { "SE Wellness Backup Data", "v1.1" });
			writer.writeNext(new String[] { "" });

			if (mUserInfo.getUserType() != UserType.NORMAL && mUserInfo.getUserType() != UserType.ONLINE) {
				writer.writeNext(new String[] { "admin", mUserInfo.getOriginEmail() });
				writer.writeNext(new String[] { "" });
				u_cursor = DBHelper.useUser(mActivity).selectShopMember();
				while (u_cursor.moveToNext()) {
					String email = u_cursor.getString(u_cursor.getColumnIndex("EMAIL"));
					writer.writeNext(new String[] {
							email,
							u_cursor.getString(u_cursor.getColumnIndex("NAME")),
							u_cursor.getString(u_cursor.getColumnIndex("SEX")),
							String.valueOf(u_cursor.getInt(u_cursor.getColumnIndex("AGE"))),
							u_cursor.getInt(u_cursor.getColumnIndex("BIRTH_YEAR")) + "-" +
							u_cursor.getInt(u_cursor.getColumnIndex("BIRTH_MONTH")) + "-" +
							u_cursor.getInt(u_cursor.getColumnIndex("BIRTH_DAY")),
							String.format("%.2f", u_cursor.getFloat(u_cursor.getColumnIndex("HEIGHT"))),
							String.valueOf(u_cursor.getInt(u_cursor.getColumnIndex("ATHLETE"))),
							u_cursor.getString(u_cursor.getColumnIndex("LOGIN_DATE")),
							u_cursor.getString(u_cursor.getColumnIndex("JOIN_DATE")) });

					d_cursor = DBHelper.useData(mActivity).selectAllData(email);
					while (d_cursor.moveToNext()) {
						writer.writeNext(new String[] {
								d_cursor.getString(d_cursor.getColumnIndex("MEASURE_DATE")),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("WEIGHT"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("FAT_RATIO"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("WATER_RATIO"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("MUSCLE_RATIO"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("BONE_DENSITY"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("BMI"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("BMR"))),
								String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("ABDOMINAL_OBESITY"))),
								d_cursor.getString(d_cursor.getColumnIndex("COMMENT")) });
					}
					d_cursor.close();
				}
				u_cursor.close();

			} else {
				writer.writeNext(new String[] { "user", mUserInfo.getEmail() });
				writer.writeNext(new String[] { "" });
				// The header has 10 fields, the same width as a data row, so the readers skip it
				// by its position (index 4) and not by its width.
				writer.writeNext(new String[] { "Measurement Time", "Weight(Kg)", "Body Fat(%)", "Total Body Water(%)", "Muscle Mass(%)", "Bone Mass(Kg)", "BMI", "BMR(kcal)", "Visceral Fat(Lv)", "Comment" });
				d_cursor = DBHelper.useData(mActivity).selectAllData(mUserInfo.getEmail());
				while (d_cursor.moveToNext()) {
					writer.writeNext(new String[] {
							d_cursor.getString(d_cursor.getColumnIndex("MEASURE_DATE")),
							String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("WEIGHT"))),
							String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("FAT_RATIO"))),
							String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("WATER_RATIO"))),
							String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("MUSCLE_RATIO"))),
							String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("BONE_DENSITY"))),
							String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("BMI"))),
							String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("BMR"))),
							String.format("%.1f", d_cursor.getFloat(d_cursor.getColumnIndex("ABDOMINAL_OBESITY"))),
							d_cursor.getString(d_cursor.getColumnIndex("COMMENT")) });
				}
				d_cursor.close();
			}
			if (writer.checkError()) {
				throw new IOException("backup not written");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			if (u_cursor != null) u_cursor.close();
			if (d_cursor != null) d_cursor.close();
			try {
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores a parsed v1.0 file in the background and returns at once, and the outcome arrives
	 * later through resultAlert on the UI thread. The list must hold one array per CSV row in file
	 * order, because row positions (marker at 2, header at 4) carry meaning.
	 */
	public void readCsv_v10(final List<String[]> list) {
		log(TAG, "readCsv_v10, size = " + list.size());
		// Runs on THREAD_POOL_EXECUTOR, so it does not queue behind other AsyncTasks on the
		// default serial executor.
		new AsyncTask<DriveId, Integer, Integer>() {
			@Override
			public void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);
				// The first update (0, size) replaces the indeterminate dialog with the counting
				// one, with size as its max; each later update (1, i) moves the bar to row i.
				if (progress[0] == 0) {
					mActivity.mProgress.dismiss();
					mActivity.mValueProgress.setMax(progress[1]);
					mActivity.mValueProgress.show();
				} else {
					mActivity.mValueProgress.setProgress(progress[1]);
				}
			}

			@Override
			protected Integer doInBackground(DriveId... params) {
				// Result codes: 0 restored, 2 unreadable or failed, 3 admin file on a NORMAL
				// account, 4 user file on another account type, 5 measurement date shorter than 19
				// characters.
				int result = 2;
				String admin = null;
				String email = null;
				// All deletes and inserts share this transaction, so any non-zero result rolls
				// back every change, including measurements already deleted.
				SQLiteDatabase db = DBHelper.getWritableDatabase(mActivity);
				db.beginTransaction();
				try {
					publishProgress(0, list.size());
					result = 0;
					for (int i = 0; i < list.size(); ++i) {
						publishProgress(1, i);
						String[] str = list.get(i);
						// Null rows are skipped but still count toward the index, so the marker
						// must sit at position 2.
						if (str == null) continue;
						if (i == 2) {
							admin = str[0];
							if (admin.equals("admin")) {
								if (mUserInfo.getUserType() == UserType.NORMAL) {
									result = 3;
									break;
								}
							} else if (admin.equals("user")) {
								if (mUserInfo.getUserType() != UserType.NORMAL) {
									result = 4;
									break;
								}
								// The account's existing measurements are removed before the
								// import, and the transaction undoes this if the restore later
								// fails.
								DBHelper.useData(mActivity).deleteData(db, mUserInfo.getEmail());
								log(TAG, mUserInfo.getEmail() + "의 데이터를 지우고 복원합니다.");
							}
						}

						if (admin != null) {
							if (admin.equals("admin")) {
								// A row wider than 8 fields is a member row: the member is
								// restored, their old measurements are deleted, and email is set
								// for the 8-field rows that follow.
								if (str.length > LENGTH_V10) {
									email = str[0];
									DBHelper.useUser(mActivity).restoreMember(db, str);
									DBHelper.useData(mActivity).deleteData(db, email);
								} else if (str.length == LENGTH_V10) {
									// A measurement date under 19 characters, such as a
									// 10-character date, stops the whole restore with code 5.
									if (str[0].length() < 19) {
										result = 5;
										break;
									}
									DBHelper.useData(mActivity).insertRestoreWeight_v10(db, email, str);
								}
							} else if (admin.equals("user")) {
								// i > 4 skips the 8-field column header at index 4; rows of other
								// widths, such as blank rows, are ignored.
								if (i > 4 && str.length == LENGTH_V10) {
									if (str[0].length() < 19) {
										result = 5;
										break;
									}
									DBHelper.useData(mActivity).insertRestoreWeight_v10(db, mUserInfo.getEmail(), str);
								}
							}
						}
					}

					// A file with no marker at row 2 reports code 2 even when no row failed, and
					// nothing is committed.
					if (admin == null) result = 2;
					if (result == 0) {
						db.setTransactionSuccessful();
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = 2;
				} finally {
					db.endTransaction();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Runs on the UI thread after doInBackground returns, so closing the dialog and
				// alerting are done here.
				mActivity.mValueProgress.dismiss();
				resultAlert(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * v1.1 counterpart of readCsv_v10, with the same result codes, transaction and row positions.
	 * The differences: ONLINE accounts may also restore user files, and measurement rows have 10
	 * fields.
	 */
	public void readCsv_v11(final List<String[]> list) {
		log(TAG, "readCsv_v11, size = " + list.size());
		new AsyncTask<DriveId, Integer, Integer>() {
			@Override
			public void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);
				if (progress[0] == 0) {
					mActivity.mProgress.dismiss();
					mActivity.mValueProgress.setMax(progress[1]);
					mActivity.mValueProgress.show();
				} else {
					mActivity.mValueProgress.setProgress(progress[1]);
				}
			}

			@Override
			protected Integer doInBackground(DriveId... params) {
				int result = 2;
				String admin = null;
				String email = null;
				SQLiteDatabase db = DBHelper.getWritableDatabase(mActivity);
				db.beginTransaction();
				try {
					publishProgress(0, list.size());
					result = 0;
					for (int i = 0; i < list.size(); ++i) {
						publishProgress(1, i);
						String[] str = list.get(i);
						if (str == null) continue;
						if (i == 2) {
							admin = str[0];
							if (admin.equals("admin")) {
								if (mUserInfo.getUserType() == UserType.NORMAL) {
									result = 3;
									break;
								}
							} else if (admin.equals("user")) {
								if (mUserInfo.getUserType() == UserType.NORMAL || mUserInfo.getUserType() == UserType.ONLINE) {
									DBHelper.useData(mActivity).deleteData(db, mUserInfo.getEmail());
									log(TAG, mUserInfo.getEmail() + "의 데이터를 지우고 복원합니다.");
								} else {
									result = 4;
									break;
								}
							}
						}

						if (admin != null) {
							if (admin.equals("admin")) {
								// A row wider than a v1.0 row but narrower than a measurement row
								// is a member record, and the measurement rows after it go to that email.
								if (str.length > LENGTH_V10 && str.length < LENGTH_V11) {
									// For the writer's 9-field member rows, 8 < 9 < 10 holds;
									// 10-field rows go to the measurement branch below.
									email = str[0];
									DBHelper.useUser(mActivity).restoreMember(db, str);
									DBHelper.useData(mActivity).deleteData(db, email);
								} else if (str.length == LENGTH_V11) {
									if (str[0].length() < 19) {
										result = 5;
										break;
									}
									DBHelper.useData(mActivity).insertRestoreWeight_v11(db, email, str);
								}
							} else if (admin.equals("user")) {
								// Index 4 is the 10-field header, which i > 4 skips.
								if (i > 4 && str.length == LENGTH_V11) {
									if (str[0].length() < 19) {
										result = 5;
										break;
									}
									DBHelper.useData(mActivity).insertRestoreWeight_v11(db, mUserInfo.getEmail(), str);
								}
							}
						}
					}

					if (admin == null) result = 2;
					if (result == 0) {
						db.setTransactionSuccessful();
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = 2;
				} finally {
					db.endTransaction();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				mActivity.mValueProgress.dismiss();
				resultAlert(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Maps a restore result code to a dialog; a code with no case shows nothing. Only code 0 also
	 * starts a data sync, and only when the online setting is on, using the original email.
	 */
	private void resultAlert(int result) {
		switch (result) {
			case 0:
				mActivity.alert(mActivity.getString(R.string.app_name), mActivity.getString(R.string.msg_drive_restore));
				if (mActivity.getSEApplication().getSettingInfo().isOnline()) {
					// The sync outcome is only printed, so a failed sync does not change the
					// restore message already shown.
					DataSyncService.getInstance().start(mActivity, mUserInfo.getOriginEmail(), new DataSyncCallback() {
						@Override
						public void onResult(boolean isSuccess) {
							System.out.println("백업 성공 isSuccess = " + isSuccess);
						}
					});
				}
				break;
			case 1:	mActivity.alert(mActivity.getString(R.string.failure), mActivity.getString(R.string.msg_drive_read_fail));				break;
			case 2: mActivity.alert(mActivity.getString(R.string.failure), mActivity.getString(R.string.msg_drive_abnormal));				break;
			case 3: mActivity.alert(mActivity.getString(R.string.failure), mActivity.getString(R.string.msg_drive_not_user));				break;
			case 4: mActivity.alert(mActivity.getString(R.string.failure), mActivity.getString(R.string.msg_drive_not_admin));				break;
			case 5: mActivity.alert(mActivity.getString(R.string.failure), mActivity.getString(R.string.msg_drive_abnormal_date));				break;
		}
	}
}
