/*
 * Shows a pushed advertisement as a transparent, full-screen popup that can appear over the lock
 * screen, filled from the launching Intent's extras: "subject", HTML "content", an optional
 * "image" URL, "pushNo" and "url". Tapping the content text or the image runs the same steps:
 * clear the notification, report the push as read when "pushNo" is non-empty, and open "url" in a
 * viewer before closing. The close button only finishes the popup. Apart from the views, the only
 * state the listeners share is the Intent.
 */
package com.renlelio.android.service;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;

public class AdvertisePopupActivity extends BasicActivity {
	private TextView mTxtPopupSubject;	
	private TextView mTxtPopupContent;
	private ImageButton mBtnPopupClose;
	private LinearLayout mLlAdvertisePopup;
	private AQuery mAQuery;
	private ImageView mIvPopupImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// These flags let the popup show above the keyguard and switch the screen on when it is
		// launched while the device is asleep.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// The matching release comes right after setContentView, so this is held only while the
		// window and layout are being set up.
		WakeLocker.acquire(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 바 사라짐

		// 생성된 액티비티의 윈도우에 플래그를 설정합니다.
		// 스크린 화면이 계속 켜진 상태로 되도록 플래그 설정
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 액티비티 뒤의 화면을 흐리게 표시
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Activity 의 배경을 Color.TRANSPARENT
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Window features must be requested before this call, which is why every
		// requestWindowFeature call comes first.
		setContentView(R.layout.activity_advertise_popup);

		WakeLocker.release();
		
		mAQuery=new AQuery(this);
		
		mTxtPopupSubject = (TextView) findViewById(R.id.txtPopupSubject);		
		mTxtPopupContent = (TextView) findViewById(R.id.txtPopupContent);
		mBtnPopupClose = (ImageButton) findViewById(R.id.btnPopupClose);
		mLlAdvertisePopup=(LinearLayout) findViewById(R.id.llAdvertisePopup);
		mIvPopupImage=(ImageView) findViewById(R.id.ivPopupImage);		
		
		mTxtPopupSubject.setText(getIntent().getStringExtra("subject"));
		// A missing "content" extra becomes an empty string, so the popup shows blank body text
		// instead of passing null to the HTML parser.
		mTxtPopupContent.setText(Html.fromHtml(getIntent().getStringExtra("content") != null ? getIntent().getStringExtra("content") : ""));		

		// AQuery fetches the image from this URL in the background. Without the extra, the
		// ImageView keeps whatever the layout defines.
		if(getIntent().hasExtra("image")){
			mAQuery.id(mIvPopupImage).image(getIntent().getStringExtra("image"));
		}
		
		mTxtPopupContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//현재 등록 된 푸시 지우기
				if(getSEApplication().getNotificationManager()!=null){
					// This is skipped when the application has no notification manager, so a tap
					// never fails on a missing manager.
					getSEApplication().getNotificationManager().cancel(2);			
				}
				//노티 읽었다고 호출
				if(getIntent().hasExtra("pushNo") && getIntent().getStringExtra("pushNo")!=null && getIntent().getStringExtra("pushNo").length()>0){
					// The result code is ignored, so a failed confirmation goes unnoticed. Each
					// tap sends the confirmation again.
					new HttpClient(AdvertisePopupActivity.this).sendPushConfirm(getIntent().getStringExtra("pushNo"), new HttpClient.HttpCallback() {
						@Override
						public void onResult(int resultCode) {
						}
					});
				}
				
				//URL이 있으면 열기
				if(getIntent().getStringExtra("url")!=null && getIntent().getStringExtra("url").length()>0){
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(getIntent().getStringExtra("url")));
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
					// finish runs even if startActivity throws, for example when no installed app
					// handles the URI. With no "url", the popup stays open after the tap.
					finish();
				}
			}
		});
		
		// The image tap repeats the content-text steps, so either view acts as the advertisement's
		// link.
		mIvPopupImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//현재 등록 된 푸시 지우기
				if(getSEApplication().getNotificationManager()!=null){
					getSEApplication().getNotificationManager().cancel(2);			
				}
				//노티 읽었다고 호출
				if(getIntent().hasExtra("pushNo") && getIntent().getStringExtra("pushNo")!=null && getIntent().getStringExtra("pushNo").length()>0){
					new HttpClient(AdvertisePopupActivity.this).sendPushConfirm(getIntent().getStringExtra("pushNo"), new HttpClient.HttpCallback() {
						@Override
						public void onResult(int resultCode) {
						}
					});
				}
				
				//URL이 있으면 열기
				if(getIntent().getStringExtra("url")!=null && getIntent().getStringExtra("url").length()>0){					
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(getIntent().getStringExtra("url")));
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
					finish();
				}
			}
		});		
		
		mBtnPopupClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closing does not cancel the notification or confirm the push; only the content
				// and image taps do that.
				finish();
			}				
		});		
	}
}
