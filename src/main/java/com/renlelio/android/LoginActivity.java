/*
 * Signs a user in by email and password, as a guest, or automatically from saved credentials, then
 * opens MainActivity and finishes. The login button and the keyboard Done action go through
 * requestPermission, which asks for READ_PHONE_STATE and then calls actionLogin; actionLogin
 * checks the fields and starts a LoginTask. The task checks the local database in guest or offline
 * mode, or the server in online mode, and falls back to the local database when the server rejects
 * the login. LoginTask writes activity fields such as mOnOffYN and mTryCount, and after a network
 * error onPostExecute starts a fresh task until three attempts have been made. A separate dialog
 * resets a forgotten password, either through the server or, offline, by emailing a generated one.
 */
package com.renlelio.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.GMailSender;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.LoginDialog;
import com.renlelio.android.component.LoginToken;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.member.MemberActivity;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.json.ForgotPassword;
import com.renlelio.android.service.json.Profile;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.user.GoalWeightInfo;
import com.renlelio.android.setting.user.JoinActivity;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends BasicActivity {

	private static final String TAG = "LoginActivity";
	private EditText mEtEmail, mEtPassword;
	private CheckBox mCbAutoLogin;
	private LoginDialog mLoginDialog;
	private TextView mTvTabOnline, mTvTabOffline;
	private Context mContext;
	private int mOnOffYN = ONLINE_LOGIN;	// 온라인 오프라인 여부 
	public static final int ONLINE_LOGIN = 0;
	public static final int OFFLINE_LOGIN = 1;
	public static final String PRIVACY_AGREE = "privacy_agree";
	public static final int PRIVACY_DEFAULT = 0;
	public static final int PRIVACY_DENY = 1;
	public static final int PRIVACY_ALLOW = 2;
	private boolean mIsOnline = true;	// 비밀번호 찾기 시
	/**
	 * Counts online attempts in a row. actionLogin and onResume reset it to 0, and each online
	 * LoginTask adds one before contacting the server.
	 */
	private int mTryCount = 1;
	/**
	 * Request codes that send the permission result back to either the login flow or the join flow
	 * in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSIONS_LOGIN = 100;
	private static final int REQUEST_PERMISSIONS_JOIN = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		// Created before initViews because checkAutoLogin, which runs at the end of initViews, may
		// show this dialog at once.
		mLoginDialog = new LoginDialog(this);
		initViews();
	}
	
	private void initViews() {
		
		Logger.d(this, "LoginActivity init()");

		mEtEmail = (EditText) findViewById(R.id.editEmail);
		mEtPassword = (EditText) findViewById(R.id.editPassword);
		mCbAutoLogin = (CheckBox) findViewById(R.id.checkAutoLogin);
		
		// 키보드 엔터 처리
		mEtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Done or Enter starts the same permission check and login as the login button.
		        // Returning true consumes the action.
		        if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		            requestPermission();
		            return true;
		        }
				return false;
		    }
		});
		
		// 비밀번호 찾기
		findViewById(R.id.btnLosePwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				forgetPassword();
				
			}
		});
		
		Logger.test(this,"ID is "+LoginToken.getId(this));

		findViewById(R.id.toastBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customToast.show(getString(R.string.msg_interner_not_connect), Toast.LENGTH_SHORT, "warning");
			}
		});

		// The saved ID is filled in unless it is the guest account, so after a guest session the
		// email field stays empty.
		if(LoginToken.getId(this).equals("guest")){
		} else {
			mEtEmail.setText(LoginToken.getId(this));
		}

		// Guest login skips the permission request and actionLogin, so the dialog title is not set
		// and mTryCount is not reset. LoginTask switches itself to offline mode when it sees the
		// guest email.
		findViewById(R.id.btnGuest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From HONEYCOMB on, execute runs tasks one at a time, so the thread pool executor
				// is chosen to let this task run next to other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
							, "guest", "guest");
				} else {
					new LoginTask().execute("guest", "guest");
				}
			}
		});

		checkAutoLogin();
	}


	/**
	 * 비밀번호 찾기를 위한 이메일 입력 다이얼로그 표시
	 * */
	private void forgetPassword() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_password, null);

		RadioButton rBtnOnline = (RadioButton) layout.findViewById(R.id.rBtnOnline);
		RadioButton rBtnOffline = (RadioButton) layout.findViewById(R.id.rBtnOffline);

		// Keeps mIsOnline in step with the chosen radio button. The OK handler reads it to choose
		// between a server reset and a local reset by email.
		View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.rBtnOnline:
						mIsOnline = true;
						break;
					case R.id.rBtnOffline:
						mIsOnline = false;
						break;
				}
			}
		};
		rBtnOnline.setOnClickListener(mClickListener);
		rBtnOffline.setOnClickListener(mClickListener);
		// Online is checked and mIsOnline is set again each time the dialog opens, because the
		// field keeps its value from the previous dialog.
		rBtnOnline.setChecked(true);
		mIsOnline = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.msg_password_forget_your_password_title))
				.setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The email is read from the dialog's own layout, not from the login
						// screen's field.
						EditText editEmail = (EditText) layout.findViewById(R.id.editEmail);
						String email = editEmail.getText().toString();
						if(mIsOnline) {
							ForgotPassword fp = new ForgotPassword();
							fp.setEmail(email);
							new HttpClient(LoginActivity.this).sendForgotPasswordEmail(fp, new HttpClient.HttpCallback() {
								@Override
								public void onResult(int resultCode) {
									// Maps the server result code to a message. A code outside 0
									// to 2 shows no alert.
									switch (resultCode) {
										case 0:
											alert(getString(R.string.password_info),getString(R.string.msg_password_info04));
											break;
										case 1:
											alert(getString(R.string.password_info),getString(R.string.msg_password_info02));
											break;
										case 2:
											alert(getString(R.string.password_info),getString(R.string.msg_internet_connect_error));
											break;
									}
								}
							});
						} else {
							// The offline reset runs in sendEMail, which changes the stored
							// password and mails it.
							new sendEMail().execute(email, null, null);
						}

					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				})
				.create()
				.show();
	}

	// 로그인 permission 요청
	private void requestPermission() {
		Logger.test(this,"requestPermission");
		// If the permission is missing, login waits for onRequestPermissionsResult, which calls
		// actionLogin once the permission is granted.
		if(CommonUtils.needRequestPermission(this, new String[]{"android.permission.READ_PHONE_STATE"})) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, REQUEST_PERMISSIONS_LOGIN);
			Logger.send(this, "로그인시 request permission Not");
		}else {
			actionLogin(mEtEmail.getText().toString(), mEtPassword.getText().toString());
		}
	}

	private void actionLogin(String email, String password) {

		Logger.test(this,"action login " + email);
		// Reset so that the online task's first increment makes this attempt 1. onPostExecute
		// retries until the count reaches 3.
		mTryCount = 0;
		mLoginDialog.setTitle(getString(R.string.login_try));
		mLoginDialog.show();

		// Empty fields never reach LoginTask. The dialog shows an error, and a main-thread Handler
		// closes it after 3000 ms.
		if (CommonUtils.isNullOrEmpty(email)
				|| CommonUtils.isNullOrEmpty(password)) {
			mLoginDialog.setMessage(getString(R.string.no_correct_email_pw));
			new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					mLoginDialog.close();
					mLoginDialog.dismiss();
				}

			}.sendEmptyMessageDelayed(0, 3000);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
						, email, password);
			} else {
				new LoginTask().execute(email, password);
			}
		}
	}

	/**
	 * Runs one login attempt off the main thread and returns success as a Boolean. Its fields
	 * carry what doInBackground learns over to onPostExecute, and doPost lets the background
	 * thread wait for the server's callback.
	 */
	class LoginTask extends AsyncTask<String, Void, Boolean> {

		UserInfo userInfo; // 로그인에 성공한 사용자의 정보(세부 정보 포함)
		GoalWeightInfo goalWeightInfo = null;
		String email, password;
		/**
		 * Set when the local record has no LOGIN_DATE. It is passed to MainActivity as
		 * FIRST_LOGIN.
		 */
		boolean firstLogin; // 첫 로그인 여부
		boolean jobFinish = false;
		boolean success = false;
		boolean doPost = false;
		/**
		 * Marks a network failure, which makes onPostExecute start another task instead of only
		 * closing the dialog.
		 */
		boolean connectError = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final String... params) {

			email = params[0];
			password = params[1];
			Logger.test(this, "LoginTask");
			Logger.test(this,email);
			// A guest always logs in offline against the local database. mOnOffYN stays
			// OFFLINE_LOGIN until onResume sets it back.
			if("guest".equals(email)) {
				mOnOffYN = OFFLINE_LOGIN;
			}
			// Anything other than a valid email or the guest name fails before any database or
			// server work. For example, "abc" returns false with the format message.
			if (!CommonUtils.isEmail(email) && !email.equals("guest")) {
				mLoginDialog.setMessage(getString(R.string.msg_email_format_invalid));
				return false;
			} else {
				Logger.test("LoginActivity","band login "+mOnOffYN + " " + email);
			}
			if (mOnOffYN == OFFLINE_LOGIN) {
				userInfo = DBHelper.useUser(LoginActivity.this).loginCheck(email, password);

			        // loginCheck signals a failed match with a UserInfo whose email is null.
			        if (userInfo.getEmail() != null) {
						success = true;
					}
				Logger.send(LoginActivity.this,"LoginActivity OFFLINE_LOGIN success="+success + ", " + userInfo);
				if (success) {
					// 첫 로그인 인지 여부
					Cursor c = DBHelper.useUser(LoginActivity.this).selectUser(userInfo.getEmail());
					c.moveToFirst();
					// LOGIN_DATE is read before updateLoginDate runs below, so a user who has
					// never logged in counts as a first login on this run only.
					String loginDate = c.getString(c.getColumnIndex("LOGIN_DATE"));
					if (loginDate == null || loginDate.equals("")) {
						firstLogin = true;
					}

					GoalWeightInfo gwi = DBHelper.useGoal(LoginActivity.this)
							.selectGoalWeight(userInfo.getEmail());
					// The user's goal weight and settings are bound into the application object
					// before MainActivity starts.
					getSEApplication().bindGoalWeightInfo(gwi);

					SettingInfo settingInfo = DBHelper.useSetting(LoginActivity.this)
							.selectSetting(userInfo.getEmail());
					getSEApplication().bindSettingInfo(settingInfo);
					
					DBHelper.useUser(LoginActivity.this).updateLoginDate(userInfo.getEmail());
					// 로그인 로직 완료 플래그
					doPost = true;
					c.close();
				}
			} else if (mOnOffYN == ONLINE_LOGIN) {
				// Counted here, in the background, so a task started by the retry path in
				// onPostExecute adds to the same count.
				mTryCount++;
				Logger.test(this,"온라인 로그인 실행");

				HttpClient httpClient = new HttpClient(LoginActivity.this);
				// The HMAC-SHA256 of the password is sent rather than the typed text. The answer
				// comes through the callback, and every branch of the callback sets doPost.
				httpClient.sendLogin(email, CommonUtils.getHmacSha256(password), new HttpClient.HttpCallbackLogin() {
					@Override
					public void onResult(int resultCode, String resultMsg, Profile profile) {
						Logger.test(this,"온라인 로그인 sendLogin resultCode = " + resultCode
								+ " resultMsg = " + resultMsg + " profile = " + profile);

						if (resultCode == 0) {	// 성공
							if (profile != null) {
								userInfo = new UserInfo();
								userInfo.setEmail(profile.getEmail() + "#");	// 온라인 계정은 이메일 뒤에 #을 붙여 구분
								userInfo.setPassword(CommonUtils.getHmacSha256(mEtPassword.getText().toString()));
								userInfo.setUserType(UserType.ONLINE);
								userInfo.setName(profile.getName());
								userInfo.setBirthday(new int[]{profile.getBirthYear(), profile.getBirthMonth(), profile.getBirthDay()});
								userInfo.setAge(CommonUtils.getAge(profile.getBirthYear(), profile.getBirthMonth(), profile.getBirthDay()));
								userInfo.setHeight(profile.getHeight());
								userInfo.setAthlete(profile.getAthlete());
								userInfo.setSex(profile.getSex() == 0 ? "MALE" : "FEMALE");

								if (userInfo.getEmail() != null)
									success = true;

								if (success) {
									// 첫 로그인 인지 여부 입력된 정보와 동일한지 여부
									Cursor c = DBHelper.useUser(LoginActivity.this).selectUser(userInfo.getEmail());
									// 서버에서 로그인 성공 후 서버 DB와 내부 DB의 최종 업데이트 시간을 체크하여 옵션 처리
									String loginDate = null, localUpdDate = null, serverUpdateDate;
									// An account that is not yet stored locally is inserted with
									// the hashed password. loginDate then stays null, so it counts
									// as a first login.
									if (c.getCount() < 1) {
										// 내부 DB에 사용자가 없으면 새로 추가함
										if (DBHelper.useUser(getApplicationContext()).insertUser(userInfo.getEmail(), CommonUtils.getHmacSha256(mEtPassword.getText().toString()), userInfo) > -1L) {
											DBHelper.useUser(LoginActivity.this).loginCheck(userInfo.getEmail(), CommonUtils.getHmacSha256(password));
										}
									} else {
										c.moveToFirst();
										loginDate = c.getString(11);
										localUpdDate = c.getString(13);
										serverUpdateDate = profile.getUpdDate();
										// If the server's stamp is later than the local one, the
										// local record is overwritten with the profile and the
										// server stamp. A parse failure is only printed, which
										// leaves the local record as it was, and the login still
										// succeeds.
										SimpleDateFormat updFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										try {
											Date updDate = updFormat.parse(serverUpdateDate);
											Date localDate = updFormat.parse(localUpdDate);
											if (updDate.compareTo(localDate) > 0) {
												// 로컬 DB 업데이트 하고 최종 업데이트 시간도 갱신
												DBHelper.useUser(LoginActivity.this).updateUser(userInfo.getEmail(), userInfo, serverUpdateDate);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (loginDate == null || loginDate.equals("")) {
										firstLogin = true;
									}
									c.close();
								}
								}
							// 로그인 로직 완료 플래그
							doPost = true;
						} else if (resultCode > 0) {	// 웹에서 로그인 실패한 경우
							Logger.test("LoginActivity","로그인 실패 1");
							// After a rejection from the server, the local database is tried with
							// the typed password, but only if it holds at least one user.
							Cursor c = DBHelper.useUser(LoginActivity.this).selectAllUser();
							if (c.getCount() > 0) { // 로컬 DB에서 로그인 확인
								mLoginDialog.setMessage(LoginActivity.this.getString(R.string.msg_try_to_offline_login));
								userInfo = DBHelper.useUser(LoginActivity.this).loginCheck(email, password);
								if (userInfo.getEmail() != null && !userInfo.getEmail().equals(""))
									success = true;
								Logger.send(LoginActivity.this,"LoginActivity ONLINE_LOGIN fail, success=" + success + ", " + userInfo);
							} else Logger.send(LoginActivity.this,params[0] + " 서버 false response and offline login까지 false" + success);

							// Code 1 is shown as a wrong password, and any other positive code as
							// an unknown email.
							if (!success) { // 로그인 실패 Dialog
								if (resultCode == 1)
									mLoginDialog.setMessage(LoginActivity.this.getString(R.string.msg_password_invalid));
								else mLoginDialog.setMessage(LoginActivity.this.getString(R.string.msg_email_invalid));
							}
							// 로그인 로직 완료 플래그
							doPost = true;
							c.close();
						} else { // 네트워크 문제 -> 로그인 재시도
							// For attempts 1 and 2 this waits 500 ms before reporting the error.
							// The retry itself is started by onPostExecute.
							if (mTryCount < 3) {
								Logger.test(this,"login 로그인 오류 = " + mTryCount);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Logger.send(LoginActivity.this,email + " 로그인 오류 = " + mTryCount);
							} else {
								Logger.test(this,"로그인 오류 3회");
								Logger.send(LoginActivity.this,email + " 로그인 오류 3회");
							}
							connectError = true;
							// 로그인 로직 완료 플래그
							doPost = true;
						}
					}
				});
				// 비동기 대기
				while (!doPost) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			Logger.test(this,"로그인 로직 종료 " + success);
			return success;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {

			super.onPostExecute(aBoolean);
			Logger.test("onPostExecute");
			if (aBoolean) {
				// The password is kept only when auto-login is checked. Otherwise an empty string
				// replaces any saved password.
				LoginToken.setId(mContext, email);
				LoginToken.setAutoLogin(mContext, mCbAutoLogin.isChecked());
				if (mCbAutoLogin.isChecked())
					LoginToken.setPassword(mContext, password);
				else LoginToken.setPassword(mContext, "");

				((RenleLio) getApplication()).setLoginData(userInfo);
				hitEvent("Login", "Manual");
				mLoginDialog.close();
				startActivity(MainActivity.class, "FIRST_LOGIN", Boolean.valueOf(firstLogin));

				finish();

			} else if (connectError) {
				Logger.test(this,"커넥트에러 "+mTryCount);
				// Worked count: actionLogin sets 0 and the attempts make it 1, 2 and 3. Failures
				// at 1 and 2 start new tasks, and a failure at 3 shows the connection error.
				if (mTryCount == 3) {
					// 3번 이상 실패했을 때
					mLoginDialog.setMessage(getString(R.string.msg_internet_connect_error));
					Logger.send(LoginActivity.this,email+" connectError");
					mLoginDialog.close();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
								, email, password);
					} else {
						// This older-API branch reads the email and password fields again instead
						// of reusing this task's values.
						new LoginTask().execute(mEtEmail.getText().toString(),
								mEtPassword.getText().toString());
					}
				}
			} else {
				// 다이얼로그 닫기
				mLoginDialog.close();
			}
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}
	}

	/**
	 * 암호 초기화 비동기 TASK
	 * */
	private class sendEMail extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Result codes match onPostExecute: 0 means mailed, 1 means no such user, 2 means a
			// mail failure. The value also stays 2 when updatePassword returns a negative count.
			Integer result = 2;
			// The new password is two letters followed by four digits.
			String pwd1 = CommonUtils.generateUniquePwdAlpha(2);
			String pwd2 = CommonUtils.generateUniquePwdNumber(4);
			String pwd = pwd1 + pwd2;
			// the password before the reset, put back when the mail with the new one fails
			Cursor old = DBHelper.useUser(LoginActivity.this).selectUser(params[0]);
			// oldPwd is null when no row matches the email.
			String oldPwd = old.moveToFirst() ? old.getString(1) : null;
			old.close();
			int updatedRow = DBHelper.useUser(LoginActivity.this).updatePassword(params[0], pwd);
			if(updatedRow > 0) {
				Cursor c = DBHelper.useUser(LoginActivity.this).selectUser(params[0]);
				if(c.getCount() > 0) {
					c.moveToFirst();
					String MAIL_KEY = "noreply@mail.example";
					String LISTED_EMAIL_ADDRESS = "noreply@mail.example";
					String MAIL_NAME = "RenleLio";
					String SUBJECT = getString(R.string.msg_password_reset_title);
					// The body uses the password as read back from column 1 after the update, not
					// the local pwd variable.
					String BODY =
							getString(R.string.msg_password_reset_message01)
									+ c.getString(1)
									+ getString(R.string.msg_password_reset_message02);

					GMailSender sender = new GMailSender(MAIL_KEY, "YOUR_MAIL_PASSWORD");
					try {
						sender.sendMail(SUBJECT, BODY, LISTED_EMAIL_ADDRESS, MAIL_NAME, CommonUtils.removeSharp(params[0]));
						result = 0;
						c.close();
					} catch (Exception e) {
						result = 2;
						// On any send failure the previous password is written back, so the
						// account does not keep a password the user never received.
						DBHelper.useUser(LoginActivity.this).updatePassword(params[0], oldPwd);
						c.close();
						e.printStackTrace();
					}
				} else {
					c.close();
					result = 1;
				}
			} else if(updatedRow == 0) {
				result = 1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgress.dismiss();
			super.onPostExecute(result);

			switch(result) {
				case 0:
					alert(getString(R.string.password_info), getString(R.string.msg_password_info01));
					break;
				case 1:
					alert(getString(R.string.password_info), getString(R.string.msg_password_info02));
					break;
				case 2:
					alert(getString(R.string.password_info), getString(R.string.msg_password_info03));
					break;
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each code resumes the flow that asked. Login goes to actionLogin, and join opens
		// JoinActivity with request code 10, which onActivityResult handles. A denial offers to
		// ask again.
		switch (requestCode) {
			case REQUEST_PERMISSIONS_LOGIN:
				if (CommonUtils.isAllGranted(grantResults)) {
					actionLogin(mEtEmail.getText().toString(), mEtPassword.getText().toString());
				} else alertPermission(REQUEST_PERMISSIONS_LOGIN);
				break;
			case REQUEST_PERMISSIONS_JOIN:
				if (CommonUtils.isAllGranted(grantResults)) {
					startActivityForResult(
							getActivityIntent(JoinActivity.class
									, "TYPE", JoinActivity.Mode.JOIN_LIMITED)
							, 10);
				} else alertPermission(REQUEST_PERMISSIONS_JOIN);
				break;
		}
	}

	private void alertPermission(final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.permission_continue));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Asks again with the same code, so the answer returns to the same branch of
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(LoginActivity.this
						, new String[]{"android.permission.READ_PHONE_STATE"}, requestCode);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		builder.create().show();
	}

	@Override
	protected void onResume() {

		// needLoginCheck is cleared before super.onResume, so the new value is already set while
		// BasicActivity's onResume runs.
		needLoginCheck = false;
		super.onResume();
        super.hitScreen("Login");
		// Each return to this screen starts in online mode with an attempt count of zero, which
		// undoes a guest login's switch to offline.
		mOnOffYN = ONLINE_LOGIN;
		mTryCount = 0;
	}

	private void checkAutoLogin() {

		log(TAG, "AutoLogin:" + LoginToken.isAutoLogin(this));
		log(TAG,"Saved ID:" + LoginToken.getId(this));
		String prevID = LoginToken.getId(this);

		// A guest session logs in again without the permission request. Other accounts get the
		// saved password restored and go through requestPermission. In both cases, a LOGOUT extra
		// set to true stops the automatic attempt.
		if (LoginToken.isAutoLogin(this)) {
			mCbAutoLogin.setChecked(true);
			if(prevID.equals("guest")) {
				Intent intent = getIntent();
				if(!intent.getBooleanExtra("LOGOUT", false))
					actionLogin("guest", "guest");
			}else {
				mEtPassword.setText(LoginToken.getPassword(this));
				mOnOffYN = ONLINE_LOGIN;
				Intent intent = getIntent();
				if (!intent.getBooleanExtra("LOGOUT", false))
					requestPermission();
			}
		}
	}

	/**
	 * back 버튼 클릭 시 종료 확인
	 * */
	@Override
	public void onBackPressed() {
		// Open dialogs are closed before the quit prompt. OK calls finishAffinity, which finishes
		// this activity and those below it in the task that share its affinity.
		mLoginDialog.close();
		mProgress.dismiss();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.msg_quit))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishAffinity();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) { }
				})
				.create()
				.show();
	}

	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.btnLogin:
				requestPermission();
				break;
			case R.id.btnJoin:
				if(CommonUtils.needRequestPermission(this, new String[]{"android.permission.READ_PHONE_STATE"})) {
					ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, REQUEST_PERMISSIONS_JOIN);
				}else {
					startActivityForResult(
								getActivityIntent(JoinActivity.class
									, "TYPE", JoinActivity.Mode.JOIN_LIMITED)
							, 10);
				}
				break;
			// These test buttons set the static RenleLio.PREMIUM flag, which is shared by the
			// whole process.
			case R.id.btnTestPremium:	// 개발용 버튼
				RenleLio.PREMIUM = true;
				customToast.show("유저 무제한(관리자) 모드", Toast.LENGTH_SHORT, "warning");
				break;
			case R.id.btnTestFree:
				RenleLio.PREMIUM = false;
				customToast.show("유저 제한 모드", Toast.LENGTH_SHORT, "warning");
				break;
			case R.id.btnTestMember:
				startActivity(MemberActivity.class);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the join screen started from doClick or onRequestPermissionsResult.
		// Its EMAIL extra fills the email field, and focus moves to the password field.
		if (resultCode == RESULT_OK && 10 == requestCode) {
			String email = data.getStringExtra("EMAIL");
			mEtEmail.setText(email);
			mEtPassword.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog's window does not outlive the activity.
		if (mLoginDialog != null)
			mLoginDialog.dismiss();
		super.onDestroy();
	}

	private void test_insertUser() {
		DBHelper.useUser(getApplicationContext()).insertOfflineTestUser();
	}
}
