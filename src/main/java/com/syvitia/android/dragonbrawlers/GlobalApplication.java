/*
 * Application subclass that sets the MQTT client trace property, stores itself in a static field,
 * loads the AsyncTask classes early and installs MultiDex. Android calls attachBaseContext before
 * onCreate, so MultiDex is installed before any of the setup in onCreate runs.
 */
package com.syvitia.android.dragonbrawlers;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.syvitia.util.backgroundcheck.SDKMultiDexApplication;

import java.lang.reflect.Method;

public class GlobalApplication extends SDKMultiDexApplication {
	private static GlobalApplication instance;
	/**
	 * Reads an Android system property through reflection; if the key is unset the call yields
	 * "unknown", and defaultValue is returned only when the reflective lookup or call throws.
	 */
	public String getProperty(String key, String defaultValue)
	{
		try {
			try{  
	            //取得SystemProperties class  
	            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
	            //取得get method  
	            Method getMethod = systemProperties.getMethod("get",String.class,String.class);  
	            return (String)getMethod.invoke(systemProperties, key,"unknown");  
	        }catch(Exception e){  
	            e.printStackTrace();  
	            return defaultValue;
	        }  
		} catch (Throwable e) {
		}
		return defaultValue;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Points the Paho MQTT trace setting at a properties file on external storage, then logs
		// the value read back.
		System.setProperty("org.eclipse.paho.client.mqttv3.trace", "/storage/emulated/0/Android/mqtt-trace.properties");
		Log.i("GlobalApplication", "org.eclipse.paho.client.mqttv3.trace:"+System.getProperty("org.eclipse.paho.client.mqttv3.trace", ""));

		Log.i("GlobalApplication", "user.dir:"+System.getProperty("user.dir"));
		// Stored only here, so getInstance returns null until onCreate has run.
		instance=this;
		fix();
		Log.i("GlobalApplication", "CPU_COUNT:"+Runtime.getRuntime().availableProcessors());
	}

	// Loads the AsyncTask classes early so they are initialised on this thread
	private void fix() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		try {
			Class.forName("com.syvitia.util.AsyncTask");
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext so that classes in secondary dex files can be
        // loaded before onCreate.
        MultiDex.install(this);
    }

	static public GlobalApplication getInstance() {
		return instance;
	}
}
