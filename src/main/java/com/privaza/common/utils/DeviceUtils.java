/*
 * Builds a UUID string whose high 64 bits are the Android ID's hash and whose low 64 bits hold the
 * telephony device id's hash shifted up 32 bits; any exception gives the empty string.
 */
package com.privaza.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class DeviceUtils 
{
 public static final String getDeviceUuid(Context context)
 { String tmResult = "";
   try
   { final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
     final String tmDevice, androidId; 
     // Concatenating with "" turns a null result into "null", so hashCode still runs.
     tmDevice  = ""+tm.getDeviceId(); 
     androidId = ""+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 

     UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32)); 
     tmResult   = deviceUuid.toString();
   } 
    catch (Exception e) { }
   return tmResult; 
 } 	
}
