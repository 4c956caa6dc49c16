/*
 * Base activity that wraps background work in a non-cancelable progress dialog driven by messages.
 * A subclass sends PROGRESS_START to progressHandler, which shows the dialog and calls progress;
 * when the work ends it sends PROGRESS_END, which calls afterProgress and then dismisses the
 * dialog. Both callbacks run on the thread that ran onCreate, and progressHandler and the dialog
 * exist only after super.onCreate.
 */
package com.renlelio.android.health;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlelio.android.component.BasicActivity;

import java.lang.ref.WeakReference;

public abstract class ProgressActivity extends BasicActivity {
	public static final int PROGRESS_START = 0;
	public static final int PROGRESS_END = 1;
	
	protected Handler progressHandler;
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		setProgressMessage("처리 중...");
		
		progressHandler = new AdapterHandler(this);
	}
	
	protected void setProgressMessage(String message){
		progress.setMessage(message);
	}
	
	/**
	 * Holds the activity weakly so pending messages do not keep it alive; once the activity has
	 * been collected, messages are dropped.
	 */
	private static class AdapterHandler extends Handler{
		  private final WeakReference<ProgressActivity> activity; 
		  private AdapterHandler(ProgressActivity activity) {
		    this.activity = new WeakReference<ProgressActivity>(activity);
		  }
		  public void handleMessage(Message msg) {
		    ProgressActivity target = activity.get();
		    if (target != null) {
		      target.afterHandle(msg);
		    }
		  }
	}
	
	private void afterHandle(Message msg){
		// Message codes other than the two constants are ignored.
		switch(msg.what){
			case PROGRESS_START :
				try{
					progress.show();
				} catch(Exception e) {
					e.printStackTrace();
				}
				progress(msg);
	      		break;
	      		
			case PROGRESS_END :
				// afterProgress runs before the dialog is hidden. Exceptions from show or hide are
				// printed and ignored so the callbacks still run. The dialog is dismissed, not just hidden.
				afterProgress(msg);
	      		try{
	      			progress.dismiss();
	      		}catch(Exception e){
	      			e.printStackTrace();
	      		}
	      		break;  
		}
	}

	public abstract void progress(Message msg);
	public abstract void afterProgress(Message msg);
}
