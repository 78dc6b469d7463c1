/*
 * Base web addresses; ZtGridAdapter puts baseurlpic in front of each picture path.
 */
package com.galmedex.child.childvoice.base;

/**  
 * 常量设置
 */

public class Constants {
	//基本路径
	public static final String baseurl="http://voiceapp.example/newchild/";
	public static final String baseurlpic="http://voiceapp.example";
}
