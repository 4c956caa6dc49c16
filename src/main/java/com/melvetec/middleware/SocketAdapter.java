package com.melvetec.middleware;

import android.app.ProgressDialog;
import android.util.Log;

import com.google.gson.Gson;
import com.melvetec.MainActivity;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.text.SimpleDateFormat;

/**
 * 서버와의 연결을 하기 위한 곳
 */
public class SocketAdapter{

	WebSocket socket = null;
	// 웹소켓 클라이언트의 응답 헤더에 호스트별 Cache-Control을 적용하는 미들웨어
	CacheOverrideMiddleware cacheOverride = CacheOverrideMiddleware.add(AsyncHttpClient.getDefaultInstance());
	private static String TAG = "TEST";
	final int TH = 1000;
	int heartListcnt = 1000, deleteHeartListCnt = 1000;
	boolean isHeartListRemain = false, isDelHeartListRemain = false;
	private boolean isFirst = false;
	private Gson mGson = new Gson();
	/**
	 * Formats seconds and milliseconds only, for example "07.042". SimpleDateFormat is not
	 * thread-safe, so this shared instance should stay on one thread.
	 */
	SimpleDateFormat sm = new SimpleDateFormat("ss.SSS");

	public void joinWebSocket(String url) throws Exception{
		
		final ProgressDialog progess = new ProgressDialog(MainActivity.getInstance());
		progess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progess.setIndeterminate(false);
		
		// isFirst becomes true only after a successful connect and false again when the socket
		// closes. Calls made while connected return here, while a failed attempt can be retried.
		if(isFirst)
			return;
		
		progess.setTitle("서버 연결");
		progess.setMessage("서버에 연결 중입니다.");
		// The dialog cannot be cancelled, so it stays until the connect callback dismisses it on
		// success or on failure.
		progess.setCancelable(false);
		progess.show();

		// Connects asynchronously, and onCompleted runs once the attempt succeeds or fails.
		AsyncHttpClient.getDefaultInstance().websocket(url, null, new AsyncHttpClient.WebSocketConnectCallback() {
			@Override
			public void onCompleted(Exception ex, WebSocket webSocket) {
				if (ex != null) {
					MainActivity.getInstance().updateshow("서버 연결 실패\r\n");
					ex.printStackTrace();
					progess.dismiss();
					return;
				} else {
					isFirst = true;
					MainActivity.getInstance().clearTextView();
					MainActivity.getInstance().updateshow("서버 연결 성공\r\n");
					MainActivity.getInstance().updateshow("\t\t\t\t\t Client                      \t\t\t\t\t\t\t\t\t\t\t\t\t\t                Server\r\n");
					progess.dismiss();
				}
				// Reached only on success, because the failure branch returns first; socket
				// therefore never holds a failed connection.
				socket = webSocket;
				Log.e(TAG,socket.getSocket().toString());
				socket.setStringCallback(new WebSocket.StringCallback() {
							public void onStringAvailable(String s) {
								if (s.toString().equals("Connection Established"))
									return;
							}
						});
				// ex may be null here, and the trace is printed only when it is present.
				socket.setClosedCallback(new CompletedCallback() {
					@Override
					public void onCompleted(Exception ex) {
						Log.e(TAG, "CloseCallBack");
						isFirst = false;
						MainActivity.getInstance().updateshow("소켓 종료 \r\n\n");
						if (ex != null)
							ex.printStackTrace();
					}
				});
			}
		});
	}

	/** Closes the joined socket, whose closed callback then reports the end. */
	public void close() {
		if (socket != null)
			socket.close();
	}
}
