package app.moreapps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class OpenMarketListener implements View.OnClickListener {
	private final MoreAppsAdapter adapter;
	private final AppInfo app;

    public OpenMarketListener(MoreAppsAdapter adapter, AppInfo app) {
		this.adapter = adapter;
		this.app = app;
	}
    
    @Override
    public void onClick(View v) {
    	String appPackageName = this.app.packageName;
    	// The market: scheme opens the store page. NEW_TASK is required because the adapter's
    	// context may not be an Activity.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.context.startActivity(intent);
    }
}
