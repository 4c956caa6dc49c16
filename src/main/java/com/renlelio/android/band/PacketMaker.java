/*
 * Builds the byte frames sent to a band device for login, user settings, alarms, call and SMS
 * reminders and heart-rate settings; most frames are 20 bytes. Most builders fill a big-endian
 * ByteBuffer with a command byte and fields, add a checksum either through Utils.addCRC or by
 * summing bytes locally, then copy the result into frames whose first byte marks their place: the
 * first frame starts with a header and 0x01, the later ones with 0x02, 0x03 and so on. Results
 * come back as byte[][] with one entry per frame, to be sent in array order. The class keeps no
 * state; inputs come from the setting objects passed in, the system clock and the default time
 * zone. The static helpers substr and lengthLimit cut strings to a byte budget, and callReminder
 * uses substr.
 */
package com.renlelio.android.band;

import android.util.Log;

import com.renlelio.android.bandjar.AlarmSetting;
import com.renlelio.android.bandjar.CallReminderSetting;
import com.renlelio.android.bandjar.DeviceInfo;
import com.renlelio.android.bandjar.HeartRateSetting;
import com.renlelio.android.bandjar.UserSetting;
import com.renlelio.android.bandjar.Utils;
import com.renlelio.android.component.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class PacketMaker {
	public byte[] makeShippingMode(){
		// Gives a 19-byte array of zeros, because putting an empty array writes nothing and
		// array() returns the whole backing array whatever flip does.
		ByteBuffer buffer=ByteBuffer.allocate(19).order(ByteOrder.BIG_ENDIAN);
		buffer.put(new byte[0]);
		buffer.flip();
		return buffer.array();
	}
	public byte[] makeLogin(){
		// Seven-byte body: 0x01, the current Unix time in seconds as a four-byte int, the zone
		// offset in whole hours, then 0x02. For UTC+8 the offset is 28,800,000 ms, so
		// 28,800,000/1000/3600 = 8; for UTC+5:30 the division truncates 19,800,000 to 5, and
		// negative zones give negative bytes, such as -5 as 0xFB.
		ByteBuffer buffer=ByteBuffer.allocate(7).order(ByteOrder.BIG_ENDIAN);
		buffer.put((byte)0x01);
		buffer.putInt((int) (System.currentTimeMillis()/1000));
		buffer.put((byte)(TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000/3600));
		buffer.put((byte)0x02);
		buffer.flip();
		byte[] data=Utils.addCRC(buffer.array());
		// The frame is the header 0x80 0x01, the length of the checksummed data, the sequence byte
		// 0x01 and the data; unwritten bytes stay zero.
		ByteBuffer buffer2=ByteBuffer.allocate(20);
		buffer2.put(new byte[]{(byte)0x80,(byte)0x01});
		buffer2.put((byte) data.length);
		buffer2.put((byte)0x01);
		buffer2.put(data);
		buffer2.flip();
		return buffer2.array();
	}
	public byte[] makeReceivingResult(byte[] cmd,byte rcl,boolean isSuccess){
		// The frame is cmd followed by what Utils.addCRC returns for an empty array; together they
		// must fit in 20 bytes, or put throws BufferOverflowException.
		ByteBuffer buffer=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		buffer.put(cmd);
		byte[] data=new byte[]{};
		buffer.put(data);
		buffer.put(Utils.addCRC(data));
		buffer.flip();
		return buffer.array();
	}
	public byte[][] make0x50(byte[] cmd,UserSetting userSetting,DeviceInfo deviceInfo){
		// The body starts with 0x50, the time in seconds and 0xfe, then the weight times 100
		// truncated to an int (65.55 kg gives 6555), the height as a four-byte float, fixed
		// values, and the heart-rate switch and two stop times from deviceInfo. Any of the 28
		// bytes not written stay zero.
		ByteBuffer buffer=ByteBuffer.allocate(28).order(ByteOrder.BIG_ENDIAN);
		buffer.put((byte)0x50);
		buffer.putInt((int)(System.currentTimeMillis()/1000));
		buffer.put((byte)(0xfe));
        buffer.put(Utils.getUnsignedByteArray((int)(userSetting.getWeight()*100)));
		buffer.putFloat(userSetting.getHeight());
		buffer.put((byte)1);
		buffer.put(Utils.intToByteArray(8000));
		buffer.put(Utils.getUnsignedByteArray(0x000000));
		buffer.put((byte)0);

        buffer.put((byte)1);
        buffer.put(deviceInfo.getHeartRateSwitch());
        buffer.put(deviceInfo.getStartHRStopTime());
        buffer.put(deviceInfo.getEndHRStopTime());
		byte[] crc= Utils.addCRC(buffer.array());
		ByteBuffer buffer2=ByteBuffer.allocate(37).order(ByteOrder.BIG_ENDIAN);
		buffer2.put(new byte[]{(byte)0x80,(byte)0x03});
		buffer2.put((byte)(crc.length));
		buffer2.put((byte)0x01);
		// Splits the checksummed body into bytes 0 to 15 and 16 to 31; copyOfRange pads with zeros
		// if the array is shorter than 32.
		byte[] data1= Arrays.copyOfRange(crc,0,16);
		byte[] data2=Arrays.copyOfRange(crc,16,32);
		buffer2.put(data1);
		buffer2.put((byte)0x02);
		buffer2.put(data2);
		buffer2.flip();
		ByteBuffer buffer3=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		// The first returned frame is cmd, the length, 0x01 and the first 16 bytes, so cmd may be
		// at most two bytes long to fit in 20.
		buffer3.put(cmd);
		buffer3.put((byte)(crc.length));
		buffer3.put((byte)0x01);
		buffer3.put(data1);
		ByteBuffer buffer4=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		// The second frame is 0x02 followed by the next 16 bytes, with the rest zero.
		buffer4.put((byte)0x02);
		buffer4.put(data2);
		byte[][] array=new byte[][]{buffer3.array(),buffer4.array()};
		return array;
	}
	public byte[][] make0x68(UserSetting userSetting){
		// Fifteen-byte body: 0x68, the flag, 0xfe, the weight times 100, the height as a float,
		// the target type and the weekly target.
		ByteBuffer buffer=ByteBuffer.allocate(15).order(ByteOrder.BIG_ENDIAN);
		buffer.put((byte)0x68);
		byte hrDataFlag=0;
		buffer.put((byte)hrDataFlag);//hr_data_flag
		buffer.put((byte)(0xfe));
        buffer.put(Utils.getUnsignedByteArray((int)(userSetting.getWeight()*100)));
		buffer.putFloat(userSetting.getHeight());
		buffer.put((byte)userSetting.getTargetType());
		// Target type 1 sends the weekly target as an int, and any other type sends it as a float;
		// both take four bytes, so the layout keeps the same length.
		if(userSetting.getTargetType()==1){
			buffer.putInt((int)userSetting.getWeekTarget());
		}
		else{
			buffer.putFloat((float)userSetting.getWeekTarget());
		}
		byte[] crc=Utils.addCRC(buffer.array());
		// Bytes 0 to 15 of the checksummed body go into the first frame after 0x80 0x00, the
		// length and 0x01, and bytes 16 to 18 go into a second frame after 0x02; copyOfRange pads
		// with zeros past the end.
		byte[] crcOne=Arrays.copyOfRange(crc,0,16);
		byte[] crcTwo=Arrays.copyOfRange(crc,16,19);
		ByteBuffer buffer2=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		buffer2.put(new byte[]{(byte)0x80,(byte)0x00});
		buffer2.put((byte)crc.length);
		buffer2.put((byte)0x01);
		buffer2.put(crcOne);
		ByteBuffer buffer3=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		buffer3.put((byte)0x02);
		buffer3.put(crcTwo);
		return new byte[][]{buffer2.array(),buffer3.array()};

	}
	public byte[][] make0x69(List<AlarmSetting> alarmSettings){
        /**
         * protocol:0x69(alarmCount(1),
         *                  alarmIndex(1),isepnable(1),hour(1),min(1),wday(1),vibrate_type(1),vibrate_freq(1),vibrate_on_duration(1),vibrate_of_of_frame(1)...,
         *          crc(2))
         */
        ByteBuffer buffer2=null;int length=0;
		// Each size is 4 header bytes plus 9 bytes per alarm (1 alarm gives 13, 5 give 49); length
		// is the number of 20-byte frames returned, 2 for up to three alarms and 3 for four or
		// five.
		switch(alarmSettings.size()){
			case 0:break;
			case 1:buffer2=ByteBuffer.allocate(13).order(ByteOrder.BIG_ENDIAN);length=2;break;
			case 2:buffer2=ByteBuffer.allocate(22).order(ByteOrder.BIG_ENDIAN);length=2;break;
			case 3:buffer2=ByteBuffer.allocate(31).order(ByteOrder.BIG_ENDIAN);length=2;break;
			case 4:buffer2=ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);length=3;break;
			case 5:buffer2=ByteBuffer.allocate(49).order(ByteOrder.BIG_ENDIAN);length=3;break;
			default:break;
		}
		buffer2.put((byte)0x69);
		byte alarmReminderId=1;//0-4
		buffer2.put(alarmReminderId);
		buffer2.put((byte) 0x01);
		buffer2.put((byte)alarmSettings.size());
		for(int i=0;i<alarmSettings.size();i++){
			AlarmSetting alarmSetting=alarmSettings.get(i);
			buffer2.put((byte)i);//alarm index 0-4
			buffer2.put((byte)(alarmSetting.getAlarmSwitch() ?1:0));//isepnable0off
			String time=alarmSetting.getTime();
			// The time must be "hour:minute", such as "07:30", which gives 7 and 30; without a
			// colon or with non-numeric parts, parsing throws.
			String[] timeNumber=time.split(":");
			int hor=Integer.parseInt(timeNumber[0]);
			int min=Integer.parseInt(timeNumber[1]);
			buffer2.put((byte)hor);//hour
			buffer2.put((byte)min);//min
			//repeat
			int weekNumber=0;
            // Monday to Sunday set bits 0 to 6, so Monday, Wednesday and Friday give
            // 0x01|0x04|0x10 = 0x15; weekNumber only records whether any day was set.
            byte wday= (byte)0x00;
			if(alarmSetting.getMon()==1){
				weekNumber++;
				wday |=0x01;
			}
			if(alarmSetting.getTues()==1){
				weekNumber++;
				wday |=0x02;
			}
			if(alarmSetting.getWedns()==1){
				weekNumber++;
                wday |=0x04;
			}
			if(alarmSetting.getThurs()==1){
				weekNumber++;
                wday |=0x08;
			}
			if(alarmSetting.getFri()==1){
				weekNumber++;
                wday |=0x10;
			}
			if(alarmSetting.getSatur()==1){
				weekNumber++;
                wday |=0x20;
			}
			if(alarmSetting.getSun()==1){
				weekNumber++;
                wday |=0x40;
			}
			if(weekNumber==0){
				// With no day chosen, only bit 7 is sent, 0x80, which is -128 as a signed byte.
				wday= (byte) (1<<7);
			}
			buffer2.put(wday);//	1 weekdays “周一至周日”，即：1b1111111代表周一至周日
			//vibrate
			buffer2.put((byte)alarmSetting.getVibrationType());//vibrate_type
			buffer2.put((byte) alarmSetting.getVibrationTime());//vibrate_freq
			//vibration type
			if(alarmSetting.getVibrationType()==0||alarmSetting.getVibrationType()==1){
				buffer2.put((byte)alarmSetting.getVibration());
				buffer2.put((byte)alarmSetting.getVibration());
			}
			else{
				buffer2.put((byte)((alarmSetting.getVibration()%2==0)?(alarmSetting.getVibration()/2):(alarmSetting.getVibration()/2+1)));
				buffer2.put((byte)(alarmSetting.getVibration()));
			}
		}
		// Copies the checksummed body byte by byte: the first frame holds 0x80 0x00, the length,
		// 0x01 and bytes 0 to 15; after byte 15 a frame starting 0x02 takes bytes 16 to 34, and
		// after byte 34 one starting 0x03 takes the rest. Each copy takes all 20 bytes, since flip
		// does not shrink the backing array.
		byte[] crc=Utils.addCRC(buffer2.array());
		byte[][] mBytes=new byte[length][20];
		ByteBuffer buffer3=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		buffer3.put(new byte[]{(byte)0x80,(byte)0x00});
		buffer3.put((byte)crc.length);
		buffer3.put((byte)0x01);
		for(int i=0;i<crc.length;i++){
			buffer3.put(crc[i]);
			if(i==15){
				buffer3.flip();
				byte[] result=Arrays.copyOfRange(buffer3.array(),0,20);
				mBytes[0]=result;
				buffer3=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
				byte count=0x02;
				buffer3.put(count);
			}
			else if(i==34){
				buffer3.flip();
				byte[] result=Arrays.copyOfRange(buffer3.array(),0,20);
				mBytes[1]=result;
				buffer3=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
				byte count=0x03;
				buffer3.put(count);
			}
		}
		if(alarmSettings.size()!=3){
			buffer3.flip();
			byte[] result=Arrays.copyOfRange(buffer3.array(),0,20);
			mBytes[length-1]=result;
		}
		return mBytes;
	}
	public byte[][] makeTestPacket(){
		// Each of the two frames holds what Utils.hexStringToBinary gives for its string, padded
		// with zeros to 20 bytes.
		ByteBuffer byteBuffer=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		String firstHex="";
		byteBuffer.put(Utils.hexStringToBinary(firstHex));
		ByteBuffer byteBuffer2=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		String secondHex="";
		byteBuffer2.put(Utils.hexStringToBinary(secondHex));
		byte[][] array=new byte[][]{byteBuffer.array(),byteBuffer2.array()};
		return array;
	}
	public byte[][] callReminderTest(String phoneNo,boolean isEnable){
		byte[][] mBytes=new byte[1][20];
		// One frame whose first four bytes are 0x01, 8, 0x01 and then 0x00 when enabled or 2 when
		// disabled; the rest stay zero.
		ByteBuffer buffer3=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		int length=phoneNo.length();
		byte cmdType=0x01;
		buffer3.put(cmdType);
		byte cmdIndex=8;
		buffer3.put(cmdIndex);
		buffer3.put((byte)0x01);
		buffer3.put((byte)(isEnable?0x00:2));
		buffer3.put(new byte[0]);
		mBytes[0]=buffer3.array();
		return mBytes;
	}
	public byte[][] callReminder(String phoneNo,boolean isEnable){
		byte[][] allBytes=new byte[1][20];
		byte[] phoneNumberBytes=new byte[1];
		String phoneUTF8=phoneNo;
		try {
			// The number is encoded as UTF-8 and cut by substr, which counts each non-ASCII
			// character as three bytes, then encoded again.
			phoneNumberBytes=phoneNo.getBytes("utf-8");
			phoneUTF8=new String(phoneNumberBytes,"utf8");
			phoneUTF8=PacketMaker.substr(phoneUTF8,0,14,3);
			phoneNumberBytes=phoneUTF8.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A hard cap of 14 bytes; copyOfRange can cut inside a multi-byte character.
		if(phoneNumberBytes.length>14){
			phoneNumberBytes=Arrays.copyOfRange(phoneNumberBytes,0,14);
		}
		if((phoneNumberBytes.length+2)<=16){
			ByteBuffer buffer3=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
			int length=phoneNumberBytes.length;
			// The frame is 0x01, the number's byte count plus 4, the index 1, the enable flag and
			// the number bytes, followed by the checksum.
			int cmdLength=length+4;
			byte cmdType=0x01;
			buffer3.put(cmdType);
			buffer3.put((byte)cmdLength);
			byte cmdIndex=1;
			buffer3.put(cmdIndex);
			buffer3.put((byte)(isEnable?0x00:2));
			buffer3.put(phoneNumberBytes);
			// The checksum sums, as unsigned values, the index, the flag and the number bytes into
			// a short, which wraps past 32767. For "10086" the digits sum to 49+48+48+56+54 = 255,
			// plus 1 and 0, giving 256, which is written big-endian as 0x01 0x00 right after the
			// number.
			byte[] returnData=Arrays.copyOfRange(buffer3.array(),2,4+phoneUTF8.getBytes().length);
            short crc=0;
            for(byte b:returnData){
                crc +=b & 0x00FF;
            }
            buffer3.putShort(crc);
            allBytes[0]=buffer3.array();
		}
		else{
			int packetSize=(phoneUTF8.length()+2-17)/19+2;
			byte[][] mBytes=new byte[packetSize][20];
			ByteBuffer buffer3=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
			int length=phoneUTF8.length();
			int cmdLength=length+4;
			byte cmdType=0x01;
			buffer3.put(cmdType);
			buffer3.put((byte)cmdLength);
			byte cmdIndex=1;
			buffer3.put(cmdIndex);
			buffer3.put((byte)(isEnable?0x00:2));
            buffer3.put(Arrays.copyOfRange(phoneNumberBytes,0,16));
			mBytes[0]=buffer3.array();
			ByteBuffer buffer4=ByteBuffer.allocate(2+phoneNumberBytes.length).order(ByteOrder.BIG_ENDIAN);
			byte cmdType2=0x01;
			buffer4.put(cmdType2);
			buffer4.put((byte)(isEnable?0x00:2));
			buffer4.put(phoneNumberBytes);
			byte[] crcData=buffer4.array();
			short crc=0;
			for(byte b:crcData){
				crc +=b & 0x00FF;
			}
			ByteBuffer buffer5=ByteBuffer.allocate(2+phoneNumberBytes.length).order(ByteOrder.BIG_ENDIAN);
			buffer5.put(phoneNumberBytes);
			buffer5.putShort(crc);
			byte[] bytes=buffer5.array();
			int phoneNumberLength=bytes.length;
			int index=1;
			int start=16;
			mBytes=new byte[packetSize][20];
			for(int i=16;i<phoneNumberLength+19;i +=19){
				int end=start+19;
				if(i==16){
					i=35;
				}
				if(i>phoneNumberLength){
					ByteBuffer buffer6=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
					buffer6.put((byte)(index+1));
					buffer6.put(Arrays.copyOfRange(bytes,start,phoneNumberLength));
					mBytes[index]=buffer6.array();
				}
				else{
					ByteBuffer buffer6=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
					buffer6.put((byte)(index+1));
					buffer6.put(Arrays.copyOfRange(bytes,start,end));
					mBytes[index]=buffer6.array();
					start=end;
				}
				index +=1;
			}
            return mBytes;
		}
		return allBytes;
	}
    public static String substr(String str, int start, int mLen,int mChn){
        // A null string gives "".
        if(str==null){
            return "";
        }
        // Strings whose default-charset byte count is at most mLen-1 come back unchanged.
        // Otherwise the loop adds 1 per character and mChn for each character above 127 until the
        // count reaches mLen-1. With mLen 14 and mChn 3 a 20-digit string keeps 12 characters
        // (count runs 1 to 12), and a 13-digit one comes back whole.
        if(str.getBytes().length>mLen-1){
            int count = 0;
            int end = 0;
            // characters above 0x7f are counted as mChn bytes
            while(++count<mLen-1){
                char c = str.charAt(end);
                end++;
                if(c > 127){
                    count += (mChn-1);
                }
            }
            // end is counted from index 0, so start must not exceed it; callReminder passes 0.
            str = str.substring(start,end);
        }
        return str;
    }
    public static String lengthLimit(String str,int len,String s){
        if(str==null){
            return "";
        }
        // A null string gives "", a len of zero or less returns str as it is, and so does a string
        // whose default-charset bytes fit in len.
        if(len<=0){
            return str;
        }
        byte[] strByte=str.getBytes();
        if(strByte.length<=len){
            return str;
        }
        char[] chars=str.toCharArray();
        int index=len;
        // Counts len down by 1 for each character below 256 and by 2 for any other. For "abcdef"
        // with len 4, index reaches 0 and 4 bytes are kept, "abcd". For "ab中" with len 3 it goes
        // 3, 2, 1, -1, so len+index = 2 bytes are kept, "ab", and the wide character is not split.
        for(int i=0;i<chars.length;i++){
            if(chars[i]<256){
                index--;
            }
            else{
                index=index-2;
            }
            if(index<=0){
                break;
            }
        }
        byte[] bs=new byte[len+index];
        int j=0;
        while(j<bs.length){
            bs[j]=strByte[j];
            j += 1;
        }
        // The suffix s is appended only when it is not null.
        if(s==null){
            return new String(bs);
        }
        return new String(bs)+s;
    }
	public byte[][] callReminderFcc(String phoneNo,boolean isEnable){
		// 17 bytes hold a number of up to 11 digits; a longer one gets a longer packet.
		ByteBuffer buffer=ByteBuffer.allocate(Math.max(17,phoneNo.length()+6)).order(ByteOrder.BIG_ENDIAN);
		// The frame is 0x01, the length plus 4, the index 0x01, the flag (0x00 enabled, 2
		// disabled), the number in the default charset, then the checksum; for 11 digits this
		// fills the 17 bytes exactly: 4+11+2.
		buffer.put((byte)0x01);
		buffer.put((byte)(phoneNo.length()+4));
		buffer.put((byte)0x01);
		buffer.put((byte)(isEnable?0x00:2));
		byte[] phoneNumberBytes=phoneNo.getBytes();
		buffer.put(phoneNumberBytes);
		// Sums the index, the flag and the number as signed bytes, so ASCII digits add as usual
		// but bytes above 0x7F would subtract.
		byte[] returnData=Arrays.copyOfRange(buffer.array(),2,phoneNo.length()+4);
		short crc=0;
		for(byte b:returnData){
			crc +=b;
		}
		buffer.putShort(crc);
		return new byte[][]{buffer.array()};
	}
	public byte[][] smsReminderFcc(String phoneNo,short  smsReminderTimeOut,int phoneNumberInt){
		Logger.test("SMS","smsReminderFcc");
		byte[][] allBytes=new byte[1][20];
		byte[] phoneNumberBytes=new byte[1];
		try {
			phoneNumberBytes=phoneNo.getBytes("utf-8");
			new String(phoneNumberBytes,"utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A number of up to 5 UTF-8 bytes fits in one frame: 13 bytes before the number, then the
		// number and a two-byte checksum, so 13+5+2 = 20.
		if((phoneNumberBytes.length+2)<=7){
			ByteBuffer buffer3 = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
			byte cmdType = 0x01;
			buffer3.put(cmdType);//type
			int cmdLength =phoneNumberBytes.length+2+11;
			buffer3.put((byte) cmdLength); //length
			buffer3.put((byte) 0x04);//cmdIndex
			buffer3.put((byte) 0x00);//cmdIndex

			buffer3.putShort(smsReminderTimeOut);//timeout
			buffer3.put((byte) 0x01);//type sms
			buffer3.putInt(phoneNumberInt);//phonei;
			buffer3.putShort((short)phoneNo.length());//codeLength
			buffer3.put(phoneNumberBytes);//phoneCode
			// The checksum covers bytes 2 up to the end of the number, so everything after the
			// type and length bytes; with 3 number bytes it covers indexes 2 to 15 and is written
			// at 16 and 17.
			byte[] returnData = Arrays.copyOfRange(buffer3.array(), 2, phoneNumberBytes.length + 13);
			short crc=0;
			for (byte b:returnData){
				crc +=b & 0x00FF;
			}
			buffer3.putShort(crc);
			allBytes[0] = buffer3.array();
		}
		else{
			ByteBuffer buffer3=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
			byte cmdType = 0x01;
			buffer3.put(cmdType);//type
			int cmdLength =phoneNumberBytes.length+2+11;
			buffer3.put((byte) cmdLength); //length
			buffer3.put((byte) 0x04);//cmdIndex
			buffer3.put((byte) 0x00);//cmdIndex

			buffer3.putShort(smsReminderTimeOut);//timeout
			buffer3.put((byte) 0x01);//type sms
			buffer3.putInt(phoneNumberInt);//phonei;
			buffer3.putShort((short)phoneNumberBytes.length);//codeLength
			// The first frame is full once the 13 leading bytes and the first 7 number bytes are
			// in.
			buffer3.put(Arrays.copyOfRange(phoneNumberBytes,0,7));//phoneCon

			allBytes[0]=buffer3.array();
			// the checksum covers the same bytes as in a single packet, from cmdIndex on
			ByteBuffer buffer4=ByteBuffer.allocate(11+phoneNumberBytes.length).order(ByteOrder.BIG_ENDIAN);
			buffer4.put((byte)0x04);//cmdIndex
			buffer4.put((byte)0x00);//cmdIndex
			buffer4.putShort(smsReminderTimeOut);//timeout
			buffer4.put((byte) 0x01);//type sms
			buffer4.putInt(phoneNumberInt);//phonei;
			buffer4.putShort((short)phoneNumberBytes.length);//codeLength
			buffer4.put(phoneNumberBytes);//phoneCon
			byte[] crcData=buffer4.array();
			short crc=0;
			for(byte b:crcData){
				crc +=b & 0x00FF;
			}
			// bytes holds the number followed by the checksum, and phoneNumberLength is its size.
			ByteBuffer buffer5=ByteBuffer.allocate(2+phoneNumberBytes.length).order(ByteOrder.BIG_ENDIAN);
			buffer5.put(phoneNumberBytes);
			buffer5.putShort(crc);
			byte[] bytes=buffer5.array();
			int phoneNumberLength=phoneNumberBytes.length+2;
			int index=1;
			// Frame count is the whole message, number plus 2 checksum bytes, 11 fixed bytes and 3
			// more, divided by 19 and rounded up; a 12-byte number gives ceil(28/19) = 2.
			allBytes=new byte[(int)Math.ceil((double)(phoneNumberBytes.length+2+11+3)/19.0)][20];
			allBytes[0]=buffer3.array();
			// the first 7 bytes of the number went into the first packet
			int start=7;
			// The first pass moves i to 26, and each pass writes a frame starting with its
			// sequence number 2, 3 and so on. For a 30-byte number (32 with checksum), the first
			// pass sends bytes 7 to 25, and since 45 > 32 the next sends 26 to 31, then the loop
			// stops.
			for(int i=7;i<phoneNumberLength+19;i +=19){
				int end=start+19;
				if(i==7){
					i=26;
				}
				if(i>phoneNumberLength){
					ByteBuffer buffer6=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
					buffer6.put( (byte) (index+1));
					buffer6.put(Arrays.copyOfRange(bytes,start,phoneNumberLength));
					allBytes[index]=buffer6.array();
				}
				else{
					ByteBuffer buffer6=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
					buffer6.put((byte) (index+1));
					buffer6.put(Arrays.copyOfRange(bytes,start,end));
					allBytes[index]=buffer6.array();
					start=end;
				}
				index++;
			}
		}
		// Logs every frame as hex at error level.
		for(byte[] bs:allBytes){
			Log.e("PacketMaker","make returnbytes = "+Utils.byteArrayToHex(bs));
		}
		return allBytes;
	}
	public byte[][] rightResponseFcc(){
		// Returns the same fixed five-byte frame on every call, taking no input.
		ByteBuffer buffer=ByteBuffer.allocate(5).order(ByteOrder.BIG_ENDIAN);
		byte d0=0x05;
		buffer.put(d0);
		byte d1=0x01;
		buffer.put(d1);
		byte d2=0x02;
		buffer.put(d2);
		byte d3=0x01;
		buffer.put(d3);
		byte d4=0x04;
		buffer.put(d4);
		buffer.flip();
		return new byte[][]{buffer.array()};
	}
	public byte[][] make0x6A(CallReminderSetting callReminderSetting){
		// Eight-byte body: 0x6a, 0x01, the switch, the delay, the vibration type and count, then
		// two vibration bytes by the same halving rule as the alarms.
		ByteBuffer buffer=ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
		byte cmd=0x6a;
		buffer.put(cmd);
		byte alarmIndex=0x01;
		buffer.put(alarmIndex);
		//alarm Switch
		byte alarmState=callReminderSetting.isReminderSwitch()?(byte)(1):(byte)0;
		buffer.put(alarmState);
		//delay
		buffer.put((byte) callReminderSetting.getVibrationDelay());
		//vibrate
		buffer.put((byte)callReminderSetting.getVibrationType());
		//vibrate Times
		buffer.put((byte)callReminderSetting.getVibrationTime());
		if(callReminderSetting.getVibrationType()==0||callReminderSetting.getVibrationType()==1){
			buffer.put((byte)callReminderSetting.getVibration());
			buffer.put((byte)callReminderSetting.getVibration());
		}
		else{
			buffer.put((byte)((callReminderSetting.getVibration()%2==0)?(callReminderSetting.getVibration()/2):(callReminderSetting.getVibration()/2+1)));
			buffer.put((byte)(callReminderSetting.getVibration()));
		}
		buffer.flip();
		byte[] crcData= Utils.addCRC(buffer.array());
		// The frame is 0x80 0x00, the checksummed length, 0x01 and the data, which must fit in the
		// remaining 16 bytes.
		ByteBuffer buffer2=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
		buffer2.put(new byte[]{(byte)0x80,(byte)0x00});
		buffer2.put((byte)crcData.length);
		buffer2.put((byte)0x01);
		buffer2.put(crcData);
		buffer2.flip();
		return new byte[][]{buffer2.array()};
	}
    public byte[][] make0x6D(HeartRateSetting heartRateSetting){
        ByteBuffer buffer=ByteBuffer.allocate(6).order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte)0x6d);
        buffer.put(heartRateSetting.getHeartRateSwitch()?(byte)0x01:(byte)0x00);
        String heartRate=heartRateSetting.getStartHRStopTime();
        // Both times must be "hour:minute" whose parts Byte.parseByte accepts, numbers from -128
        // to 127 such as "08", which gives 8; anything else throws.
        String[] heartRates=heartRate.split(":");
        buffer.put(Byte.parseByte(heartRates[0]));
        buffer.put(Byte.parseByte(heartRates[1]));
        heartRate=heartRateSetting.getEndHRStopTime();
        heartRates=heartRate.split(":");
        buffer.put(Byte.parseByte(heartRates[0]));
        buffer.put(Byte.parseByte(heartRates[1]));
        byte[] crcData= Utils.addCRC(buffer.array());
        ByteBuffer buffer2=ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
        buffer2.put(new byte[]{(byte)0x80,(byte)0x00});
        buffer2.put((byte)crcData.length);
        buffer2.put((byte)0x01);
        buffer2.put(crcData);
        return new byte[][]{buffer2.array()};
    }
}
