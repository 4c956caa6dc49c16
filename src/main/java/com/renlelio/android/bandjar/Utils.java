/*
 * Collects helpers used around the band protocol: a table-driven CRC appended to outgoing byte
 * arrays, conversions between hex strings, bytes, shorts, ints and floats, formatting of second
 * timestamps, a text cutter that strips markup and clips by display width, and checks of GATT
 * characteristic property bits. Most helpers are static; floatToByteArray and the characteristic
 * checks are instance methods and need a Utils object.
 */
package com.renlelio.android.bandjar;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Returns a new array of target.length + 4 bytes: the input followed by its 4-byte CRC, most
	 * significant byte first.
	 */
	public static byte[] addCRC(byte[] target) {
		BleLogger.d("addCRC", "Target: " + Utils.byteArrayToHex(target));
        ByteBuffer buffer = ByteBuffer.allocate(target.length + 4);
        byte[] crc = Utils.getCRC(target);
        buffer.put(target);
        buffer.put(crc);
        buffer.flip();
        BleLogger.d("addCRC", "Result : " + Utils.byteArrayToHex(buffer.array()));
        return buffer.array();
	}

	public static byte[] getCRC(byte[] bytes) {
		// The CRC passes through hex text padded to 8 digits, so the result is always 4 bytes:
		// 0x1a2b becomes "00001a2b", then {0x00, 0x00, 0x1a, 0x2b}.
		String crc = formatWithZero(Long.toHexString(crc32(bytes)), 8);
		return hexStringToBinary(crc);
    }

    public static String getCRCResult(String text) {
        // Spaces are removed and letters upper-cased first, so "0a 1b" and "0A1B" give the same
        // 8-digit lowercase result.
        byte[] binary = hexStringToBinary(text.replace(" ", "").toUpperCase());
        return formatWithZero(Long.toHexString(crc32(binary)), 8);
    }

    private static long crc32(byte[] byteData) {
        long CRCTable[] = new long[256];
        initCRCTable(CRCTable);
        // Starts from 0 and applies no final inversion; masking with 0xff keeps a sign-extended
        // negative byte inside the table range.
        long crc = 0;
        for (byte element : byteData) {
            crc = CRCTable[(int) ((crc ^ element) & 0xff)] ^ (crc >> 8);
        }
        return crc;
    }

    private static void initCRCTable(long[] CRCTable) {
        long c;
        for (int i = 0; i < 256; i++) {
            c = i;
            for (int k = 0; k < 8; k++) {
                // Each entry is i shifted right eight times, XOR-ing in 0xEDB88320 whenever the
                // bit shifted out is 1; entry 0 stays 0.
                c = ((c & 1) == 1) ? (0xEDB88320L ^ (c >> 1)) : (c >> 1);
            }
            CRCTable[i] = c;
        }
    }
    
    public static byte[] hexStringToBinary(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
        }
        hexString = hexString.replaceAll(" ", "");
        hexString = hexString.toUpperCase();
        // Characters are taken in pairs; with an odd count the last is ignored, so "ABC" yields
        // the single byte 0xAB.
        int len = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public static String formatWithZero(String text, int len) {
		String temp = "";
		// Pads on the left up to len characters; text already that long comes back unchanged, e.g.
		// ("7", 3) gives "007".
		for (int i = 0; i < len - text.length(); i++) {
			temp += "0";
		}
		return temp + text;
	}

	public static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	
	public static short bytesToShort(byte[] bytes) {
		short a = (short) (0 << 8);
		// Reads the first two bytes big-endian, masking each so a negative byte does not spread
		// sign bits: {0x12, 0x34} gives 0x1234.
		a |= ((short) bytes[0] << 8) & 0xFF00;
		a |= ((short) bytes[1]) & 0x00FF;
		return a;
	}
	
	public static String byteArrayToHex(byte[] ba) {
	    StringBuilder sb = new StringBuilder();
	    for (byte b : ba) {
	        // Each byte becomes two lowercase digits plus a space, trailing space included: {0x0A,
	        // 0xFF} gives "0a ff ".
	        sb.append(String.format("%02x ", b&0xff));
	    }
	    return sb.toString();
	}
	
	public static String insertSpace(final String src){
		char[] chars = src.toCharArray();
		String temp = "";
		for(int i=0; i<chars.length; i++){
			temp += chars[i];
			// A space follows every second character except the last, so "a1b2c3" becomes "a1 b2
			// c3".
			if((i%2!=0) && i< (chars.length-1)){
				temp += " ";
			}
		}
		return temp;
	}
	
	
		/**
		 * Cleans the text, then clips it by display width, counting an ASCII byte as 1 and a
		 * non-ASCII character as 2; vKeyword and vAddLength choose where the cut starts, nLength
		 * caps the width kept, and bDot may append "...".
		 */
		public static String strCut(String szText, String vKeyword, int nLength, int vAddLength, boolean vTailType, boolean bDot){
			String rtnVal = "";
			
			Pattern p=Pattern.compile("<(/?)([^<>]*)?>", Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(szText);
			if(vTailType) szText = matcher.replaceAll("");
			
			szText = szText.replaceAll("&amp;", "&");
			// Removes "!/", CR, LF and "&nbsp;" entirely.
			szText = szText.replaceAll("(!/|\r|\n|&nbsp;)", "");
			
			try {
				byte[] bytes = szText.getBytes("UTF-8");
				int len = 0;
				int sLength;
				int sPoint = 0;
				int bPoint = 0;
				
				if(vKeyword == null || vKeyword.equals("")){
					sPoint = 0;
				}else{ //검색어가 포함된 문구중에서 버퍼에 담기
					int spoint = 0;
					
					if(szText.indexOf(vKeyword) == -1){
						spoint = 0;
					}else{
						spoint = szText.indexOf(vKeyword);
					}
					
					// The start is measured in MS949 bytes of the text before the keyword, minus
					// vAddLength, then clamped at 0; an absent keyword counts as position 0.
					int charSize = szText.substring(0, spoint).getBytes( "MS949" ).length;
					sPoint = charSize - vAddLength;
				}
				
				if(sPoint<0) sPoint = 0;
				
				if(sPoint > 0){
					for( int j = 0; j < bytes.length; j++ ){
						// UTF-8에서, ASCII 문자일 경우는 0으로 시작 ( 0x80 => 1000:0000 )
				         if( ( bytes[j] & 0x80 ) != 0 ){
				        	 len += 2;
				        	 bPoint+=3;
				        	 if( len+2 > sPoint) break;
				        	 j += 2;
				         }else{
				        	 len += 1;
				        	 if( len > sPoint) break;
				        	 bPoint += 1;
				         }
					}
				}
				
				//나머지 부분 담기
				int xlen = 0;
				byte[] retbuffer;
				
				//잘려진 문구를 포함하여 String 반환
				sLength = 0;
				// Keeps whole characters from bPoint until the next would exceed nLength. Example:
				// "abcdef", no keyword, nLength 3, bDot true keeps "abc", and since 0+3+3 <= 6
				// returns "abc...".
				for( int j = bPoint; j < bytes.length; j++ ){
					// UTF-8에서, ASCII 문자일 경우는 0으로 시작 ( 0x80 => 1000:0000 )
			         if( ( bytes[j] & 0x80 ) != 0 ){
			        	 xlen += 2;
			        	 if( xlen > nLength ) break;        	 
			        	 sLength+=3;
			        	 j += 2;
			         }else{
			        	 xlen += 1;
			        	 if( xlen > nLength)	 break;        	 
			        	 sLength+= 1;
			         }
				}		
				retbuffer = new byte[sLength];
				for(int k=0;k<sLength;k++){
					retbuffer[k]=bytes[k+bPoint];
				}
				
				rtnVal = new String( retbuffer, "UTF-8" );
				
				if(bDot){
					if((bPoint+sLength+3) <= bytes.length){
						rtnVal+= "...";
					}
				}
			} catch (Exception e) {
				// Any exception, such as an unknown encoding name, returns the cleaned text
				// unclipped.
				e.printStackTrace();
				rtnVal = szText;
			}
			
			return rtnVal;
		}
		
		
	
	  public static byte[] intToByteArray(int value) {
	        return new byte[] {
	                (byte)(value >> 24),
	                (byte)(value >> 16),
	                (byte)(value >> 8),
	                (byte)value};
	    }

	  public static byte[] getUnsignedByteArray(int a){
	       // Keeps only the low three bytes, most significant first, so 0x7F012345 and 0x012345
	       // both give {0x01, 0x23, 0x45}.
	       return new byte[] {
	                (byte)(a >> 16),
	                (byte)(a >> 8),
	                (byte)(a)};
	  }

	public static float bytesToFloat(byte[] bytes, int endian){
		
		// Bytes are assembled least significant first, so endian 1 reads the input as
		// little-endian and endian 2, which reverses it, as big-endian; only the first 4 bytes
		// after reordering are used, and at least 4 are needed.
		byte[] order = changeByteOrder(bytes, endian);
		
		int bits = 0;
		int index = 0;
		for (int shift = 0; shift < 32; shift += 8) {
	        bits |= (order[index] & 0xFF) << shift;
	        index++;
	    }
		return Float.intBitsToFloat(bits);
	}
	
	public byte[] floatToByteArray(float value) { 
	    // Produces the IEEE 754 bits big-endian: 1.0f gives {0x3F, 0x80, 0x00, 0x00}.
	    int intBits =  Float.floatToIntBits(value); 
	    return intToByteArray(intBits); 
	}
	
	
	/*
	 * 인디언 변환
	 * */
	public static byte[] changeByteOrder(byte[] target, int endian){
		
		int iTotSize = target.length;
		byte buf[] = new byte[iTotSize];
		byte result[] = target;
		// Endian 1 returns target itself, not a copy; 2 returns a reversed copy; any other value
		// returns a zero-filled array of the same length.
		if(endian != 1){
			if(endian == 2){
				for(int index = 0; index < iTotSize ; index++){
					buf[index] = target[iTotSize-index-1];
				}
			}
			result = buf;
		}
		return result;
	}
	
	public static int bytesToInt(byte[] b) {
		//big-endian
		ByteBuffer mByte = ByteBuffer.allocate(4);
		ByteBuffer mShort = ByteBuffer.wrap(b);
		mShort.order(ByteOrder.BIG_ENDIAN);
		// Reads the first four bytes big-endian; an array shorter than 4 bytes throws
		// BufferUnderflowException.
		return mShort.getInt();
	}

	// convert timestamp to string
	public static String getDateStr(int timestamp) {
		return getDateStr(timestamp, null);
	}

	public static String getDateStr(int timestamp, String format) {
		if(format == null) format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sf = new SimpleDateFormat(format);
		// The long literal makes the multiply happen in long, so timestamps past about 24 days do
		// not overflow int milliseconds; output uses the default time zone.
		return sf.format( new Date(timestamp * 1000l));
	}

	public static String byteToHex(byte b) {
	    return String.format("%02x ", b&0xff);
	}
	
	/**
	 * Check that the characteristic is a writable characteristic
	 * 
	 * @param characteristic
	 * @return < The characteristic is writable: true, Do not write: false >
	 */
	public boolean isWritableCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			return false;
		}

		int charaProp = characteristic.getProperties();
		// True when either write property bit is set, with or without response.
		if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 | (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
			BleLogger.d(this, "# Found writable characteristic " + characteristic.getUuid().toString());
			return true;
		}
		BleLogger.d(this, "# Not writable characteristic");
		return false;
	}

	/**
	 * Check that the characteristic is a readable characteristic
	 * 
	 * @param characteristic
	 * @return < It is read from characteristic: true, Do not read : false >
	 */
	public boolean isReadableCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			return false;
		}

		int charaProp = characteristic.getProperties();
		if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
			BleLogger.d(this, "# Found readable characteristic");
			return true;
		}
		BleLogger.d(this, "# Not readable characteristic");
		return false;
	}

	/**
	 * Check that the characteristic is a notification characteristic
	 * 
	 * @param characteristic
	 * @return True: Register notification of characteristic, Otherwise: False
	 */
	public boolean isNotificationCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			return false;
		}

		int charaProp = characteristic.getProperties();
		if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			BleLogger.d(this, "# Found notification characteristic");
			return true;
		}
		BleLogger.d(this, "# Not notification characteristic");
		return false;
	}

	/**
	 * Check that the characteristic is a indications characteristic
	 *
	 * @param characteristic
	 * @return True: Register notification of characteristic, Otherwise: False
	 */
	public boolean isIndicationCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			return false;
		}

		int charaProp = characteristic.getProperties();
		if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
			BleLogger.d(this, "# Found notification characteristic");
			return true;
		}
		BleLogger.d(this, "# Not notification characteristic");
		return false;
	}


}
