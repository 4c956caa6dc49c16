/*
 * Provides the device location from the network and GPS providers, either as a bound service or
 * through a singleton made by getInstance. getLocation finds the LocationManager and registers
 * this object for updates from each enabled provider. It returns the last known fix, taking the
 * GPS fix over the network one when GPS has one. The location callbacks are empty, so a value
 * comes only from the last known fix read during getLocation. The handler calls getLocation on
 * each message and logs the coordinates, and stopUsingGPS ends the update registrations.
 */
package com.renlelio.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renlelio.android.component.Logger;

public class GpsService extends Service implements LocationListener {
    /**
     * Holds the most recently constructed instance, created either by the system or by
     * getInstance; each constructor overwrites it.
     */
    private static GpsService instance;
    // 최소 GPS 정보 업데이트 거리 10미터
    private static final long MIN_DISTANCE = 10;
    // 최소 GPS 정보 업데이트 시간 밀리세컨이므로 1분
    private static final long MIN_TIME = 1000 * 60;

    private final IBinder mBinder = new ServiceBinder();
    private Context mContext = null;
    LocationManager lm;
    boolean isGetLocation = false;

    Location location;
    Thread test = null;

    /**
     * Any message, whatever its content, triggers a fresh getLocation on the thread that created
     * this handler.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            location = getLocation();
            if (location != null) {
                Log.e("gps", location.getLatitude() + ", " + location.getLongitude());
            }
        }
    };

    public GpsService() {
        instance = this;
    }

    private GpsService(Context context) {
        instance = this;
        this.mContext = context;
    }

    /**
     * Creates a private instance only when none exists and a context is given; with no instance
     * and a null context it returns null. An instance made here is not started by the system, so
     * onCreate never runs for it and getLocation relies on the stored context.
     */
    public static GpsService getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new GpsService(context);
        }
        return instance;
    }

    public Location getLocation() {
        try {
            if (mContext != null) {
                // Re-reading the manager from mContext on each call lets getInstance instances
                // work without onCreate; with no context, the lm set in onCreate is used.
                LocationManager locationManager = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);

                if (locationManager != null) {
                    lm = locationManager;
                }
            }

            // GPS provider 사용유무 가져오기
            boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // 네트워크 정보로 부터 위치 정보 가져오기
            boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // GPS와 네트워크 사용유무가 모두 false면 작업 미시행
            if (!isGPSEnabled && !isNetworkEnabled) {
                // When neither provider is on, no updates are requested and the previously stored
                // location is returned unchanged.
                isGetLocation = false;
                showSettingsAlert();
            }

            else {
                isGetLocation = true;
                // 네트워크에 의한 위치 설정
                if (isNetworkEnabled) {
                    if (lm != null) {
                        // Updates are requested at most once a minute and every 10 metres. The
                        // network fix is read first so that a GPS fix found next can replace it.
                        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
                        location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                // GPS를 통한 위치 설정
                if (isGPSEnabled) {
                    if (lm != null) {
                        // A null GPS fix keeps the network fix. When GPS is off, the settings
                        // alert is still logged even if a network fix exists.
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
                        Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (gpsLocation != null) {
                            location = gpsLocation;
                        }
                    }
                } else
                    showSettingsAlert(); // GPS 사용유무 체크
            }
        } catch (Exception e) {
            // Any exception, such as a null lm or a refused location permission, is printed, and
            // the last stored location is returned.
            e.printStackTrace();
        }
        return location;
    }

    // LocationListener 콜백 (사용하지 않음)
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Removes every update registration this object made, for both providers.
     */
    public void stopUsingGPS() {
        if (lm != null) {
            lm.removeUpdates(GpsService.this);
        }
    }

    public boolean isGetLocation() {
        return isGetLocation;
    }

    public void showSettingsAlert() {
        // 다이얼로그를 따로 만들면 표현해줘야 하지만 메세지에 출력만 해준다.
        Log.e("GPS", "GPS 좀;");
    }

    // Service 등록
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Logger.test("GPS", "GPS onBind");
        Logger.send_test(mContext, "GPS Service onBind");
        // Local binding: clients cast the returned binder to ServiceBinder and call getService to
        // reach this instance directly.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.test("GPS", "GPS onUnbind");
        Logger.send_test(mContext, "GPS Service onUnBind");
        return super.onUnbind(intent);
    }

    // 최초 Service 생성되었을때 발동
    @Override
    public void onCreate() {
        Logger.test("GPS", "GPS onCreate");
        Logger.send_test(mContext, "GPS Service OnCreate");

        // For the system-created service, the context and location manager are set here, before
        // any getLocation call made through the binder.
        mContext = getApplicationContext();
        lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public class ServiceBinder extends Binder {
        public GpsService getService() {
            return GpsService.this;
        }
    }
}
