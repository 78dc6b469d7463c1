package com.galmedex.child.childvoice.util;

/**
 * @ClassName: WebTools
 * @Description: 网络工具
 */
public class WebTools {
	/**
	 * Treats null and the literal string "null" as empty.
	 */
	public static String show(Object data){
		return data!=null && !data.equals("null") ? data.toString() : "";
	}
	/**
	* 方法 (描述)超出长度时截断并加"..."
	* @param data
	* @param length 最大长度
	* @return String
	*/
	public static String show(Object data, int length){
		// When text is longer than length characters, it is cut to length and "..." is added.
		// For example, "abcdef" with length 3 gives "abc..."; text of exactly length characters
		// stays whole.
		return data!=null && !data.equals("null")
				? ( data.toString().length()<=length 
				        ? data.toString() 
				        : data.toString().substring(0, length) + "...")
				: "";
	}
	/**
	 * This behaves the same as show(Object).
	 */
	public static String showEx(Object data){
		return data!=null && !data.equals("null")
				? data.toString() : "";
	}
	/**
	* 方法 (描述)将字符串转换成int
	* @param data
	* @return int 出错返回0
	*/
	public static int paserInt(String data){
		// Null, blank, non-numeric, or out-of-int-range input all yield 0, so 0 cannot be told
		// apart from a failure.
		int rsint=0;
		try {
			rsint=Integer.parseInt(data);
		} catch (Exception e) {
		}
		return rsint;
	}
	public static Integer paserInteger(String data){
		Integer rsint=new Integer(paserInt(data));
		return rsint;
	}
	
	public static double paserdouble(String data){
		// Bad input gives 0.0 instead of an exception.
		double result=0.0;
		try {
			result=Double.parseDouble(data);
		} catch (Exception e) {
		}
		return result;
	}
	public static float paserfloat(String data){
		float result=0.0f;
		try {
			result=Float.parseFloat(data);
		} catch (Exception e) {
		}
		return result;
	}
	public static Double paserDouble(String data){
		Double result=new Double(paserdouble(data));
		return result;
	}
	
	
}
