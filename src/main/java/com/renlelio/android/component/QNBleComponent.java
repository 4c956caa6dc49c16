/*
 * Receives readings from a Bluetooth body-composition scale through the scale SDK's callback
 * interface. Each reading becomes a row of named columns that is stored in the local database,
 * shown in the UI and, depending on settings, sent to Google Fit and a data sync service. One
 * shared object comes from getInstance, and bind must run before any other call does work, because
 * bind creates the manager that every device and service call forwards to and sets the activity
 * the data callbacks read the user, settings and database from. setServiceOn loads the user
 * profile and the registered scale addresses into the manager before switching its service on.
 * Live readings arrive in onReceivedData and stored backlog readings in onReceivedStoreData, and
 * both map item type codes to columns the same way.
 */
package com.renlelio.android.component;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.kitnew.ble.QNBleCallback;
import com.kitnew.ble.QNBleDevice;
import com.kitnew.ble.QNBleScanCallback;
import com.kitnew.ble.QNData;
import com.kitnew.ble.QNItemData;
import com.kitnew.ble.QNUser;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.MeasureInfo;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.service.QNBleManager;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QNBleComponent implements QNBleCallback {

    private static final String TAG = "QNBleComponent";

    /**
     * Created lazily by getInstance. bind writes the manager through this reference, so bind must
     * be called on the object getInstance returned.
     */
    private static QNBleComponent instance;

    /**
     * Holds the device list, the user and the service state. It stays null until the first bind,
     * and the device methods and setServiceOn do nothing while it is null.
     */
    private QNBleManager qm;

    /**
     * Activity from the latest bind. The data callbacks use it for strings, user info, settings,
     * the database and UI refresh, and each bind replaces it.
     */
    private BasicActivity mActivity;

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static QNBleComponent getInstance() {
        if(instance == null) {
            instance = new QNBleComponent();
        }
        return instance;
    }

    /**
     * The first bind creates the manager with this object as its callback and sets unit 0. Later
     * binds only hand the new activity to the existing manager, so the callback and unit set at
     * creation stay in place.
     */
    public void bind(BasicActivity activity) {
        mActivity = activity;
        if(qm == null) {
            instance.qm = QNBleManager.getInstance(activity, this);
            instance.qm.setUnit(0);
        } else {
            instance.qm.setContext(activity);
        }
    }

    /**
     * Scan results go to the given callback, not to this object. Nothing happens before bind.
     */
    public void scanNewDevice(QNBleScanCallback scanCallback) {
        if(qm != null) {
            qm.scanNewDevice(scanCallback);
        }
    }

    /**
     * Clearing first means only this one address stays registered with the manager.
     */
    public void setDevice(String mac) {
        if(qm == null) {
            return;
        }
        qm.removeAllDevices();
        qm.addDevice(mac);
    }

    /**
     * Same replace-all rule as setDevice. An empty list leaves the manager with no devices.
     */
    public void setDevices(List<String> macs) {
        if(qm == null) {
            return;
        }
        qm.removeAllDevices();
        qm.addDevices(macs);
    }

    /**
     * Appends without clearing. Whether a duplicate address is ignored is up to the manager.
     */
    public void addDevice(String mac) {
        if(qm != null) {
            qm.addDevice(mac);
        }
    }

    public void addDevices(List<String> macs) {
        if(qm != null) {
            qm.addDevices(macs);
        }
    }

    /**
     * Returns false when no manager has been bound. Otherwise it passes the manager's own result
     * through.
     */
    public boolean removeDevice(String mac) {
        if(qm == null) {
            return false;
        }
        return qm.removeDevice(mac);
    }

    public void removeAllDevices() {
        if(qm != null) {
            qm.removeAllDevices();
        }
    }

    /**
     * The connection callbacks only write to the system log and the app Logger and change no state
     * here.
     */
    @Override
    public void onConnectStart(QNBleDevice qnBleDevice) {
        Log.i("qnBleComponent", "onConnectStart");
        Logger.send(mActivity, "QNBleComponent.onConnectStart");
    }

    @Override
    public void onConnected(QNBleDevice qnBleDevice) {
        Log.i("qnBleComponent", "onConnected(" + qnBleDevice.getModel() + ")");
        Logger.send(mActivity, "QNBleComponent.onConnected(" + qnBleDevice.getModel() + ")");
    }

    @Override
    public void onDisconnected(QNBleDevice qnBleDevice, int status) {
        Log.i("qnBleComponent", "onDisconnected(" + qnBleDevice.getModel() + ")");
        Logger.send(mActivity, "QNBleComponent.onDisconnected(" + qnBleDevice.getModel() + ")");
    }

    /**
     * Low power and unsteady weight are written only to the system log and are not forwarded to
     * Logger or the UI.
     */
    @Override
    public void onLowPower() {
        Log.i("qnBleComponent", "onLowPower");

    }

    @Override
    public void onUnsteadyWeight(QNBleDevice qnBleDevice, float v) {
        Log.i("qnBleComponent", "onUnsteadyWeight");

    }

    /**
     * Handles one live reading. It shows a toast, then collects the items into ContentValues keyed
     * by column name, fills in BMI if it is missing, derives skeletal muscle, inserts the row,
     * updates the scale's use date and refreshes the UI. Last, it starts the Google Fit insert and
     * the server sync when those settings are on.
     */
    @Override
    public void onReceivedData(QNBleDevice qnBleDevice, QNData qnData) {
        Log.i("qnBleComponent", "onReceivedData from " + qnBleDevice.getModel());
        Logger.send(mActivity, "QNBleComponent.onReceivedData");
        // Body composition details beyond the basics are only taken from the CS20C1 model
        boolean isCs20c1 = qnBleDevice.getModel().equals("CS20C1");
        // The toast needs the activity for its text and is shown before the item count is checked,
        // so even an empty reading shows it.
        if(mActivity != null)
            BasicActivity.customToast.show(mActivity.getString(R.string.msg_new_data_receive), Toast.LENGTH_LONG, "check");
        List<QNItemData> qnItemDatas = qnData.getAll();

        // A reading with no items adds no row and triggers no UI refresh and no sync.
        if(qnItemDatas.size() > 0) {
            ContentValues values = new ContentValues();
            // Without a bound activity the reading is dropped, because the email, the height, the
            // settings and the database all come from it.
            if(mActivity != null) {
                values.put("EMAIL", mActivity.getSEApplication().getUserInfo().getEmail());
                // The date is taken from the reading's creation time, not from when it was
                // received, so a late delivery still records when the measurement was made.
                values.put("MEASURE_DATE", CommonUtils.convertDateTimeStr(qnData.getCreateTime().getTime()));

                String msg = "qnBleApi: ReceivedData:";
                // These start at 0 so the checks after the loop can tell whether BMI, weight,
                // muscle ratio and skeletal muscle arrived. A value the scale really reports as 0
                // is treated as missing.
                float bmi = 0;
                float weight = 0;
                float muscleRatio = 0;
                float skeletalMuscle = 0;

                for (QNItemData qnItemData : qnItemDatas) {
                    // These defaults stay for any type code not listed below, and for CS20C1-only
                    // codes from other models. Such items are logged but add no column.
                    String typeForServer = "hidden";
                    String typeForLog = "숨김";
                    // Codes 2, 3, 4, 7, 12 and 17 add a column for every model. Codes 5, 6, 10,
                    // 11, 13, 14 and 18 add one only for CS20C1. Code 9 is held for the derived
                    // value. Codes 15, 16, 19, 20 and 23 only get labels for the logs.
                    switch (qnItemData.type) {
                        case 2:
                            typeForLog = "체중";
                            typeForServer = "Weight";
                            // Weight is also remembered for the BMI fallback and as the divisor of
                            // the derived skeletal muscle value.
                            weight = qnItemData.value;
                            values.put("WEIGHT", weight);
                            break;
                        case 3:
                            typeForLog = "BMI";
                            typeForServer = "BMI";
                            bmi = qnItemData.value;
                            values.put("BMI", bmi);
                            break;
                        case 4:
                            typeForLog = "체지방률";
                            typeForServer = "BodyFat";
                            values.put("FAT_RATIO", qnItemData.value);
                            break;
                        case 18:
                            if(isCs20c1) {
                                typeForLog = "근육량";
                                typeForServer = "Sinew";
                                // Kept in a local as well as in the row, because the skeletal
                                // muscle value after the loop needs it.
                                muscleRatio = qnItemData.value;
                                values.put("MUSCLE_RATIO", muscleRatio);
                            }
                            break;
                        case 9:
                            if(isCs20c1) {
                                typeForLog = "골격근";
                                typeForServer = "SkelMuscle";
                                // The raw skeletal muscle value is never stored itself. It is only
                                // used in the derived column after the loop.
                                skeletalMuscle = qnItemData.value;
                            }
                            break;
                        case 12:
                            typeForLog = "기초대사량";
                            typeForServer = "BMR";
                            values.put("BMR", qnItemData.value);
                            break;
                        case 19:
                            if(isCs20c1) {
                                typeForLog = "점수";
                                typeForServer = "Score";
                            }
                            break;
                        case 17:
                            typeForLog = "신체나이";
                            typeForServer = "BodyAge";
                            values.put("BODY_AGE", qnItemData.value);
                            break;
                        case 6:
                            if(isCs20c1) {
                                typeForLog = "내장지방";
                                typeForServer = "VisFat";
                                values.put("ABDOMINAL_OBESITY", qnItemData.value);
                            }
                            break;
                        case 13:
                            if(isCs20c1) {
                                typeForLog = "체형";
                                typeForServer = "BodyShape";
                                // Map the scale's body shape label to a numeric code when no value is given
                                if (qnItemData.value == 0) {
                                    // The label is compared with fixed strings, one per numeric
                                    // code. A label that matches none leaves the value at 0, and 0
                                    // is then stored.
                                    if (qnItemData.valueStr.equals("隐形肥胖型")) {
                                        // The code is written back into the SDK's item object, so
                                        // the log line after the switch prints the mapped number,
                                        // not 0.
                                        qnItemData.value = 1;
                                    } else if (qnItemData.valueStr.equals("偏胖型")) {
                                        qnItemData.value = 7;
                                    } else if (qnItemData.valueStr.equals("肥胖型")) {
                                        qnItemData.value = 6;
                                    } else if (qnItemData.valueStr.equals("偏瘦肌肉型")) {
                                        qnItemData.value = 5;
                                    } else if (qnItemData.valueStr.equals("标准型")) {
                                        qnItemData.value = 4;
                                    } else if (qnItemData.valueStr.equals("非常肌肉型")) {
                                        qnItemData.value = 9;
                                    } else if (qnItemData.valueStr.equals("偏瘦型")) {
                                        qnItemData.value = 3;
                                    } else if (qnItemData.valueStr.equals("标准肌肉型")) {
                                        qnItemData.value = 8;
                                    } else if (qnItemData.valueStr.equals("运动不足型")) {
                                        qnItemData.value = 2;
                                    }
                                    values.put("BODY_SHAPE", qnItemData.value);
                                } else {
                                    values.put("BODY_SHAPE", qnItemData.value);
                                }
                            }
                            break;
                        case 10:
                            if(isCs20c1) {
                                typeForLog = "골량";
                                typeForServer = "Bone";
                                values.put("BONE_DENSITY", qnItemData.value);
                            }
                            break;
                        case 11:
                            if(isCs20c1) {
                                typeForLog = "단백질";
                                typeForServer = "Protein";
                                values.put("PROTEIN", qnItemData.value);
                            }
                            break;
                        case 7:
                            typeForLog = "체수분";
                            typeForServer = "Water";
                            values.put("WATER_RATIO", qnItemData.value);
                            break;
                        case 14:
                            if(isCs20c1) {
                                typeForLog = "제지방량";
                                typeForServer = "FatFreeWeight";
                                values.put("FAT_FREE_WEIGHT", qnItemData.value);
                            }
                            break;
                        case 5:
                            if(isCs20c1) {
                                typeForLog = "피하지방";
                                typeForServer = "SubFat";
                                values.put("SUBCUTANEOUS_FAT", qnItemData.value);
                            }
                            break;
                        case 15:
                            if(isCs20c1) {
                                typeForLog = "엉덩이-허리 둘레 비율";
                                typeForServer = "WHR";
                            }
                            break;
                        // Impedance and the remaining codes are named in the logs and in the
                        // message but are not stored.
                        case 20:
                            typeForLog = "임피던스";
                            typeForServer = "Resistance";
                            break;
                        case 23:
                            typeForLog = "임피던스2";
                            typeForServer = "Resistance2";
                            break;
                        case 16:
                            typeForLog = "지방간 위험";
                            typeForServer = "FattyLiverRisk";
                            break;
                    }
                    // Logs every item, including unlisted codes, with its code, label, numeric
                    // value and text value.
                    Logger.test("qn qnItemData " + qnItemData.type + "(" + typeForLog + ") = " + qnItemData.value + " / " + qnItemData.valueStr);
                    // Builds one summary line per reading. For example, weight followed by BMI
                    // gives "qnBleApi: ReceivedData: 2(Weight). 3(BMI).".
                    msg = msg + " " + qnItemData.type + "(" + typeForServer + ").";
                }

                // When the scale sent no BMI item, BMI is computed from the received weight and
                // the profile height, and that value is stored.
                if(bmi == 0) {
                    bmi = CommonUtils.getBMIValue(weight, mActivity.getSEApplication().getUserInfo().getHeight());
                    values.put("BMI", bmi);
                }

                // Derived value is skeletal muscle times muscle ratio divided by weight, and only
                // when both of the first two are positive. For example, 30 × 50 / 75 gives 20. On
                // models other than CS20C1 both stay 0, so no column is added.
                if(muscleRatio > 0 && skeletalMuscle > 0) {
                    values.put("SKELETAL_MUSCLE", (skeletalMuscle * muscleRatio) / weight);
                }

                // The result of getInstance is discarded. Only useData and useDevice are used
                // after it.
                DBHelper.getInstance(mActivity);
                DBHelper.useData(mActivity).insertMeasureWeightYolanda(values);
                // The live path stamps the use date for this user and scale address after every
                // single reading.
                DBHelper.useDevice(mActivity).updateYolandaUseDate(mActivity.getSEApplication().getUserInfo().getEmail(), qnBleDevice.getMac());

                // The refresh is requested after the insert, with the screen key "scale".
                mActivity.updateUI("scale");

                // Built from the same values that were just stored, and handed to Google Fit
                // below.
                MeasureInfo measureInfo = new MeasureInfo(values);

                Logger.send(mActivity, msg);

                // setScaleData must come before the task starts, because the no-argument task
                // builds its insert request later, on a background thread, from the shared Google
                // Fit helper.
                if(mActivity.getSEApplication().getSettingInfo().isGoogleFit()) {
                    MainActivity.getInstance().getGoogleFit().setScaleData(measureInfo);
                    new InsertAndVerifySessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // The sync runs for the account's origin email. Its result is only logged and is
                // not retried.
                if(mActivity.getSEApplication().getSettingInfo().isOnline()) {
                    DataSyncService.getInstance().start(mActivity, mActivity.getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            Logger.test(TAG, "체중 데이터 수신 동기화 isSuccess = " + isSuccess);
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles a batch of readings stored on the scale. Each reading with items becomes its own
     * row, built exactly as on the live path. The use date, the UI refresh and one more sync then
     * follow once after the loop. With the online setting on and n readings that have items, sync
     * is started n + 1 times.
     */
    @Override
    public void onReceivedStoreData(QNBleDevice qnBleDevice, List<QNData> qnDataList) {
        Log.i("qnBleComponent", "onReceivedStoreData");
        Logger.send(mActivity, "QNBleComponent.onReceivedStoreData");
        // One toast for the whole batch, shown before any reading is looked at.
        if(mActivity != null)
            BasicActivity.customToast.show(mActivity.getString(R.string.msg_new_data_receive), Toast.LENGTH_LONG, "check");

        // The model is checked once, since every reading in the list comes from the same device.
        boolean isCs20c1 = qnBleDevice.getModel().equals("CS20C1");
        for(QNData qnData : qnDataList) {
            List<QNItemData> qnItemDatas = qnData.getAll();
            // A reading without items is skipped and the loop goes on to the next one.
            if(qnItemDatas.size() > 0) {
                ContentValues values = new ContentValues();
                if(mActivity != null) {
                    values.put("EMAIL", mActivity.getSEApplication().getUserInfo().getEmail());
                    values.put("MEASURE_DATE", CommonUtils.convertDateTimeStr(qnData.getCreateTime().getTime()));

                    // This prefix lacks the "qnBleApi: " part used on the live path.
                    String msg = "ReceivedData:";
                    float bmi = 0;
                    float weight = 0;
                    float muscleRatio = 0;
                    float skeletalMuscle = 0;
                    for (QNItemData qnItemData : qnItemDatas) {
                        // Empty defaults here, unlike the live path, so an unlisted code such as
                        // 21 shows in the summary as " 21().".
                        String typeForServer = "";
                        String typeForLog = "";
                        switch (qnItemData.type) {
                            case 2:
                                typeForLog = "체중";
                                typeForServer = "Weight";
                                weight = qnItemData.value;
                                values.put("WEIGHT", weight);
                                break;
                            case 3:
                                typeForLog = "BMI";
                                typeForServer = "BMI";
                                bmi = qnItemData.value;
                                values.put("BMI", bmi);
                                break;
                            case 4:
                                typeForLog = "체지방률";
                                typeForServer = "BodyFat";
                                values.put("FAT_RATIO", qnItemData.value);
                                break;
                            case 18:
                                if(isCs20c1) {
                                    typeForLog = "근육량";
                                    typeForServer = "Sinew";
                                    muscleRatio = qnItemData.value;
                                    values.put("MUSCLE_RATIO", muscleRatio);
                                }
                                break;
                            case 9:
                                if(isCs20c1) {
                                    typeForLog = "골격근";
                                    typeForServer = "SkelMuscle";
                                    skeletalMuscle = qnItemData.value;
                                }
                                break;
                            case 12:
                                typeForLog = "기초대사량";
                                typeForServer = "BMR";
                                values.put("BMR", qnItemData.value);
                                break;
                            case 19:
                                if(isCs20c1) {
                                    typeForLog = "점수";
                                    typeForServer = "Score";
                                }
                                break;
                            case 17:
                                typeForLog = "신체나이";
                                typeForServer = "BodyAge";
                                values.put("BODY_AGE", qnItemData.value);
                                break;
                            case 6:
                                if(isCs20c1) {
                                    typeForLog = "내장지방";
                                    typeForServer = "VisFat";
                                    values.put("ABDOMINAL_OBESITY", qnItemData.value);
                                }
                                break;
                            case 13:
                                if(isCs20c1) {
                                    typeForLog = "체형";
                                    typeForServer = "BodyShape";
                                    // Map the scale's body shape label to a numeric code when no value is given
                                    if (qnItemData.value == 0) {
                                        if (qnItemData.valueStr.equals("隐形肥胖型")) {
                                            qnItemData.value = 1;
                                        } else if (qnItemData.valueStr.equals("偏胖型")) {
                                            qnItemData.value = 7;
                                        } else if (qnItemData.valueStr.equals("肥胖型")) {
                                            qnItemData.value = 6;
                                        } else if (qnItemData.valueStr.equals("偏瘦肌肉型")) {
                                            qnItemData.value = 5;
                                        } else if (qnItemData.valueStr.equals("标准型")) {
                                            qnItemData.value = 4;
                                        } else if (qnItemData.valueStr.equals("非常肌肉型")) {
                                            qnItemData.value = 9;
                                        } else if (qnItemData.valueStr.equals("偏瘦型")) {
                                            qnItemData.value = 3;
                                        } else if (qnItemData.valueStr.equals("标准肌肉型")) {
                                            qnItemData.value = 8;
                                        } else if (qnItemData.valueStr.equals("运动不足型")) {
                                            qnItemData.value = 2;
                                        }
                                        values.put("BODY_SHAPE", qnItemData.value);
                                    } else {
                                        values.put("BODY_SHAPE", qnItemData.value);
                                    }
                                }
                                break;
                            case 10:
                                if(isCs20c1) {
                                    typeForLog = "골량";
                                    typeForServer = "Bone";
                                    values.put("BONE_DENSITY", qnItemData.value);
                                }
                                break;
                            case 11:
                                if(isCs20c1) {
                                    typeForLog = "단백질";
                                    typeForServer = "Protein";
                                    values.put("PROTEIN", qnItemData.value);
                                }
                                break;
                            case 7:
                                typeForLog = "체수분";
                                typeForServer = "Water";
                                values.put("WATER_RATIO", qnItemData.value);
                                break;
                            case 14:
                                if(isCs20c1) {
                                    typeForLog = "제지방량";
                                    typeForServer = "FatFreeWeight";
                                    values.put("FAT_FREE_WEIGHT", qnItemData.value);
                                }
                                break;
                            case 5:
                                if(isCs20c1) {
                                    typeForLog = "피하지방";
                                    typeForServer = "SubFat";
                                    values.put("SUBCUTANEOUS_FAT", qnItemData.value);
                                }
                                break;
                            case 15:
                                if(isCs20c1) {
                                    typeForLog = "엉덩이-허리 둘레 비율";
                                    typeForServer = "WHR";
                                }
                                break;
                            case 20:
                                typeForLog = "임피던스";
                                typeForServer = "Resistance";
                                break;
                            case 23:
                                typeForLog = "임피던스2";
                                typeForServer = "Resistance2";
                                break;
                            case 16:
                                typeForLog = "지방간 위험";
                                typeForServer = "FattyLiverRisk";
                                break;
                        }
                        Logger.test("qn qnItemData " + qnItemData.type + "(" + typeForLog + ") = " + qnItemData.value + " / " + qnItemData.valueStr);
                        msg = msg + " " + qnItemData.type + "(" + typeForServer + ").";
                    }

                    // Same BMI fallback as the live path, using the profile height at the time the
                    // batch is handled.
                    if(bmi == 0) {
                        bmi = CommonUtils.getBMIValue(weight, mActivity.getSEApplication().getUserInfo().getHeight());
                        values.put("BMI", bmi);
                    }

                    // Same derived value as the live path, computed separately for each reading.
                    if(muscleRatio > 0 && skeletalMuscle > 0) {
                        values.put("SKELETAL_MUSCLE", (skeletalMuscle * muscleRatio) / weight);
                    }

                    DBHelper.getInstance(mActivity);
                    // Unlike the live path, no use date is written here. It is written once after
                    // the loop.
                    DBHelper.useData(mActivity).insertMeasureWeightYolanda(values);

                    MeasureInfo measureInfo = new MeasureInfo(values);

                    Logger.send(mActivity, msg);

                    if(mActivity.getSEApplication().getSettingInfo().isGoogleFit()) {
                        MainActivity.getInstance().getGoogleFit().setScaleData(measureInfo);
                        // The request is built here on the calling thread, right after
                        // setScaleData and before the next reading is handled. The live path
                        // instead builds it inside doInBackground.
                        new InsertAndVerifySessionTask(MainActivity.getInstance().getGoogleFit().insertFitnessSession()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    if(mActivity.getSEApplication().getSettingInfo().isOnline()) {
                        DataSyncService.getInstance().start(mActivity, mActivity.getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                Logger.test(TAG, "체중 데이터 수신 동기화 isSuccess = " + isSuccess);
                            }
                        });
                    }
                }
            }
        }
        // The use date is updated once for the whole batch, with the scale address passed as both
        // the second and the third argument.
        DBHelper.useDevice(mActivity).updateUseDate(mActivity.getSEApplication().getUserInfo().getEmail(), qnBleDevice.getMac(), qnBleDevice.getMac());

        // One UI refresh after all rows are inserted.
        mActivity.updateUI("scale");

        // Final sync after the batch, started on top of the per-reading syncs inside the loop.
        if(mActivity.getSEApplication().getSettingInfo().isOnline()) {
            DataSyncService.getInstance().start(mActivity, mActivity.getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    Logger.test(TAG, "체중 데이터 수신 동기화 isSuccess = " + isSuccess);
                }
            });
        }
    }

    /**
     * Model updates and the compete callback are only logged and change nothing here.
     */
    @Override
    public void onDeviceModelUpdate(QNBleDevice qnBleDevice) {
        Log.i("qnBleComponent", "onDeviceModelUpdate");
    }

    @Override
    public void onCompete(int i) {
        Log.i("qnBleComponent", "onCompete");
    }

    /**
     * Turning on builds a user from the profile, sets it on the manager and reloads the device
     * list from the database, then switches the service on. Turning off only forwards false and
     * leaves the user and the devices in place. Nothing happens before bind.
     */
    public void setServiceOn(boolean isOn) {
        Log.i("qnBleComponent", "QNBleComponent.setServiceOn(" + isOn + ")");
        Logger.send(mActivity, "QNBleComponent.setServiceOn(" + isOn + ")");
        if(qm != null) {
            if (isOn) {
                RenleLio application = mActivity.getSEApplication();
                UserInfo userInfo = application.getUserInfo();
                String uid = userInfo.getOriginEmail();
                // Profile height is multiplied by 100 and truncated, so 1.755 becomes 175.
                int height = (int) (userInfo.getHeight() * 100);
                // Only the exact text "MALE" gives 1. Any other value, including another letter
                // case, gives 0.
                int gender = userInfo.getSex().equals("MALE") ? 1 : 0;
                // Defaults to the current time, so a failed parse still produces a user.
                Date birthday = new Date();
                try {
                    int[] birth = application.getUserInfo().getBirthday();
                    // The array is read as year, month and day, joined with dashes and parsed with
                    // yyyy-M-d, so {1990, 3, 7} becomes "1990-3-7". Any exception, including a
                    // short array, is caught and the default date stays.
                    birthday = new SimpleDateFormat("yyyy-M-d").parse(birth[0] + "-" + birth[1] + "-" + birth[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                QNUser qnUser = new QNUser(uid, height, gender, birthday);

                qm.setUser(qnUser);

                // The list is rebuilt from the database each time the service turns on, so
                // addresses added earlier through addDevice or setDevice are dropped.
                qm.removeAllDevices();

                List<String> macs = new ArrayList<>();

                List<DeviceInfo> deviceInfos = DBHelper.useDevice(mActivity).selectDeviceList(userInfo.getEmail());

                for (DeviceInfo deviceInfo : deviceInfos) {
                    // Only device type "40" entries are given to this manager, and their broadcast
                    // id is used as the address.
                    if (deviceInfo.getDeviceType().equals("40")) {
                        macs.add(deviceInfo.getBroadcastId());
                    }
                }
                qm.addDevices(macs);
            }

            // Runs for both on and off, after the user and the devices are set when turning on.
            qm.setServiceOn(isOn);
        }
    }

    /**
     * Forwards directly, so call it only after bind has created the manager.
     */
    public boolean serviceIsOn() {
        return qm.serviceIsOn();
    }

    /**
     * Not part of the callback interface as declared here. It only logs the scanned model and the
     * flag.
     */
    public void onScan(QNBleDevice qnBleDevice, boolean b) {
        Log.i("qnBleComponent", "QNBleComponent.onScan(" + qnBleDevice.getModel() + ", " + b + ")");
        Logger.send(mActivity, "QNBleComponent.onScan(" + qnBleDevice.getModel() + ", " + b + ")");
    }

    /**
     * Inserts one Google Fit session on a background thread and logs the outcome. It always
     * returns null and does nothing on the main thread afterwards.
     */
    public class InsertAndVerifySessionTask extends AsyncTask<Void, Void, Void> {

        /**
         * Null when the no-argument constructor is used. doInBackground then builds the request
         * from the shared Google Fit helper.
         */
        private SessionInsertRequest mInsertRequest;

        /**
         * Used by the live path, where the request is built at run time from the scale data set
         * just before.
         */
        public InsertAndVerifySessionTask() {
        }

        /**
         * Used by the stored-data path, where the request is built before the task starts.
         */
        InsertAndVerifySessionTask(SessionInsertRequest insertRequest) {
            mInsertRequest = insertRequest;
        }

        @Override
        protected Void doInBackground(Void ... param) {
            // Call the insert API
            SessionInsertRequest insertRequest = mInsertRequest != null ? mInsertRequest : MainActivity.getInstance().getGoogleFit().insertFitnessSession();
            Log.i(TAG, "Inserting the session in the History API");
            // Blocks for up to one minute waiting for the insert. That is allowed here because
            // doInBackground runs off the main thread. A timeout gives a failed status, which is
            // logged below.
            com.google.android.gms.common.api.Status insertStatus =
                    Fitness.SessionsApi.insertSession(MainActivity.getInstance().getGoogleFit().getmClient(), insertRequest)
                            .await(1, TimeUnit.MINUTES);

            // Check whether the insert succeeded.
            if (!insertStatus.isSuccess()) {
                Log.i(TAG, "There was a problem inserting the session: " +
                        insertStatus.getStatusMessage());
                return null;
            }

            Log.i(TAG, "Session insert was successful!");
            return null;
        }
    }
}
