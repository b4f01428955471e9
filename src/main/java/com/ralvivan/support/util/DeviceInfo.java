/*
 * Collects device identifiers: the telephony device ID, the IMEI and MEID parsed from system
 * property output run through ShellExecutor, the Wi-Fi MAC, and a network card MAC taken from
 * StNetMnger or, when no card is reported, built from a random UUID. The methods are static and
 * independent; the shell readers fall back to an empty string or "0" when no matching line is
 * found.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralvivan.support.openapi.StNetMnger;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取硬件设备信息
 */
public class DeviceInfo
{
	/**
	 * 获取 TelephonyManager 提供的设备唯一ID
	 */
	public static String getTelephonyDeviceId(Context ctx)
	{
		TelephonyManager telephonyManager = (TelephonyManager)ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		return telephonyManager.getDeviceId();
	}
	
	
	public static String readImei()
	{
		// Only the first output line that names the property and holds a run of 5 to 20 digits is
		// used; with no such line the result stays empty.
		List<String> interCmdResult = ShellExecutor
				.execute("getprop | busybox grep \"gsm.phone.imei\"");
		String imeiStr = "";
		for (String line : interCmdResult)
		{
			if(line.contains("gsm.phone.imei"))
			{
				Pattern p = Pattern.compile("[0-9]{5,20}");
				Matcher m = p.matcher(line);
				if (m.find())
				{
					imeiStr=m.group(0);
					break;
				}
			}
		}
		return imeiStr;
	}
	
	
	public static String  readMeid()
	{
		String result="0";
		List<String> interCmdResult=ShellExecutor.execute("getprop | busybox grep \"gsm.phone.meid\"");
		for(String line:interCmdResult)
		{
		   if(line.contains("gsm.phone.meid"))
		   {
			 // A getprop line such as "[gsm.phone.meid]: [A1B2]" splits at its colons, and the
			 // second part " [A1B2]" becomes A1B2 after trimming and bracket removal; a later
			 // matching line overwrites an earlier one.
			 String [] arr=line.split(":");
			 String meid=arr[1].trim().replace("[", "").replace("]", "");
			 result=meid;
		   }
		}
		return result;
	}
	
	/**
	 * 获取 Wifi 的MAC（去掉冒号并转为大写）
	 * 
	 * 获取失败时返回默认值
	 */
	public static String getWifiMacAddress(Context context)
	{
		// Returned unchanged when the manager, the connection info or the MAC is missing, or when
		// any step throws.
		String macAddress = "BC5FF4C854B3" ;
		
		try
		{
			WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
					.getConnectionInfo());
			if (null != wifiInfo)
			{
				if(!TextUtils.isEmpty(wifiInfo.getMacAddress())){
					  macAddress=wifiInfo.getMacAddress().replace(":","").toUpperCase(Locale.ENGLISH);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return macAddress  ;
	}
	
	/**
	 * 获取网卡MAC地址
	 */
	public static String getNetcardMac(){
		String result = null ;
		
		// 没有 Netcard 时，由随机 UUID 生成一个MAC地址
		if(StNetMnger.getNCardState()){
			result = StNetMnger.getNetcardMAC();
		} else {
			String tmpUUID = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH).replace("-", "");
			tmpUUID = TextUtils.isEmpty(tmpUUID) ? "DFA4952A1CE411E6B6BA3E1D05DEFE78" : tmpUUID ;
			
			char[] arr=tmpUUID.toCharArray();
			
			// Uses UUID characters 1 to 6 (index 0 is skipped) as the last three bytes, giving a
			// 17-character colon-separated MAC.
			result = "BC:5F:F4:" +
					arr[1] + arr[2] + ":" + arr[3] + arr[4] + ":" + arr[5] + arr[6] ;
		}
		
		// A 17-character value such as BC:5F:F4:1A:2B:3C becomes BC:5F:06:1A:2B:3C; null or
		// shorter values pass through unchanged.
		if (result != null && result.length() >= 17) {
			// 将第 3 字节改为 06
			char[] arr = result.trim().toCharArray() ;
			arr[6] = '0' ;
			arr[7] = '6' ;
			result = new String(arr) ;
		}
		
		return result ;
	}
}
