package com.privaza.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class DeviceUtils 
{
 /**
  * Any failure, such as a missing phone permission, returns "" instead of an id.
  */
 public static final String getDeviceId3(Context _Context)
 { String tmResult = "";
   try
   { final TelephonyManager tm = (TelephonyManager) _Context.getSystemService(Context.TELEPHONY_SERVICE); 
     final String tmDevice, androidId; 
     // String concatenation turns a null result into the text "null", which is then hashed like
     // any other value.
     tmDevice  = ""+tm.getDeviceId(); 
     androidId = ""+ Settings.Secure.getString(_Context.getContentResolver(), Settings.Secure.ANDROID_ID); 

     UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32)); 
     tmResult   = deviceUuid.toString();
   } 
    catch (Exception e) { }
   return tmResult; 
 } 	
}
