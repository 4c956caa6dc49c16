/*
 * Sends every request of the app to one encrypted JSON endpoint and hands the replies back to
 * callers. Each public method fills a request object, Gson turns it into JSON, and ajax encrypts
 * it with the shared static AES256Util and posts it through AQuery as a single "json" parameter.
 * Replies arrive later in an AjaxCallback, where they pass through Unicode.decode, are decrypted
 * and parsed into a response class. The result then goes back through one of the nested callback
 * interfaces, or is written straight into app state or a fragment. Many methods read the
 * activity's application object or progress dialog, so they need the BasicActivity constructor;
 * the Context constructor mainly serves sendLogReport.
 */
package com.renlelio.android.service;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.renlelio.android.MainActivity;
import com.renlelio.android.RenleLio;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicObject;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.IWithNotice;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.component.ServerHost;
import com.renlelio.android.component.Unicode;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBDevice;
import com.renlelio.android.service.json.AES256Util;
import com.renlelio.android.service.json.AppversionCheckResp;
import com.renlelio.android.service.json.CheckEmail;
import com.renlelio.android.service.json.ConfirmAdvice;
import com.renlelio.android.service.json.ConfirmPush;
import com.renlelio.android.service.json.Device;
import com.renlelio.android.service.json.DeviceList;
import com.renlelio.android.service.json.Diary;
import com.renlelio.android.service.json.ForgotPassword;
import com.renlelio.android.service.json.GoalWeight;
import com.renlelio.android.service.json.Join;
import com.renlelio.android.service.json.LogReport;
import com.renlelio.android.service.json.Login;
import com.renlelio.android.service.json.LoginInfo;
import com.renlelio.android.service.json.LoginInfoResp;
import com.renlelio.android.service.json.LoginResp;
import com.renlelio.android.service.json.Message;
import com.renlelio.android.service.json.Profile;
import com.renlelio.android.service.json.RecentNotice;
import com.renlelio.android.service.json.RecentNoticeResp;
import com.renlelio.android.service.json.StatusHealthytt;
import com.renlelio.android.service.json.StatusHealthyttResp;
import com.renlelio.android.service.json.UpdateDeviceKey;
import com.renlelio.android.service.json.UpdateFcmDeviceKey;
import com.renlelio.android.service.json.UpdatePassword;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class HttpClient extends BasicObject {

    private static final String TAG = "HttpClient";

	/**
	 * Set only by the BasicActivity constructor and null after the Context constructor, so any
	 * method that dereferences it needs an instance built from an activity.
	 */
	private BasicActivity mActivity;
	/**
	 * Bound to whichever context the constructor received; every request in this class goes
	 * through it inside ajax.
	 */
	private AQuery mAQuery;
	private Gson mGson = new Gson();
	private JsonParser mJsonParser = new JsonParser();
	/**
	 * Set only by the Context constructor; sendLogReport reads the email from preferences through
	 * it when there is no activity.
	 */
	private Context mContext;

	/**
	 * Preferences key whose stored registration id is sent as the device key in sendLogin.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * One cipher shared by all instances, created lazily by either constructor or by getAes256.
	 * Callbacks read this field when the reply arrives, so a replacement made through setAes256
	 * also applies to replies still pending.
	 */
	public static AES256Util aes256;
	public static String key = "YOUR_AES_KEY_16C"; //16개 문자열로 하는 암복호화키
    
	/**
	 * Overwritten by every call to the fragment overload of requestLatestNoticeThreeList and read
	 * only when the reply arrives, so with two requests outstanding both replies update the most
	 * recent fragment.
	 */
	IWithNotice noticeFragment;

    /**
     * Leaves mActivity null, so only methods that avoid the activity work on this instance.
     */
    public HttpClient(Context context) {
		Log.e("Logger", "Context2 null ? " + context);
		mContext = context;
		mAQuery = new AQuery(context);
		// A failure here is only printed and aes256 stays null. The next ajax call then throws
		// inside its encryption try block and reports a TRANSFORM_ERROR to its callback.
		try {
			if (aes256 == null) {
				aes256 = new AES256Util(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves mContext null, so sendLogReport takes its email from the activity's user info
	 * instead.
	 */
	public HttpClient(BasicActivity activity) {
		this.mActivity = activity;
		mAQuery = new AQuery(mActivity);
		try {
			if (aes256 == null) {
				aes256 = new AES256Util(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The request body is AES-encrypted and sent as the "json" parameter.
	private void ajax(String json, AjaxCallback<String> callback) {
		// Every request uses this one URL; the JSON content alone tells the server which operation
		// is wanted.
		String url = ServerHost.url("http://service.example/encjson_v2.do");
		String enc;
		// If encryption fails, the callback is invoked at once with a null body and a
		// TRANSFORM_ERROR status, and no request is sent.
		try{
			enc = aes256.aesEncode(json);
		}catch(Exception e){
			e.printStackTrace();
			callback.callback(url, null, new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, e.getMessage()));
			return;
		}
		// The whole encrypted payload travels as the value of the single "json" parameter.
		ImmutableMap<String, Object> params = ImmutableMap.<String, Object> of("json", enc);
		log("HttpClient", "REQUEST " + enc);
		log("HttpClient", "REQUEST params " + params);
		Log.d("HttpClient", url);
		// AQuery posts the parameters and delivers the reply body as a String to the callback,
		// which runs after this method has returned.
		mAQuery.ajax(url, params, String.class, callback);
	}

	/**
	 * 유저 가입
	 * 
	 * @param join
	 * @param callback
	 */
	public void userRegistration(final Join join, final HttpCallback callback) {

		Logger.send(mActivity, "user join registration = " + join.toString());

		// The progress dialog is shown before the request and dismissed only at the end of the
		// callback, after the caller has been told the result.
		mActivity.mProgress.show();

		ajax(mGson.toJson(join, Join.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				// Starts as a local Message so the catch block has an object to mark with code 2
				// when decoding, decryption or parsing fails.
				Message response = new Message("join_resp");
				try {
					Log.e("user_regist_response", json);
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					Logger.send(mActivity, "user registration response = " + data);

					response = mGson.fromJson(data, Message.class);
					if (response.getResultCode() == 0) {
						Log.e("join success", "resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());

					} else {
						Log.e("join fail", "resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());
					}
				} catch (Exception e) {
					// Code 2 marks a local failure, whatever the server sent; the caller cannot
					// tell it apart from a server result code of 2.
					response.setResultCode(2);
					e.printStackTrace();
				}
				callback.onResult(response.getResultCode());
				mActivity.mProgress.dismiss();
			}
		});
	}

	/**
	 * 비밀번호 수정
	 * 
	 * @param updatePassword
	 * @param callback
	 */
	public void passwordChange(final UpdatePassword updatePassword, final HttpCallback callback) {

		ajax(mGson.toJson(updatePassword, UpdatePassword.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				// Starts as a local Message so the catch block can set code 2 before the finally
				// block reports it.
				Message response = new Message("password_change_resp");
				try {
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					response = mGson.fromJson(data, Message.class);
					if (response.getResultCode() == 0) {
						Log.e("password_resp success", "resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());
						Log.e("HttpClient" , "passwordChangeInfo " + response.toString());
					} else {
						Log.e("password_resp fail", "resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());
					}

				} catch (Exception e) {
					response.setResultCode(2);
					e.printStackTrace();
				} finally {
					// Running the callback in finally makes sure the caller hears exactly one
					// result on both the success path and the failure path.
					callback.onResult(response.getResultCode());
				}
			}
		});
	}

	/**
	 * 프로필 수정
	 * 
	 * @param profile
	 * @param callback
	 */
	public void profileChange(final Profile profile, final HttpCallback callback) {

		Logger.send(mActivity, "updateProfile request = " + profile.toString());

		ajax(mGson.toJson(profile, Profile.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				Message response = new Message("update_profile_resp");
				try {
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);
					Logger.send(mActivity, "updateProfile response = " + data);

					response = mGson.fromJson(data, Message.class);
					if (response.getResultCode() == 0) {
						Log.e("updateProfile", "resp success resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());
					} else {
						Log.e("update_profile", "resp fail resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());
					}
				} catch (Exception e) {
					response.setResultCode(2);
					e.printStackTrace();
				} finally {
					callback.onResult(response.getResultCode());
				}
			}
		});
	}

	public void goal(final GoalWeight requestGoalWeight, final HttpCallback callback) {
		Logger.send(mActivity, "goalWeight request = " + requestGoalWeight.toString());
		ajax(mGson.toJson(requestGoalWeight, GoalWeight.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				// Starts at 2 and is replaced only after a reply has been parsed, so any exception
				// earlier in the chain reports 2.
				int result = 2;
				try {
					Log.e("goal_response", json);
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					Logger.send(mActivity, "goal response = " + data);

					Message response = mGson.fromJson(data, Message.class);

					result = response.getResultCode();
					if (response.getResultCode() != 0) {
						Log.e("goalResp fail", "resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onResult(result);
			}
		});
	}

	public void requestLatestNoticeThreeList() {
		RecentNotice recentNotice = new RecentNotice();
		// Falls back to the literal email "unknown" when the application has no user info yet.
		recentNotice.setEmail(mActivity.getSEApplication().getUserInfo() != null ? mActivity.getSEApplication()
				.getUserInfo().getOriginEmail() : "unknown");
		ajax(mGson.toJson(recentNotice, RecentNotice.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				try {
					Log.e("latest_notice_response", json);
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					Log.e("HttpClient", "latest_notice_response = " + data);

					RecentNoticeResp response = mGson.fromJson(data, RecentNoticeResp.class);

					// A result code of 0 updates the dashboard with flag 0; any other code passes
					// the server's list with flag 1. An exception skips the update entirely.
					if (response.getResultCode() == 0) {
						MainActivity.getInstance().getDashboardFragment()
								.updateNoticeView(response.getNoticeList(), 0);
					} else {
						MainActivity.getInstance().getDashboardFragment()
								.updateNoticeView(response.getNoticeList(), 1);
						Log.e("latest_notice fail", "resultCode=" + response.getResultCode()
								+ " message : " + response.getResultMsg());
					}
				} catch (Exception e) {
					Log.e("HttpClient", "latest_notice error = " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	public void requestLatestNoticeThreeList(IWithNotice fragment) {
		// Stored in the shared field so the callback below can reach it.
		noticeFragment = fragment;
		RecentNotice recentNotice = new RecentNotice();
		recentNotice.setEmail(mActivity.getSEApplication().getUserInfo() != null ? mActivity.getSEApplication()
				.getUserInfo().getOriginEmail() : "unknown");
		ajax(mGson.toJson(recentNotice, RecentNotice.class), new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				try {
					Log.e("latest_notice_response", json);
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					Log.e("HttpClient", "latest_notice_response = " + data);

					RecentNoticeResp response = mGson.fromJson(data, RecentNoticeResp.class);

					// Same mapping as the dashboard overload: 0 gives flag 0, any other code gives
					// flag 1, and an exception leaves the view alone.
					if (response.getResultCode() == 0) {
						noticeFragment.updateNoticeView(response.getNoticeList(), 0);
					} else {
						noticeFragment.updateNoticeView(response.getNoticeList(), 1);
						Log.e("latest_notice fail", "resultCode=" + response.getResultCode()
								+ " message : " + response.getResultMsg());
					}
				} catch (Exception e) {
					Log.e("HttpClient", "latest_notice error = " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	public void sendHealthDiary(Diary diary) {
		// Nothing is reported back; the reply is only logged in its encrypted form.
		ajax(mGson.toJson(diary, Diary.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				Log.e("diary_respons", String.valueOf(json));
			}
		});
	}

	public void sendPushConfirm(String pushNo, final HttpCallback callback) {
		ConfirmPush confirmPush = new ConfirmPush();
		// A pushNo that is not a decimal integer throws NumberFormatException here, before any
		// request is sent.
		confirmPush.setPushNo(Integer.parseInt(pushNo));
		confirmPush.setEmail(CommonUtils.removeSharp(Preferences.getString(mActivity, "EMAIL")));
		ajax(mGson.toJson(confirmPush, ConfirmPush.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				try {
					String data = Unicode.decode(json);
					data = aes256.aesDecode(data);
					Log.e("confirm_push_response", data);

					Message response = mGson.fromJson(data, Message.class);

					// Any nonzero server code is reduced to 1, and the catch block also reports 1,
					// so the caller only sees 0 or 1.
					if (response.getResultCode() == 0) {
						callback.onResult(0);
					} else {
						Log.e("confirm_push fail", "resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());
						callback.onResult(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onResult(1);
				}
			}
		});
	}

	public void sendUpdateRegistrationId(String oldRegid, String newRegid) {
		UpdateDeviceKey updateKey = new UpdateDeviceKey();
		updateKey.setOldDeviceKey(oldRegid);
		updateKey.setNewDeviceKey(newRegid);
		Log.e("jhjh", oldRegid + "," + newRegid);
		// The reply is ignored, so the caller never learns whether the server accepted the new
		// key.
		ajax(mGson.toJson(updateKey, UpdateDeviceKey.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
			}
		});
	}

	public void sendUpdateAdviceConfirm(int key) {
		ConfirmAdvice confirmAdvice = new ConfirmAdvice();
		confirmAdvice.setAdviceKey(key);
		// Only logs the raw reply; it is never decrypted or reported.
		ajax(mGson.toJson(confirmAdvice, ConfirmAdvice.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e("advice_confirm_response", String.valueOf(json));
			}
		});
	}

	public void sendProgressWeekRequest(StatusHealthytt statusHealthytt) {
		ajax(mGson.toJson(statusHealthytt, StatusHealthytt.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e("progress_week_response", String.valueOf(json));
				try {
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					StatusHealthyttResp response = mGson.fromJson(data, StatusHealthyttResp.class);

					// On success the values are written into the application's setting info rather
					// than handed to a callback, so callers have to read them from there
					// afterwards.
					if (response.getResultCode() == 0) {
						mActivity.getSEApplication().getSettingInfo().setProgressWeek(response.getProgressWeek());
						mActivity.getSEApplication().getSettingInfo().setYjYeobu(response.getYjYeobu());
					} else {
						Log.e("progress_week_resp fail", "resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void sendForgotPasswordEmail(final ForgotPassword forgotPassword, final HttpCallback callback) {
		// Writes the version code into the caller's own ForgotPassword object before serializing
		// it.
		forgotPassword.setVersion(mActivity.getSEApplication().VERSION_CODE);
		ajax(mGson.toJson(forgotPassword, ForgotPassword.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				try {
					Log.e("forgotPassword_response", json);
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					Message response = mGson.fromJson(data, Message.class);

					// The caller gets 0 for success, 1 when the server returned a nonzero code,
					// and 2 when the reply could not be decoded, decrypted or parsed.
					if (response.getResultCode() == 0) {
						callback.onResult(0);
					} else {
						callback.onResult(1);
						Log.e("forgotPassword_fail", "resultCode=" + response.getResultCode() + " message : "
								+ response.getResultMsg());
					}
				} catch (Exception e) {
					callback.onResult(2);
					e.printStackTrace();
				}
			}
		});
	}

	public void sendLogReport(String log) {
		LogReport logInfo = new LogReport();
		// The email comes from the activity's user info ("unknown" if there is none), otherwise
		// from the stored preference. With neither an activity nor a context, the method returns
		// and sends nothing.
		if (mActivity != null) {
			logInfo.setEmail(mActivity.getSEApplication().getUserInfo() != null ? mActivity.getSEApplication()
					.getUserInfo().getOriginEmail() : "unknown");
		} else if (mContext != null) {
			logInfo.setEmail(Preferences.getString(mContext, "EMAIL"));
		} else {
			return;
		}

		// The version fields come from the activity's application; if reading them throws, the
		// version becomes -1 and the report is still sent.
		try {
			logInfo.setAppVersion(mActivity.getSEApplication().VERSION);
			logInfo.setVersion(mActivity.getSEApplication().VERSION_CODE);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("HttpClient", "package version error = " + e.getMessage());
			logInfo.setVersion(-1);
		}
		logInfo.setAndroidVersion(android.os.Build.VERSION.RELEASE);
		logInfo.setCpModel(android.os.Build.MODEL);
		// The time the report is built is sent, not the time the logged event happened.
		logInfo.setOccurTime(CommonUtils.convertDateTimeStr(System.currentTimeMillis()));
		logInfo.setLog(log);
		Log.e("HttpClient", "log_report = " + logInfo.toString());

		sendLogReportAjax(logInfo);
	}

	private void sendLogReportAjax(LogReport logInfo) {
		// The reply is only logged, first raw and then decrypted; nothing is reported back to the
		// caller.
		ajax(mGson.toJson(logInfo, LogReport.class), new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				Log.e("log_report_response", String.valueOf(json));
				try {
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					Log.e("log_report_response", "decode " + data);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("HttpClient", "log_report_response error = " + e.getMessage());
				}
			}
		});
	}

    /**
     * 로그인 V2Send login 전송.
     *
     * @param email 사용자 email
     * @param password 사용자 password
     * @param httpCallbackLoginInfo
     */
    public void sendLogin(String email,String password,
                          final HttpCallbackLogin httpCallbackLoginInfo){

        Login loginInfo = new Login();
        loginInfo.setVersion(mActivity.getSEApplication().VERSION_CODE);
        loginInfo.setEmail(email);
        loginInfo.setPassword(password);
        // The os value 0 is sent with every login from this client.
        loginInfo.setOs(0);
        // The device key is the registration id stored under PROPERTY_REG_ID, read at the moment
        // of login.
        loginInfo.setDeviceKey(Preferences.getString(mActivity, PROPERTY_REG_ID));
        Logger.test(this,loginInfo.toString());

        ajax(mGson.toJson(loginInfo, Login.class), new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                super.callback(url, json, status);
                LoginResp response = new LoginResp();

                // Any HTTP status other than 200 reports -1 with the message of an empty
                // LoginResp. Because ajax reports encryption failures with the TRANSFORM_ERROR
                // status, that case also ends here.
                if(status.getCode() != 200){
                    // HTTP error code
                    httpCallbackLoginInfo.onResult(-1,response.getResultMsg(), null);
                    return;
                }

                try {
                    Logger.test("sendLogin code", status.getCode()+"");
                    Logger.test("sendLogin callback", json);
                    String data = Unicode.decode(json);

                    data = aes256.aesDecode(data);
                    Logger.test(mActivity, "LoginV2 response = " + data);

                    response = mGson.fromJson(data, LoginResp.class);
                    // A positive code is a login failure and comes with a null profile. A code of
                    // 0, or a negative code, falls through and hands over the parsed profile: a
                    // reply with code 3 gives onResult(3, msg, null), and code 0 gives onResult(0,
                    // msg, profile).
                    if (response.getResultCode() > 0) {
                        // 로그인 실패
                        httpCallbackLoginInfo.onResult(response.getResultCode(),response.getResultMsg(), null);
                        return;
                    }

                    Logger.test(mActivity,"LoginV2 resposne next");
                    httpCallbackLoginInfo.onResult(response.getResultCode(),
                        response.getResultMsg(), response.getProfile());


                } catch (Exception e) {
                    Log.e("HttpClient", "LoginV2 전송 error = " + e.getMessage());
                    e.printStackTrace();
                    // On an exception -1 is reported with whatever response holds: the empty
                    // LoginResp if parsing never completed, or the parsed one if the exception
                    // came later.
                    httpCallbackLoginInfo.onResult(-1,response.getResultMsg(), response.getProfile());
                }
            }
        });
    }

    public void loginInformation(String email,final HttpCallbackLoginInformation httpCallbackLoginInformation) {
		LoginInfo requestInfo = new LoginInfo();
		requestInfo.setVersion(mActivity.getSEApplication().VERSION_CODE);
		requestInfo.setEmail(email);
		// Sends the last advice number stored in the local database for this email along with the
		// request.
		requestInfo.setAdviceNum(DBHelper.useAdviceMsg(mActivity).selectLastAdviceNum(email));
		Logger.test(this,"requestInfo = "+ requestInfo.toString());

		ajax(mGson.toJson(requestInfo, LoginInfo.class), new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				try {
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					LoginInfoResp response = mGson.fromJson(data, LoginInfoResp.class);

					// The four callbacks run in this fixed order. An exception in one of them
					// skips the rest, and if the reply cannot be parsed none of them runs and the
					// failure is only logged.
					httpCallbackLoginInformation.resultProfile(response.getProfile());
					httpCallbackLoginInformation.resultAdviceList(response.getAdviceList());
					httpCallbackLoginInformation.resultGoalWeight(response.getGoalWeight());
					httpCallbackLoginInformation.resultHealthytt(response.getProgressWeek(), response.getYjYeobu());
				} catch (Exception e) {
					e.printStackTrace();
					Logger.send(mActivity, "requestLoginInfomation fail = " + e.getMessage());
				}
				Log.e("request_info_response", String.valueOf(json));
			}
		});
	}

	public void checkEmail(String email,final HttpCallback callback) {
		CheckEmail checkEmail = new CheckEmail();
		checkEmail.setEmail(email);
		ajax(mGson.toJson(checkEmail, CheckEmail.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);
				try {
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					Log.e("HttpClient", "join checkEmail response = " + data);

					Message response = mGson.fromJson(data, Message.class);
					// The server's result code is passed on unchanged, while local failures report
					// 2. RenleLio.isJoinProcess is cleared on both paths.
					callback.onResult(response.getResultCode());
					RenleLio.isJoinProcess = false;
				} catch (Exception e) {
					RenleLio.isJoinProcess = false;
					callback.onResult(2);

					e.printStackTrace();
				}
			}
		});
	}

	public void sendDeleteAdvice(int adviceNum ,final HttpCallback callback) {
		ConfirmAdvice confirmAdvice = new ConfirmAdvice();
		// Uses the same request class as sendUpdateAdviceConfirm but with the op set to
		// "delete_advice", so the server deletes the advice instead of confirming it.
		confirmAdvice.setOp("delete_advice");
		confirmAdvice.setAdviceKey(adviceNum);
		ajax(mGson.toJson(confirmAdvice, ConfirmAdvice.class), new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				try {
					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					Message response = mGson.fromJson(data,Message.class);
					// The server's code is passed on unchanged, while a decoding, decryption or
					// parsing failure reports 2.
					callback.onResult(response.getResultCode());
				} catch (Exception e) {
					callback.onResult(2);
					e.printStackTrace();
				}
			}
		});
	}

	public void checkVersion(final HttpCallbackMessage callback) {
		final Message checkVersion = new Message("check_version");

		// Unlike checkAppVersion, this request carries the app's version code.
		checkVersion.setVersion(mActivity.getSEApplication().VERSION_CODE);

		ajax(mGson.toJson(checkVersion, Message.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);

				try {

					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					Message response = mGson.fromJson(data, Message.class);
					// The whole parsed Message is handed over, so the caller reads both the code
					// and any other fields itself.
					callback.onResult(response);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the caller still gets a Message with the same op name and result
					// code 2, never null.
					Message failure = new Message("check_version");
					failure.setResultCode(2);
					callback.onResult(failure);
				}

			}
		});

	}

	public void checkAppVersion(final HttpAppVersionCallback callback) {

		final Message checkVersion = new Message("appversion_check");

		ajax(mGson.toJson(checkVersion, Message.class), new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);

				try {

					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

					AppversionCheckResp response = mGson.fromJson(data, AppversionCheckResp.class);

					// Reports 0 with the server's version string and enable flag; the catch below
					// reports 1, an empty string and false.
					callback.onResult(0, response.getAppVersion(), response.isEnable());
				} catch (Exception e) {
					e.printStackTrace();
					callback.onResult(1, "", false);

				}

			}
		});

	}

	/**
	 * Receives a single integer result; which values mean success or failure depends on the method
	 * that calls it.
	 */
	public interface HttpCallback {
		public void onResult(int result);
	}

	/**
	 * Receives the login result code, the server message and the profile, which is null on HTTP
	 * errors and on positive codes.
	 */
	public interface HttpCallbackLogin {
		public void onResult(int result, String mesg, Profile profile);
	}

	public interface HttpCallbackMessage {
		public void onResult(Message msg);
	}

	public void sendDeviceList() {
		Log.d(TAG, "sendDeviceList");
		// The device table is opened with MainActivity's instance rather than with mActivity.
		final TBDevice tbDevice = DBHelper.useDevice(MainActivity.getInstance());

        DeviceList deviceList = new DeviceList();
		// Only devices the table returns as still to be sent are collected; nothing else is
		// uploaded.
		deviceList.setDeviceList(tbDevice.selectDeviceListToSend());

		Log.d(TAG, "서버로 보낼 디바이스 개수: " + deviceList.getDeviceList().size());

		// With no pending devices the method returns without sending a request.
		if(deviceList.getDeviceList().size() == 0) return;

        String deviceListString = mGson.toJson(deviceList, DeviceList.class);

		Log.d(TAG, deviceListString);

        ajax(deviceListString, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {

				super.callback(url, json, status);

				try {

					String data = Unicode.decode(json);

					data = aes256.aesDecode(data);

                    Log.d(TAG, "respJson: " + data);

					Message response = mGson.fromJson(data, Message.class);
                    Log.d(TAG, "response: " + response);

					if(response.getResultCode() == 0){

						// Only devices in the list captured before the request are marked as sent,
						// so rows added while the request was pending wait for the next call. A
						// nonzero code or an exception marks none of them, so the same devices are
						// sent again next time.
						for(Device device: deviceList.getDeviceList()) {
							tbDevice.setSended(device);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Creates the shared cipher on first use; if construction throws, the exception is only
	 * printed and null is returned.
	 */
	public static AES256Util getAes256() {
		try {
			if (aes256 == null) {
				aes256 = new AES256Util(key);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return aes256;
	}


	/**
	 * Replaces the cipher for every instance, including replies still pending, since callbacks
	 * read the field when they run.
	 */
	public static void setAes256(AES256Util aes256) {
		HttpClient.aes256 = aes256;
	}

	/**
	 * Receives 0 with the server's version and enable flag on success, or 1, an empty string and
	 * false on failure.
	 */
	public interface HttpAppVersionCallback {
		public void onResult(int result, String version, boolean enable);
	}

	/**
	 * Receives the parts of the login information reply, one call per part, in the order
	 * loginInformation uses.
	 */
	public interface HttpCallbackLoginInformation {
		public void resultAdviceList(List adviceList);

		public void resultHealthytt(String progressWeek, String yjYeobu);

		public void resultGoalWeight(GoalWeight goalWeight);

		public void resultProfile(Profile profile);
	}

	public void updateFcmDeviceKey(UpdateFcmDeviceKey deviceKey) {

		// The callback overrides nothing, so the reply is received but never decoded or reported.
		ajax(mGson.toJson(deviceKey, UpdateFcmDeviceKey.class), new AjaxCallback<String>() {

		});
	}


}
