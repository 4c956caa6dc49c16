/*
 * Decodes raw band packets into model objects, with one public method per packet kind: device
 * info, activity records, a sleep payload and a heart-rate series. Each method reads fixed
 * big-endian positions from the byte array it is given. The two activity parsers walk the buffer
 * in 19-byte records, while the others read at absolute indexes. The only shared state is the date
 * formatter and calendar fields, which parse0x53 alone uses and changes on every call.
 */
package com.renlelio.android.band;

import com.renlelio.android.bandjar.ActivityInfo;
import com.renlelio.android.bandjar.BleLogger;
import com.renlelio.android.bandjar.DeviceInfo;
import com.renlelio.android.bandjar.HeartRateInfo;
import com.renlelio.android.bandjar.SleepReceiveInfo;
import com.renlelio.android.bandjar.Utils;
import com.renlelio.android.component.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PacketParser {

    /**
     * The pattern both parses the strings from Utils.getDateStr and formats heart-rate timestamps
     * in parse0x53.
     */
    private  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Scratch calendar that is reset from the base timestamp for each heart-rate sample, so its
     * state means nothing between calls.
     */
    private Calendar calendar = Calendar.getInstance();

    public DeviceInfo parse0x50(byte[] msg) {
        // A 40-byte buffer pads shorter messages with zeros so that every fixed offset below can
        // be read; a message longer than 40 bytes makes put throw BufferOverflowException.
        ByteBuffer packet = ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);
        packet.put(msg);
        ((Buffer) packet).flip();
        // array() is the whole 40-byte backing array, so the indexes below are absolute positions
        // in the message whatever the buffer position is.
        byte[] data = packet.array();
        String address = Utils.byteArrayToHex(Arrays.copyOfRange(data, 5, 11));
        // Bytes 11-15 hold the model, 16-19 the software version and 20-23 the hardware version,
        // each decoded with the platform default charset; zero padding from a short message stays
        // in the strings.
        String model = new String(Arrays.copyOfRange(data, 11, 16));
        String swVersion = new String(Arrays.copyOfRange(data, 16, 20));
        String hwVersion = new String(Arrays.copyOfRange(data, 20, 24));
        byte timezone = packet.get(24);
        byte heartrateMetering = packet.get(25);
        // The values at bytes 26-27 and 28-29 are kept as raw two-byte arrays, not converted to
        // numbers.
        byte[] startHrStopTime = Arrays.copyOfRange(packet.array(), 26, 28);
        byte[] endHrStopTime = Arrays.copyOfRange(packet.array(), 28, 30);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setMacAddress(address);
        deviceInfo.setModelName(model);
        deviceInfo.setSoftwareVersion(swVersion);
        deviceInfo.setHardwareVersion(hwVersion);
        deviceInfo.setTimezone(timezone);
        deviceInfo.setHeartRateSwitch(heartrateMetering);
        deviceInfo.setStartHRStopTime(startHrStopTime);
        deviceInfo.setEndHRStopTime(endHrStopTime);
        BleLogger.i(this, deviceInfo.toString());
        return deviceInfo;
    }

    /**
     * Layout: two header bytes, a length byte, two skipped bytes, then 19-byte records (3 step, 4
     * time, 2 amount, 1 calorie exponent, 3 calorie, 2 exercise time, 2 distance, 1 status, 1
     * voltage), then a four-byte trailer. All reads are relative, so a message that is too short
     * throws BufferUnderflowException partway through.
     */
    public List<ActivityInfo> parse0x51(byte[] msg) {
        List<ActivityInfo> activityInfoList = new ArrayList<>();
        ByteBuffer packet = ByteBuffer.wrap(msg).order(ByteOrder.BIG_ENDIAN);
        byte[] header = new byte[2];
        packet.get(header);
        // The length byte is read unsigned and divided by the 19-byte record size, and any
        // remainder is dropped; for example 0x39 (57) gives three records.
        int num = (packet.get() & 0xFF) / 19;
        // skip two unused bytes
        packet.get();
        packet.get();
        for (int i = 0; i < num; i++) {
            ActivityInfo info = new ActivityInfo();

            byte[] arrStep = new byte[3];
            packet.get(arrStep);
            // The 24-bit step count is padded with a leading zero byte to make the four bytes
            // passed to bytesToInt.
            byte[] fullArray = new byte[]{0, arrStep[0], arrStep[1], arrStep[2]};
            info.setStep(Utils.bytesToInt(fullArray));

            byte[] utc = new byte[4];
            packet.get(utc);
            info.setUtc(Utils.getDateStr(Utils.bytesToInt(utc)));

            byte[] diamount = new byte[2];
            packet.get(diamount);
            // The high nibble is a power-of-ten exponent, shifted as a signed byte: a nibble of
            // 0x2 scales by 100, while 0xE sign-extends to -2 and scales by 0.01.
            byte percision = (byte) (diamount[0] >> 4);
            diamount[0] = (byte) (diamount[0] & 0x0f);
            info.setExamount((float) (Utils.bytesToShort(diamount) * Math.pow(10, percision)));

            // The calorie exponent is a whole signed byte, so 0xFF gives a factor of 10^-1.
            byte calPercision = packet.get();
            byte[] arrCal = new byte[3];
            packet.get(arrCal);

            byte[] calArray = new byte[]{0, arrCal[0], arrCal[1], arrCal[2]};

            info.setCalories((float) (Utils.bytesToInt(calArray) * Math.pow(10, calPercision)));
            info.setExerciseTime(packet.getShort());
            info.setDistance(packet.getShort());

            byte statusFlag = packet.get();
            // In the status byte, bits 7-5 are intensity, bits 4-3 sleep status and bits 2-0
            // battery level; the mask after the shift drops the sign-extended copies of bit 7.
            info.setExerciseExtensityLevel((byte) (statusFlag >> 5 & 0x07));
            info.setSleepStatus((byte) ((statusFlag >> 3) & 0x03));
            info.setBatteryLevel((byte) (statusFlag & 0x07));
            info.setBatteryVoltage(packet.get());

            BleLogger.i(this, "Mer Day: " + info.getUtc() + " = " + info.getStep() + ", " + info.getDistance() + ", "
                    + info.getCalories());
            activityInfoList.add(info);
        }
        // The four trailing bytes are read and discarded, but they must be present or the read
        // throws.
        packet.getInt();
        return activityInfoList;
    }


    /**
     * Layout: utc as an int at 5-8, a signed offset byte at 9, two shorts at 10-11 and 12-13, then
     * payload bytes from 14 whose count is the second short.
     */
    public SleepReceiveInfo parse0x52(byte[] data) {

        // The buffer has the same length as the input, so its backing array holds exactly the
        // input bytes.
        ByteBuffer mqttSend = ByteBuffer.allocate(data.length).order(ByteOrder.BIG_ENDIAN);

        mqttSend.put(data);
        ((Buffer) mqttSend).flip();
        byte[] mqttSendData = mqttSend.array();

        mqttSend.get(2);

        int utc = mqttSend.getInt(5);
        byte offset = mqttSend.get(9);
        short upsentNum = mqttSend.getShort(10);
        short sentNum = mqttSend.getShort(12);

        Logger.test("sleep", "sleep byte array = " + Utils.byteArrayToHex(mqttSendData));

        // A negative length is clamped to zero, and copyOfRange zero-fills past the end of the
        // array; for example, length 10 on a 20-byte packet yields six payload bytes followed by
        // four zeros.
        byte[] sleepHexData = Arrays.copyOfRange(mqttSendData, 14, Math.max(sentNum, 0) + 14);

        List<byte[]> sleepQuality = new ArrayList<byte[]>();

        SleepReceiveInfo result = new SleepReceiveInfo();
        result.setUtc(utc);
        result.setUtcOffset(offset);
        result.setUpsentNumber(upsentNum);
        result.setSentNumber(sentNum);
        result.setSleepString(Utils.byteArrayToHex(sleepHexData));

        BleLogger.i(this, "Parse Sleep = UTC:" + Utils.getDateStr(utc) + " OFFSET:" + offset + " SIZE:" + sleepQuality.size());
        return result;
    }

    /**
     * Uses the same header positions as parse0x52, but the end index comes from index 2 and each
     * payload byte is one unsigned heart-rate reading.
     */
    public List<HeartRateInfo> parse0x53(byte[] data) {

        ByteBuffer mqttSend = ByteBuffer.allocate(data.length).order(ByteOrder.BIG_ENDIAN);

        mqttSend.put(data);
        ((Buffer) mqttSend).flip();
        byte[] mqttSendData = mqttSend.array();

        byte sentNum = mqttSend.get(2);

        int utc = mqttSend.getInt(5);
        byte offset = mqttSend.get(9);
        mqttSend.getShort(10);
        mqttSend.getShort(12);


        // The end index is the unsigned byte at index 2 but never below 14, so values of 14 or
        // less give no samples; 0x20 (32) gives bytes 14 to 31, which is eighteen readings.
        byte[] heartRateHexData = Arrays.copyOfRange(mqttSendData, 14, Math.max(sentNum & 0xFF, 14));

        List<HeartRateInfo> result = new ArrayList<HeartRateInfo>();

        // A ParseException ends the loop, and the method returns the samples built so far.
        try {
            for (int i=0; i < heartRateHexData.length; i++) {
                byte heartrate = heartRateHexData[i];
                HeartRateInfo item = new HeartRateInfo();
                item.setHeartRate(heartrate & 0xFF);
                // Each sample restarts from the base time, formatted and then parsed again, so
                // earlier shifts do not accumulate.
                calendar.setTime(sdf.parse(Utils.getDateStr(utc)));
                // Sample i is shifted by i × offset × 5 seconds, and the lenient calendar carries
                // any overflow into minutes and hours; with offset 2, sample 7 lands at +70 s. A
                // negative offset moves samples backwards.
                calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + (i  * offset * 5));
                item.setUtc(this.sdf.format(calendar.getTime()));
                result.add(item);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BleLogger.i(this, "Parse HeartRate = UTC:" + Utils.getDateStr(utc) + " OFFSET:" + offset + " SIZE:" + result.size());
        return result;

    }


    /**
     * Decodes the same 19-byte record layout as parse0x51, with the same exponent and status-bit
     * handling.
     */
    public List<ActivityInfo> parse0x57(byte[] msg) {
        List<ActivityInfo> activityInfoList = new ArrayList<ActivityInfo>();
        ByteBuffer packet = ByteBuffer.wrap(msg).order(ByteOrder.BIG_ENDIAN);
        byte[] header = new byte[2];
        packet.get(header);
        int num = (packet.get() & 0xFF) / 19;
        // skip two unused bytes
        packet.get();
        packet.get();
        for (int i = 0; i < num; i++) {
            ActivityInfo info = new ActivityInfo();

            byte[] arrStep = new byte[3];
            packet.get(arrStep);
            byte[] fullArray = new byte[]{0, arrStep[0], arrStep[1], arrStep[2]};
            info.setStep(Utils.bytesToInt(fullArray));

            byte[] utc = new byte[4];
            packet.get(utc);
            info.setUtc(Utils.getDateStr(Utils.bytesToInt(utc)));

            byte[] diamount = new byte[2];
            packet.get(diamount);
            byte percision = (byte) (diamount[0] >> 4);
            diamount[0] = (byte) (diamount[0] & 0x0f);
            info.setExamount((float) (Utils.bytesToShort(diamount) * Math.pow(10, percision)));

            byte calPercision = packet.get();
            byte[] arrCal = new byte[3];
            packet.get(arrCal);

            byte[] calArray = new byte[]{0, arrCal[0], arrCal[1], arrCal[2]};

            info.setCalories((float) (Utils.bytesToInt(calArray) * Math.pow(10, calPercision)));
            info.setExerciseTime(packet.getShort());
            info.setDistance(packet.getShort());
            byte statusFlag = packet.get();
            // These are the same status bits as in parse0x51, assigned in reverse order.
            info.setBatteryLevel((byte) (statusFlag & 0x07));
            info.setSleepStatus((byte) ((statusFlag >> 3) & 0x03));
            info.setExerciseExtensityLevel((byte) ((statusFlag >> 5) & 0x07));

            info.setBatteryVoltage(packet.get());
            activityInfoList.add(info);
            BleLogger.i(this, "Mer Hour: " + info.getUtc() + " = " + info.getStep() + ", " + info.getDistance() + ", "
                    + info.getCalories());
        }

        packet.getInt();
        return activityInfoList;
    }


}
