/*
 * Wraps fastjson to read a JSON object or array into raw HashMaps. Failures are swallowed, so
 * callers get "" or null instead of an exception. The ByKey methods first pull one key's value as
 * text through getJsonValue and then parse that text again.
 */
package com.galmedex.child.childvoice.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

/**
* @ClassName: JsonUtil
* @Description: Json 解析
*/
public class JsonUtil {
    public static String getJsonValue(String result,String key){
        // Stays "" when parsing fails or the key is absent.
        String value="";
        try {
            HashMap rsmap = JSON.parseObject(result, HashMap.class);
            // WebTools.show turns null or the text "null" into "", so a missing key and a JSON
            // null both give "".
            value=WebTools.show(rsmap.get(key));
        } catch (Exception e) {
        }
        return value;
    }
    public static List<HashMap>  getJsonList(String result){
        // Stays null if the text is not a JSON array.
        List<HashMap> rslist =null;
        try {
            rslist = JSON.parseArray(result, HashMap.class);
             //得到数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rslist;
    }
    public static HashMap getJsonMapByKey(String result,String key){
        HashMap rsmap=null;
        try {
            // The value under the key arrives as a string, and that string is parsed again as an
            // object.
            String mapjson=getJsonValue(result, key);
            rsmap = JSON.parseObject(mapjson, HashMap.class);             //得到数据
         } catch (Exception e) {
             e.printStackTrace();
         }
         return rsmap;
    }
    public static List<HashMap>  getJsonListByKey(String result,String key){
        List<HashMap> rslist =null;
        try {
            String listjson=getJsonValue(result, key);
            // Same two-step read as getJsonMapByKey, except the value is parsed as an array;
            // failures leave null and print nothing.
            rslist = JSON.parseArray(listjson, HashMap.class);
             //得到数据
        } catch (Exception e) {
        }
        return rslist;
    }
   
    
}
