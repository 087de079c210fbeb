/*
 * Forwards a row click to the adapter's listener with the holder's current adapter position, which
 * can be NO_POSITION while the row is being removed.
 */
package app.moreapps;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
	private final MoreAppsAdapter adapter;
	private final MoreAppsAdapter.AppViewHolder holder;
	private final AppInfo app;
    
    public ItemClickListener(MoreAppsAdapter adapter, MoreAppsAdapter.AppViewHolder holder, AppInfo app) {
    	this.adapter = adapter;
		this.holder = holder;
		this.app = app;
	}

	@Override
    public void onClick(View v) {
		adapter.listener.onItemClick(holder.getAdapterPosition(), this.app);
    }
}
