/*
 * Message that carries a log text and its occurrence time, along with the reporting user's email
 * and user type, the app and Android versions, and a cpModel string.
 */
package com.renlelio.android.service.json;

public class LogReport extends Message {
    String email;
    int userType;
    String appVersion;
    String androidVersion;
    String cpModel;
    String log;
    String occurTime;

    public LogReport() {
        super("log_report");
    }
    public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * userType, appVersion, androidVersion and cpModel have setters only, so code can fill them in
	 * but can read them back only through toString.
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public void setCpModel(String cpModel) {
		this.cpModel = cpModel;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
	public String getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    /**
     * Unlike several sibling messages, this also prints the inherited op, app, version, resultCode
     * and resultMsg fields.
     */
    @Override
	public String toString() {
		return "LogReport [email=" + email + ", userType=" + userType + ", appVersion="
				+ appVersion + ", androidVersion=" + androidVersion + ", cpModel=" + cpModel
				+ ", log=" + log + ", occurTime=" + occurTime+", op=" + op + ", app=" + app
				+ ", version=" + version + ", resultCode=" + resultCode + ", resultMsg=" + resultMsg
				+ "]";
	}
}
