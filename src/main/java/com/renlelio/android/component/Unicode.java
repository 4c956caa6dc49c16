package com.renlelio.android.component;

public class Unicode {
	public static String encode(String str) throws Exception{
		StringBuffer result = new StringBuffer();
		for(int i=0; i<str.length(); i++){
			if(str.charAt(i) == ' ') result.append(" ");
			else 
			{
				result.append("\\u");
				result.append(Integer.toHexString(((int)str.charAt(i))));
			}
		}
		return result.toString();
	}
	public static String decode(String str) throws Exception{
		StringBuffer sb = new StringBuffer();
		int index = str.indexOf("\\u");
		while (index > -1) {
			char u = (char)Integer.parseInt(str.substring(index+2,index+6),16);
            sb.append(str.substring(0, index));
            sb.append(String.valueOf(u));
			str = str.substring(index+6);
			index = str.indexOf("\\u");
		}
		sb.append(str);
		return sb.toString();
	}
	
	public static void main(String[] args) throws Exception {
		String org = "한 글";
        String str = encode(org);
        System.out.println(str);
		String converted = decode(str);
		System.out.println(converted);
	}
}
