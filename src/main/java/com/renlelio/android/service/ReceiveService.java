/*
 * Android service that configures a weight-scale SDK with the signed-in user's profile and listens
 * for its measurements. onCreate builds a new manager into the static mLsBleManager field.
 * sendProfile then reads the user and goal-weight settings and the user's saved devices from the
 * database, pushes one user profile per device to the manager, and restarts data receiving with
 * those devices added as measure devices. Incoming A3 weight data calls updateUI on the callback
 * that a bound client registers, and clients reach the service object through
 * ReceiveServiceBinder.
 */
package com.renlelio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calrovia.ble.weight.LsBleManager;
import com.calrovia.ble.weight.ReceiveDataCallback;
import com.calrovia.ble.weight.bean.BloodPressureData;
import com.calrovia.ble.weight.bean.HeightData;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.calrovia.ble.weight.bean.PedometerData;
import com.calrovia.ble.weight.bean.SexType;
import com.calrovia.ble.weight.bean.WeightData_A2;
import com.calrovia.ble.weight.bean.WeightData_A3;
import com.calrovia.ble.weight.bean.WeightUserInfo;
import com.renlelio.android.RenleLio;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.GoalWeightInfo;
import com.renlelio.android.setting.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ReceiveService extends Service 
{
	private static final String TAG = "ReceiveService";
    /**
     * Static, so each onCreate replaces the manager held by any earlier service instance, and
     * onDestroy stops whichever manager is current.
     */
    public static LsBleManager mLsBleManager;
    
    public class ReceiveServiceBinder extends Binder 
    {
        public ReceiveService getService() 
        {
            return ReceiveService.this;
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        Log.e("ReceiveService", "SERVICE onStartCommand");
    	
        log(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // builds a fresh manager, but no profile is sent until sendProfile is called again.
        return Service.START_STICKY;
    }

    
    /**
     * getService hands back the live service object, which only works for clients in the same
     * process.
     */
    private final IBinder binder = new ReceiveServiceBinder();
    
    @Override
    public IBinder onBind(Intent intent) 
    {
    	log("Service", "onBind");
        return binder;
    }
    
    @Override
    public void onCreate() 
    {
    	log(TAG, "onCreate");
    	
    	super.onCreate();
    	 // initialize LsBleManager
        mLsBleManager = LsBleManager.newInstance();
        // sendProfile and onDestroy both use this manager, so they depend on onCreate having run
        // first.
        mLsBleManager.initialize(getApplicationContext());
    }
    
    
    public LsBleManager getBleManager()
    {
    	return mLsBleManager;
    }
    
    
	private void testSend( )
	{
		// Loops forever, every 5 s calling updateUI on whatever callback is registered at that
		// moment. An interrupt is only printed, and the loop carries on.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				while(true)
				{
					try 
					{
						Log.e(TAG, "Try Update... " + (mReceiveCallback != null ));
						if( mReceiveCallback != null )
						{
							mReceiveCallback.updateUI( );
						}
						Thread.sleep(5000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	
	public void sendProfile()
	{
		// The device list is built first because building it also pushes each per-device user
		// profile to the manager before receiving restarts.
		startDataReceive( setProductUserInfo( ) );
	}
	
	
	/**
	 * Builds one WeightUserInfo and one LsDeviceInfo for each saved device of the current user.
	 * With no saved devices it returns an empty list and sends no profile.
	 */
	private List setProductUserInfo( )
	{
		UserInfo user = ((RenleLio) getApplication()).getUserInfo();
		GoalWeightInfo iGoalInfo = ((RenleLio) getApplication()).getGoalWeightInfo(); 
		
		ArrayList<DeviceInfo> deviceInfos = DBHelper.useDevice(this).selectDeviceList(user.getEmail());
		
        List<LsDeviceInfo> list = new ArrayList<LsDeviceInfo>();

        for( DeviceInfo iDeviceInfo : deviceInfos )
        {
        	
	        WeightUserInfo weightUserInfo = new WeightUserInfo();
	        weightUserInfo.setAge(user.getAge()); //set age
	        weightUserInfo.setAthleteActivityLevel( user.getAthlete() ); // athlete level, @see AthleteActivityLevelType
	        weightUserInfo.setHeight(CommonUtils.convertHeightForDevice(user.getHeight())); // height in device unit
	        weightUserInfo.setSex(SexType.valueOf(user.getSex())); //sex: male or female
	        // Athlete mode is on for any athlete level above 0.
	        weightUserInfo.setAthlete(user.getAthlete() > 0 ); //whether be a athlete mode
	        weightUserInfo.setProductUserNumber( iDeviceInfo.getUserNumber() ); //user number on the weight scale, @see WeightData
	        
	        // Without an enabled goal, no goal weight is set on the profile.
	        if( iGoalInfo.isEnable() )
	        	weightUserInfo.setGoalWeight( iGoalInfo.getGoalWeight() ); //goal weight in device unit
	        
	        weightUserInfo.setDeviceId(iDeviceInfo.getDeviceId());
	        
	        log(TAG, "setProductUserInfo <==============");
	        log(TAG, weightUserInfo.toString());
	        
	        LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
	        lsDeviceInfo.setBroadcastID( iDeviceInfo.getBroadcastId() );
	        lsDeviceInfo.setDeviceId( iDeviceInfo.getDeviceId() );
	        lsDeviceInfo.setDeviceSn( iDeviceInfo.getDeviceSn() );
	        lsDeviceInfo.setFirmwareVersion( iDeviceInfo.getFirmwareVersion() );
	        lsDeviceInfo.setHardwareVersion( iDeviceInfo.getHardwareVersion() );
	        lsDeviceInfo.setManufactureName( iDeviceInfo.getManufactureName() );
	        lsDeviceInfo.setModelNumber( iDeviceInfo.getModelNumber() );
	        lsDeviceInfo.setPassword( iDeviceInfo.getPassword() );
	        lsDeviceInfo.setDeviceName( iDeviceInfo.getDeviceName() );
	        lsDeviceInfo.setDeviceType( iDeviceInfo.getDeviceType() );
	        lsDeviceInfo.setSoftwareVersion( iDeviceInfo.getSoftwareVersion() );
	        lsDeviceInfo.setProtocolType( iDeviceInfo.getProtocolType() );
	        // The profile and the device both take the same user number from the saved device,
	        // which pairs the two.
	        lsDeviceInfo.setDeviceUserNumber( iDeviceInfo.getUserNumber() ); // index
	        
	        list.add( lsDeviceInfo );
	        // Called once per device, each time with that device's id and user number.
	        mLsBleManager.setProductUserInfo( weightUserInfo );
	        
	        log(TAG, "MeasureDevice " + lsDeviceInfo);
        }
        
        
        log(TAG, "프로필 전송 완료");
        return list;
	}
    
    private void startDataReceive( List list )
    {
    	// Stopping first means receiving restarts with this callback and only the devices in this
    	// list.
    	mLsBleManager.stopDataReceiveService();
    	Log.e(TAG, "start receive");
        mLsBleManager.startDataReceiveService(new ReceiveDataCallback()
        {
            @Override
            public void onReceiveWeightDta_A2(WeightData_A2 data) 
            {
	            log("RECEIVE!", "WeightDta_A2");
            }
            
            @Override
            public void onReceiveWeightData_A3(WeightData_A3 data)  
            {
	            log("RECEIVE!", "ReceiveWeightData_A3");
	            // Only A3 weight data reaches the registered UI callback; the other data types are
	            // only passed to log.
	            if( mReceiveCallback != null )
	            	mReceiveCallback.updateUI();

	            log("RECEIVE BROADCAST ID", data.getBroadcastId());
	            log("RECEIVE A3", "" + data);
            }
            
			@Override
			public void onReceiveBloodPressureData(BloodPressureData data) 
			{
				log("RECEIVE!", "BloodPressureData");
				
			}
			
			@Override
            public void onReceiveUserInfo(WeightUserInfo userInfo)
            {
            	log("RECEIVE!", "UserInfo <===============");
            	if( userInfo != null )
            		log("RECEIVE!", userInfo.toString());
            }
            
            @Override
            public void onReceivePedometerData(PedometerData pedometerData)
            {
            	log("RECEIVE!", "PedometerData");
            }
            
            @Override
            public void onReceiveHeightData(HeightData heightData)
            {
            	log("RECEIVE!", "HeightData");
            }
        });
        
        // Measure devices are added only after the receive service has been started with its
        // callback.
        for(int i=0; i < list.size(); i++)
            mLsBleManager.addMeasureDevice( (LsDeviceInfo) list.get(i) );
    }


    @Override
    public void onDestroy() 
    {
    	log(TAG, "onDestroy");
        // Stops receiving and any search on the shared static manager before the service goes
        // away.
        mLsBleManager.stopDataReceiveService();
        mLsBleManager.stopSearch();
        super.onDestroy();
    }
    
    
    private IReceiveCallback mReceiveCallback;
    
    public void registerCallback( final IReceiveCallback callback )
    {
    	// Only one callback is held: registering again replaces it, and removeCallback stops
    	// updates.
    	mReceiveCallback = callback;
    }
    
    public void removeCallback(  )
    {
    	mReceiveCallback = null;
    }
    
    
    private void setMeasureDevice()
    {
    }
	
	
	private void updateMeasureRecord(String deviceName, int weight)
	{
	}
	

	private void log( String tag, String msg )
	{
	}
	
	
}
