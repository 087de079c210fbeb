package app.moreapps;

import android.content.Context;

import d.a.c.o;

public class AppSingleton {
	private static Context context;
	private static AppSingleton instance = null;
	
	protected o api;
	

	/**
	 * Each new object replaces the shared instance; getInstance returns null until one is built.
	 */
	public AppSingleton(Context context){
		this.context = context;
		instance = this;
		getInstance();
	}

	public synchronized static AppSingleton getInstance(){
		return instance;
	}
}
