/*
 * Keeps the most recently constructed instance and its context in static fields; getInstance
 * returns null until the constructor has run.
 */
package app.moreapps;

import android.content.Context;

import com.android.volley.RequestQueue;

public class AppSingleton {
	public static Context context;
	private static AppSingleton instance = null;
	
	public RequestQueue requestQueue;
	

	public AppSingleton(Context context){
		this.context = context;
		instance = this;
	}

	public synchronized static AppSingleton getInstance(){
		return instance;
	}
}
