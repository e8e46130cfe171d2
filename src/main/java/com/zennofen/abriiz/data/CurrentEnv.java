package com.zennofen.abriiz.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.zennofen.abriiz.R;

/**
 * Reads the "Environment" entry from the manifest meta-data to tell which build configuration is
 * running.
 */
public class CurrentEnv {
	
	public static boolean isAcceptance(Context context) {
		try {
			// Load app meta-data to figure out which config is being built
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
	                context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle config = ai.metaData;
	        
	        // The meta-data value is a string resource ID, so it is resolved through getString
	        // before an exact, case-sensitive comparison.
	        return context.getString((Integer)config.get("Environment")).equals("acceptance");
	        
		} catch (PackageManager.NameNotFoundException e) {
			// This should never happen unless our manifest is bad
			Log.e("ENV ERROR", "Failed to load meta-data, NameNotFound: " + e.getMessage());
			// A failed lookup answers "not this environment", so callers fall through to their
			// next check.
			return false;
		}
	}
	
	public static boolean isStaging(Context context) {
		try {
			// Load app meta-data to figure out which config is being built
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
	                context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle config = ai.metaData;
	        
	        return context.getString((Integer)config.get("Environment")).equals("staging");
	        
		} catch (PackageManager.NameNotFoundException e) {
			// This should never happen unless our manifest is bad
			Log.e("ENV ERROR", "Failed to load meta-data, NameNotFound: " + e.getMessage());
			return false;
		}
	}
	
	public static boolean isRelease(Context context) {
		try {
			// Load app meta-data to figure out which config is being built
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
	                context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle config = ai.metaData;
	        
	        return context.getString((Integer)config.get("Environment")).equals("release");
	        
		} catch (PackageManager.NameNotFoundException e) {
			// This should never happen unless our manifest is bad
			Log.e("ENV ERROR", "Failed to load meta-data, NameNotFound: " + e.getMessage());
			return false;
		}
	}
	
	public static boolean isLocal(Context context) {
		try {
			// Load app meta-data to figure out which config is being built
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
	                context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle config = ai.metaData;
	        
	        return context.getString((Integer)config.get("Environment")).equals("local");
	        
		} catch (PackageManager.NameNotFoundException e) {
			// This should never happen unless our manifest is bad
			Log.e("ENV ERROR", "Failed to load meta-data, NameNotFound: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Checks run acceptance, staging, local in that order. Any other value, including "release" or
	 * an unknown one, gets the release token. Each check reads package meta-data again, so this
	 * can do up to three lookups.
	 */
	public static String getAuthToken(Context context){
		return isAcceptance(context) ? context.getString(R.string.acceptance_token) : 
			isStaging(context)? context.getString(R.string.staging_token) :
				isLocal(context) ? context.getString(R.string.local_token) : 
					context.getString(R.string.release_token);
	}
}
