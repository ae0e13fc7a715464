/*
 * Static helpers that describe the device and the app: SDK level, Android release, the app's
 * version name from the package manager, and the device model. getDevice joins model, release and
 * version name with '|' characters, in the form Android-MODEL|RELEASE|VERSIONNAME.
 */
package com.galnorix.schoolink.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class GetVersion {
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
        }
        return version;
    }
    
    
    public static String getAndroidSDKVersionNum() {
        String version = android.os.Build.VERSION.RELEASE;
        return version;
    }
    
    public static String getVersion() {
		String versionName = "0";
		try {
			// Depends on ContextUtil.onCreate having run; otherwise con is null, the exception is
			// caught, and "0" is returned.
			Context con = ContextUtil.getInstance();

			// 获取packagemanager的实例
			PackageManager manager = con.getPackageManager();
			PackageInfo info = manager.getPackageInfo(con.getPackageName(), 0);
			versionName = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
    
    public static String getPhone(){
       String version = "Android";
       try {
            version = "Android-"+Build.MODEL;
        } catch (Exception e) {
        }
            return version;
            
    }
    
    public static String getDevice(){
        String version = "Android";
      		 	try {
            	// getVersion reports its failures as "0" instead of throwing, so this fallback
            	// covers only other errors.
            	version = getPhone()+ "|"+getAndroidSDKVersionNum()+ "|"+getVersion();
            	
            } catch (Exception e) {
            }
            return version;
            
    }
}
