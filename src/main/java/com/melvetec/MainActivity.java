package com.melvetec;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvetec.middleware.SocketAdapter;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.component.ServerHost;

/**
 * Console of the WebSocket middleware: joins the sync WebSocket when it opens, shows what
 * SocketAdapter reports and closes the socket when it is destroyed.
 */
public class MainActivity extends Activity {
	private static MainActivity mInstance;

	private TextView mTvConsole;
	private ScrollView mSvConsole;
	private SocketAdapter mSocketAdapter = new SocketAdapter();

	public static MainActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(R.layout.activity_socket_console);
		mTvConsole = (TextView) findViewById(R.id.textConsole);
		mSvConsole = (ScrollView) findViewById(R.id.scrollConsole);

		try {
			mSocketAdapter.joinWebSocket(ServerHost.url(RenleLio.SYNC_WEB_URL));
		} catch (Exception e) {
			updateshow(e + "\r\n");
		}
	}

	@Override
	protected void onDestroy() {
		mSocketAdapter.close();
		super.onDestroy();
	}

	/** Appends a line; callable from the socket's thread. */
	public void updateshow(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvConsole.append(text);
				mSvConsole.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	public void clearTextView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvConsole.setText("");
			}
		});
	}
}
