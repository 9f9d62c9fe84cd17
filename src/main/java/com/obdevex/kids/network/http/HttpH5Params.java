/*
 * Appends the userid and userkey from AppDefault, plus fixed systype, apptype and sysver values,
 * to an H5 page URL. When the URL already has a query, URLRequest parses it into a map with
 * lowercased keys, and only the parameters not yet present are added. Otherwise a whole new query
 * is attached. Empty or null input, and any exception, give back the URL unchanged.
 */
package com.obdevex.kids.network.http;

import android.text.TextUtils;

import com.obdevex.kids.utils.AppDefault;

import java.util.HashMap;
import java.util.Map;

public class HttpH5Params {

    public static final String SYS_TYPE = "android";

    public static String getH5SuffixUrl(String url){
        if (TextUtils.isEmpty(url)){
            return url;
        }

        AppDefault appDefault = new AppDefault();
        StringBuffer stringBuffer = new StringBuffer();
        try {
            boolean containUrl = url.contains("?");
            // Example: "h?SysType=ios" keeps its systype, because the key is lowercased during
            // parsing, and gains "&userid=U&userkey=K&apptype=1&sysver=1.0.1" for userid U and key
            // K.
            if (containUrl){
                Map<String, String> mapParams = URLRequest(url);
                //已经包含的key就不需要再次添加了
                if (!mapParams.containsKey("userid")){
                    stringBuffer.append("&userid=" + appDefault.getUserid());
                }
                if (!mapParams.containsKey("userkey")){
                    stringBuffer.append("&userkey=" + appDefault.getUserkey());
                }
                if (!mapParams.containsKey("systype")){
                    stringBuffer.append("&systype="+SYS_TYPE);
                }
                if (!mapParams.containsKey("apptype")){
                    stringBuffer.append("&apptype=1");
                }
                if (!mapParams.containsKey("sysver")){
                    stringBuffer.append("&sysver=1.0.1");
                }
                 return  url+stringBuffer.toString();
            }else {
                // Without a '?', all five parameters are added. For example, "h" becomes
                // "h?userid=U&userkey=K&systype=android&apptype=1&sysver=1.0.1".
                stringBuffer.append("userid=" + appDefault.getUserid());
                stringBuffer.append("&userkey=" + appDefault.getUserkey());
                stringBuffer.append("&systype="+ SYS_TYPE);
                stringBuffer.append("&apptype=1");
                stringBuffer.append("&sysver=1.0.1");
                return url+"?"+ stringBuffer.toString();
            }
        }catch (Exception e){
            return url;
        }
    }
    private static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        // "a=1=2" stores a with value 1, and a bare "flag" stores flag with an empty value. When a
        // key repeats, the later value overwrites the earlier one.
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (arrSplitEqual[0] != "") {
                    //只有参数没有值
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;
        strURL = strURL.trim().toLowerCase();
        arrSplit = strURL.split("[?]");
        // Only the text between the first and second '?' is used, so "a?b?c" yields "b". A URL
        // ending in '?' yields null, which leaves the caller with an empty map; it then appends
        // every parameter, each with a leading '&'.
        if (strURL.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
            strAllParam = arrSplit[1];
        }
        return strAllParam;
    }
}
