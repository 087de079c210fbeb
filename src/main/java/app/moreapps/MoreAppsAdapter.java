/*
 * Binds a list of AppInfo into rows with an icon, title, rating and details button. Each bind
 * attaches a new OpenMarketListener to the button and an ItemClickListener to the row, so recycled
 * views never keep an earlier app's handlers.
 */
package app.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {

    public interface OnAppClickListener {
        void onItemClick(int position, AppInfo app);
    }

    /**
     * Receives row clicks through ItemClickListener.
     */
    public OnAppClickListener listener;

    public Context context;
    /**
     * Read directly during binding, so callers must notify the adapter after changing it.
     */
    public ArrayList<AppInfo> apps;

    public class AppViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView thumbnail;
        RatingBar ratingBar;
        TextView titleView;
        Button detailsButton;

        public AppViewHolder(View v) {
            super(v);
            itemView = v;
            thumbnail = v.findViewById(ViewIds.movieThumbnail);
            ratingBar = v.findViewById(ViewIds.movieAudienceScore);
            titleView = v.findViewById(ViewIds.movieTitle);
            detailsButton = v.findViewById(ViewIds.button);
        }
    }

    public MoreAppsAdapter(Context context, ArrayList<AppInfo> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's XML layout params are not applied.
        View view = LayoutInflater.from(this.context).inflate(LayoutIds.item_more_app, null);

        return new AppViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        AppInfo app = this.apps.get(position);

        // Glide replaces any earlier load on this recycled ImageView.
        Glide.with(this.context).load(app.iconUrl).into(holder.thumbnail);

        holder.titleView.setText(app.title);
        holder.ratingBar.setRating(app.rating);
        holder.detailsButton.setOnClickListener(new OpenMarketListener(this, app));

        // Passes the holder so the click reports the row's position at click time rather than the
        // bound position.
        holder.itemView.setOnClickListener(new ItemClickListener(this, holder, app));
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }
}
