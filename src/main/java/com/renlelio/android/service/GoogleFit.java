/*
 * Builds a Google Fit API client for the hosting activity and assembles session insert requests
 * for scale readings, jump rope, walking and heart rate measurements. The constructor builds and
 * connects the client only when the user's settings enable Google Fit; otherwise mClient stays
 * null until a build method is called. Each insert method only returns a SessionInsertRequest and
 * writes nothing itself; submitting it is left to the caller, who can reach the client through
 * getmClient. insertFitnessSession reads the measurement stored by setScaleData. Every data source
 * is tagged with the package name of MainActivity.getInstance(), so that instance must exist when
 * a request is built.
 */
package com.renlelio.android.service;

import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.history.MeasureInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFit {
    /**
     * Session name given to every scale session built by insertFitnessSession.
     */
    public static final String SESSION_NAME = "calculate";
    private static final String AUTH_PENDING = "auth_state_pending";
    /**
     * Request code passed to startResolutionForResult, so the activity's result handler can
     * recognise the outcome of a Google sign-in or permission resolution.
     */
    private static final int REQUEST_OAUTH = 11;
    private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
    private static GoogleFit sGoogleFit;

    private GoogleApiClient mClient;
    private BasicActivity mActivity;
    private String TAG = "GoogleFitGoogleFit";
    /**
     * Scale measurement read by insertFitnessSession for weight and body fat; null until
     * setScaleData is called.
     */
    private MeasureInfo scaleData;
    private boolean authInProgress = false;
    /**
     * Starts true and is only ever set to false, by the connection-failure listener that
     * buildFitnessClient registers; nothing shown sets it back to true.
     */
    private boolean isSuccess = true;

    public GoogleFit(BasicActivity activity) {
        // The activity is cast to MainActivity, so passing any other BasicActivity subclass throws
        // ClassCastException.
        mActivity = (MainActivity) activity;
        if (activity.getSEApplication().getSettingInfo().isGoogleFit()) {
            buildFitnessClient();
            connect();
        }
    }

    public boolean buildFitnessClient() {
        // The client asks for the history, sessions, recording and sensors APIs with read and
        // write scopes for body, activity and location data, plus the appstate scope. Building
        // does not connect; connect starts the connection, and its outcome arrives in the
        // callbacks below.
        mClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.SESSIONS_API)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.SENSORS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/appstate"))
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {

                            @Override
                            public void onConnected(Bundle bundle) {
                                Log.i(TAG, "Connected GoogleFit!!!");
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // Both suspension causes are only logged, and no reconnect is
                                // requested here.
                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    Log.i(TAG,
                                            "Connection lost.  Cause: Network Lost.");
                                } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                    Log.i(TAG,
                                            "Connection lost.  Reason: Service Disconnected");
                                }
                            }
                        })
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Log.i(TAG, "Connection failed. Cause: "
                                        + result.toString());
                                // This listener runs only after connect, which follows the build
                                // call. The value returned by the current buildFitnessClient call
                                // therefore does not reflect this failure; only later calls see
                                // it.
                                isSuccess = false;
                                // Without a resolution, Play Services shows its own error dialog
                                // for the code and the attempt ends. With one, the user is sent
                                // through the resolution flow, and the result returns to the
                                // activity under REQUEST_OAUTH.
                                if (!result.hasResolution()) {
                                    GooglePlayServicesUtil.getErrorDialog(
                                            result.getErrorCode(), mActivity, 0)
                                            .show();
                                    return;
                                }
                                try {
                                    result.startResolutionForResult(mActivity,
                                            REQUEST_OAUTH);
                                } catch (IntentSender.SendIntentException e) {
                                    // If the resolution intent cannot be sent, the client simply
                                    // tries to connect again.
                                    mClient.connect();
                                }
                            }
                        })
                .build();
        // True unless a connection attempt of a client built earlier by this object reported
        // failure.
        return isSuccess;
    }

    /**
     * Builds the same client with the same APIs, scopes and callbacks as buildFitnessClient,
     * except that its failure listener leaves isSuccess untouched and nothing is returned.
     */
    public void buildFitnessClient2() {
        mClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.SESSIONS_API)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.SENSORS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/appstate"))
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {

                            @Override
                            public void onConnected(Bundle bundle) {
                                Log.i(TAG, "Connected GoogleFit!!!");
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    Log.i(TAG,
                                            "Connection lost.  Cause: Network Lost.");
                                } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                    Log.i(TAG,
                                            "Connection lost.  Reason: Service Disconnected");
                                }
                            }
                        })
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Log.i(TAG, "Connection failed. Cause: "
                                        + result.toString());

                                if (!result.hasResolution()) {
                                    GooglePlayServicesUtil.getErrorDialog(
                                            result.getErrorCode(), mActivity, 0)
                                            .show();
                                    return;
                                }
                                try {
                                    result.startResolutionForResult(mActivity,
                                            REQUEST_OAUTH);
                                } catch (IntentSender.SendIntentException e) {
                                    mClient.connect();
                                }

                            }
                        })
                .build();
    }

    //체중계 데이터 삽입
    public SessionInsertRequest insertFitnessSession() {
        // Begin by creating the query.
        Log.i(TAG, "Creating a new session for cal weight");

        // [START build_insert_session]
        // Set a start and end time for our data, using a start time of 1 second before this moment.
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        // The scale session spans exactly the last second: end is now and start is 1000 ms
        // earlier. Its data points are stamped at the start.
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.SECOND, -1);
        long startTime = cal.getTimeInMillis();

        // Create the data sets
        List<DataSet> dataSets = new ArrayList<>();
        DataSet weightData = getDataSet(startTime, DataType.TYPE_WEIGHT, "calculate- weight", Field.FIELD_WEIGHT, scaleData.getWeight());
        dataSets.add(weightData);

        // Weight is always added; a body-fat data set is added only when fat is above zero, so a
        // fat value of 0 yields a weight-only session.
        if (scaleData.getFat() > 0) {
            DataSet fatData = getDataSet(startTime, DataType.TYPE_BODY_FAT_PERCENTAGE, "calculate- fat", Field.FIELD_PERCENTAGE, scaleData.getFat());
            dataSets.add(fatData);
        }

        // The identifier appends the start time in milliseconds to Weight, e.g. a start of 1000
        // gives Weight1000, so inserts made in different milliseconds get different session ids.
        Session session = new Session.Builder()
                .setName(SESSION_NAME)
                .setDescription("Weight")
                .setIdentifier("Weight" + startTime)
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .build();

        SessionInsertRequest.Builder builder = new SessionInsertRequest.Builder()
                .setSession(session);
        // Every collected data set is attached to the single session of this request.
        for (DataSet dataset : dataSets) {
            builder.addDataSet(dataset);
        }
        SessionInsertRequest insertRequest = builder
                .build();
        // [END build_insert_session]

        return insertRequest;
    }

    /**
     * Builds a raw data source named after the measurement and a data set holding one point
     * stamped at startTime, with value as its float value.
     */
    private DataSet getDataSet(long startTime, DataType dataType, String dataSourceName, Field field, float value) {
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(MainActivity.getInstance().getPackageName())
                .setDataType(dataType)
                .setName(dataSourceName)
                .setType(DataSource.TYPE_RAW)
                .build();

        //순수하게 데이터만..
        DataSet dataSet = DataSet.create(dataSource);
        DataPoint myDataPoint = dataSet.createDataPoint().setTimestamp(startTime, TimeUnit.MILLISECONDS);
        myDataPoint.getValue(field);
        // setFloatValues fills the point's fields in order. The weight and body-fat types each
        // have one field, so value lands in that field.
        myDataPoint.setFloatValues(value);
        dataSet.add(myDataPoint);

        return dataSet;
    }

    //줄넘기데이터 삽입
    public SessionInsertRequest insertJumpRope(int totalSec, int jumpRopeCount, float cal) {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        long endTime = calendar.getTimeInMillis();
        // The session is back-dated by the exercise length: with totalSec 90, start lies 90000 ms
        // before end.
        calendar.add(Calendar.SECOND, -1 * totalSec);
        long startTime = calendar.getTimeInMillis();

        // Calories and the jump count go into separate raw sources because each data set carries a
        // single data type. The jumps are stored as a step count delta over the whole interval.
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(MainActivity.getInstance().getPackageName())
                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSet = DataSet.create(dataSource);
        DataPoint myDataPoint = dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        myDataPoint.getValue(Field.FIELD_CALORIES).setFloat(cal);

        dataSet.add(myDataPoint);

        DataSource stepDataSource = new DataSource.Builder()
                .setAppPackageName(MainActivity.getInstance().getPackageName())
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet stepDataSet = DataSet.create(stepDataSource);
        DataPoint stepDataPoint = stepDataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        stepDataPoint.getValue(Field.FIELD_STEPS).setInt(jumpRopeCount);

        stepDataSet.add(stepDataPoint);

        // The session is typed as jump rope and named from the activity's rope string resource.
        Session session = new Session.Builder()
                .setName(mActivity.getString(R.string.rope))
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .setActivity(FitnessActivities.JUMP_ROPE)
                .build();

        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(dataSet)
                .addDataSet(stepDataSet)
                .build();

        return insertRequest;
    }

    //걷기데이터 삽입
    public SessionInsertRequest insertStep(long startTime, long endTime, int step, float cal, float distance) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Start and end are epoch milliseconds supplied by the caller. Unlike the scale and jump
        // rope methods, nothing here derives them from the current time.
        Log.e(TAG, "googleFit Step" +
                " startTime = " + startTime + "  endTime = " + endTime + "    step = " + step + "    distance = " + distance +
                "   calorie = " + cal);


        // Three data sets share the caller's interval: calories expended, step count delta and
        // distance delta, each from its own raw source.
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(MainActivity.getInstance().getPackageName())
                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSet = DataSet.create(dataSource);
        DataPoint myDataPoint = dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        myDataPoint.getValue(Field.FIELD_CALORIES).setFloat(cal);

        dataSet.add(myDataPoint);


        DataSource stepDataSource = new DataSource.Builder()
                .setAppPackageName(MainActivity.getInstance().getPackageName())
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet stepDataSet = DataSet.create(stepDataSource);
        DataPoint stepDataPoint = stepDataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        stepDataPoint.getValue(Field.FIELD_STEPS).setInt(step);

        stepDataSet.add(stepDataPoint);

        DataSource dataSourceDistance = new DataSource.Builder()
                .setAppPackageName(MainActivity.getInstance().getPackageName())
                .setDataType(DataType.TYPE_DISTANCE_DELTA)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSetDistance = DataSet.create(dataSourceDistance);
        DataPoint dataPointDistance = dataSetDistance.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        // The distance value is stored as given in the distance field, which Google Fit measures
        // in metres.
        dataPointDistance.getValue(Field.FIELD_DISTANCE).setFloat(distance);

        dataSetDistance.add(dataPointDistance);

        // The session is typed as walking and named from the activity's walk string resource.
        Session session = new Session.Builder()
                .setName(mActivity.getString(R.string.walk))
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .setActivity(FitnessActivities.WALKING)
                .build();

        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(dataSet)
                .addDataSet(stepDataSet)
                .addDataSet(dataSetDistance)
                .build();

        return insertRequest;
    }

    /**
     * Needs a built client, from the constructor with Google Fit enabled or from a build method.
     * Connection success or failure is reported to the callbacks registered at build time.
     */
    public void connect() {
        mClient.connect();
    }

    public void setScaleData(MeasureInfo scaleData) {
        // Must be called before insertFitnessSession, which reads weight and fat from this object
        // when it builds the request.
        this.scaleData = scaleData;
    }

    /**
     * Gives callers the client for submitting the requests built here; it is null if no build
     * method ever ran.
     */
    public GoogleApiClient getmClient() {
        return mClient;
    }

    public void setmClient(GoogleApiClient mClient) {
        this.mClient = mClient;
    }

    //심박수 데이터 삽입
    public SessionInsertRequest insertHeart(long now, int bpmInfo) {
        // A heart reading covers the minute before the given time, e.g. now 120000 gives an
        // interval from 60000 to 120000.
        long endTime = now;
        long startTime = now - 60000;

        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(MainActivity.getInstance().getPackageName())
                .setDataType(DataType.TYPE_HEART_RATE_BPM)
                .setType(DataSource.TYPE_RAW)
                .build();

        DataSet dataSet = DataSet.create(dataSource);
        DataPoint myDataPoint = dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        // The integer beats-per-minute value is stored in the float BPM field.
        myDataPoint.getValue(Field.FIELD_BPM).setFloat(bpmInfo);

        dataSet.add(myDataPoint);

        // Unlike the jump rope and walking sessions, this one sets no activity type.
        Session session = new Session.Builder()
                .setName("Wellness - 심박")
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .build();

        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(dataSet)
                .build();

        return insertRequest;
    }

    public interface GoogleFitConnectCallback {
        void onResult(boolean isNeedResetDatas);
    }
}
