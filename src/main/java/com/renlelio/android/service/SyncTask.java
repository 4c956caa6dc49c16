/*
 * A timer task whose every run starts a new thread with its own Looper. 30 ms later, on that
 * thread, it points the shared BandSyncSocketAdapter at the sync socket for this email and runs
 * it, then quits the Looper so the thread ends. The callback fires for both success and failure.
 * While the STATISTICS preference is unset, it calls DBHelper.startSatistics and then sets the
 * preference, so statistics are built only once.
 */
package com.renlelio.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.DataSyncCallback;

import java.util.TimerTask;

public class SyncTask extends TimerTask {
	
	private boolean isSyncThreadEnd = false;
	private String TAG;
	private Context mContext;
	private String email; 
	
	public SyncTask(boolean isSyncThreadEnd, String TAG, Context mContext, String email) {
		super();
		this.isSyncThreadEnd = isSyncThreadEnd;
		this.TAG = TAG;
		this.mContext = mContext;
		this.email = email;
	}

	@Override
	public void run() {

		try {

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Handler() with no arguments binds to the current thread's Looper, so prepare
					// must come first on this new thread.
					Looper.prepare();
					final Looper looper = Looper.myLooper();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							BandSyncSocketAdapter mAdapter = BandSyncSocketAdapter.getInstance();
							mAdapter.setContext(mContext, "ws://sync.example/json.do", email, 1, new DataSyncCallback() {

								@Override
								public void onResult(boolean success) {

									Log.e(TAG, "밴드 타이머 동기화 종료 = "+success);

                                    if(!Preferences.getBoolean(mContext, "STATISTICS")){
                                        DBHelper.getInstance(mContext).startSatistics();
                                        Preferences.setValue(mContext, "STATISTICS", true);
                                    }

								}

							});

							mAdapter.run();
							looper.quit();
						}
					}, 30);
					Looper.loop();
				}
			}).start();

		} catch (Exception e) {
			// Only failures while creating or starting the thread reach this catch; exceptions
			// inside the thread are not caught here.
			e.printStackTrace();
			Logger.test(TAG, "웹소켓 밴드 타이머 BandService내에서 오류 "+e.getMessage());
			isSyncThreadEnd = true;
		}
	}
	
}
