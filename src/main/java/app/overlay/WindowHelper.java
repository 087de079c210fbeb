/*
 * Lazily created shared access to the window service. get keeps the context from its first call
 * and ignores later ones.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class WindowHelper {
	public Context context;
	public WindowManager windowManager;

	private static WindowHelper instance;
	
	public WindowHelper(Context context) {
		this.context = context;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	/**
	 * Instance singleton.
	 * @param context
	 * @return instance
	 */
	public static WindowHelper get(Context context) {
		if (instance == null)
			instance = new WindowHelper(context);
		return instance;
	}
	
	
	/**
	 * Returns false and prints the error instead of throwing, for example when the view is not
	 * attached.
	 */
	public boolean updateView(View view, WindowManager.LayoutParams params) {
		try {
			windowManager.updateViewLayout(view, params);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	

	
}
