/*
 * Computes a reflected, bit-by-bit CRC-32 over the values produced from a string, with the
 * polynomial passed as hex text, and offers a helper that folds full-width characters to their
 * ASCII forms first.
 */
package com.calrovia.ble.weight.protocol.a4.buffer;

public class CRC32 {

    /**
     * crc32 校验
     * @param hexBinString
     * @param index 多项式(十六进制)
     * @return
     */
    public static long CRC32(String hexBinString,String index) {
        long poly1 = Long.parseLong(index, 16);
        int[] m = DataTools.readData2(hexBinString);
        // Register starts at all ones and is inverted again at the end; only the low byte of each
        // input value is mixed in, since the xor is masked with 0xFF.
        long crc = 0xFFFFFFFFL;
        for (int reg : m) {
            long temp = (crc ^ reg) & 0xFF;
            for (int i = 0; i < 8; i++) {
                if ((temp & 1) == 1) {
                    // Shifting right and xoring the polynomial on a set low bit is the reflected
                    // form, which is why the polynomial is given bit-reversed, as in edb88320.
                    temp = (temp >> 1) ^ poly1;
                } else {
                    temp >>= 1;
                }
            }
            crc = (crc >> 8) ^ temp;
        }
        return crc ^ 0xFFFFFFFFL;
    }

    public static void main(String args[]) {
    	String str2="test_device_ios";
    	
    	String readString = toDBC(str2);
    	
		System.out.println(Long.toHexString(CRC32(readString, "edb88320")));
		
    }

/**
* 全角字符转半角
* @param input
* @return  兼容处理
*/
    public static String toDBC(String input) {
    	if(input != null){
    		char[] c = input.toCharArray();
            for (int i = 0; i < c.length; i++) {
                // 12288 is the ideographic space U+3000, mapped to an ASCII space; 65281..65374
                // are the full-width forms, and subtracting 65248 moves them onto ASCII 33..126.
                if (c[i] == 12288) {
                    c[i] = (char) 32;
                    continue;
                }
                if (c[i] > 65280 && c[i] < 65375)
       				c[i] = (char) (c[i] - 65248);
            }
            return new String(c);
    	}else{
    		return null;
    	}
    }

}
