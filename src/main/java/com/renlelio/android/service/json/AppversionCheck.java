/*
 * Message for an app version check that carries an app string and an os number; its overridden
 * accessors read and write this class's own app field, leaving the inherited one untouched.
 */
package com.renlelio.android.service.json;

public class AppversionCheck extends Message {
    String app;
    int    os;

    public AppversionCheck() {
        super("appversion_check");
    }

    @Override
    public String getApp() {
        return app;
    }

    @Override
    public void setApp(String app) {
        this.app = app;
    }

    @Override
    public int getOs() {
        return os;
    }

    @Override
    public void setOs(int os) {
        this.os = os;
    }

    @Override
    public String toString() {
        return "AppversionCheck{" +
        	       "app='" + app + '\'' +
        	       ", os=" + os +
        	       '}';
    }

}
