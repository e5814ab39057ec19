/*
 * Gathers device identifiers and joins them into one string. Each getter wraps its system call in
 * try/catch, prints any exception and returns what it held at that point, usually an empty string.
 * So a missing permission or service gives an empty field rather than a crash.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtil {
	
	public static String getDeviceInfo(Context context) {
	    StringBuffer sb = new StringBuffer();
	    // The result has the form device:...@imei:...@simSerial:...@mac:..., and a null value is
	    // written as the text null.
	    String device  = "device:"+DeviceUtil.getDevice(context) + "@";
	    String imei = "imei:"+DeviceUtil.getImei(context) + "@";
	    String simSerial = "simSerial:"+DeviceUtil.getSimSerialNumber(context) + "@";
	    String mac = "mac:"+DeviceUtil.getMac(context);
	    sb.append(device).append(imei).append(simSerial).append(mac);
	    return sb.toString();
	}
	
	public static String getMac(Context context) {
		String macSerial = "";
    	try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			macSerial = info.getMacAddress();
			// Colons are stripped, so a colon-separated address becomes twelve hex digits. A null
			// address makes replaceAll throw, which is caught, and null is returned.
			macSerial = macSerial.replaceAll(":", "");
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	    return macSerial;
	}

	public static String getImei(Context context) {  
	    String imei = "";  
	    try {
	    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
	    } catch (Exception ex) {
        	ex.printStackTrace();
        	Logcat.I(ex.getMessage());
        }
	    return imei;  
	}
	
	public static String getSimSerialNumber(Context context) {  
	    String sim = "";  
	    try {
	    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	sim = tm.getSimSerialNumber();
	    } catch (Exception ex) {
        	ex.printStackTrace();
        }
	    return sim;  
	}
	
	public static String getDevice(Context context) {
		String macSerial = "";
    	try {
    		StringBuilder telInfo =  new StringBuilder();
    		String PRODUCT = android.os.Build.PRODUCT;// 手机产品名，如：MI2SC
    		String CPU_ABI = android.os.Build.CPU_ABI;// cpu指令集，如：armeabi-v7a
    		String CPU_ABI2 = android.os.Build.CPU_ABI2;// 第二cpu指令集，第一个不能执行时会被执行，如：armeabi
    		String serial = android.os.Build.SERIAL;// 硬件序列号
			telInfo.append(PRODUCT).append("@").append(CPU_ABI).append(CPU_ABI2).append("@").append(serial);
			// @@ appears when both ABI strings are empty: product p, empty ABIs and serial s give
			// p@@s, and then an empty string is returned.
			if (telInfo.toString().contains("@@")) {
				macSerial = "";
			} else {
				macSerial = telInfo.toString();
			}
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	    return macSerial;
	}
}
