/*
 * Shows a list of apps fetched as a JSON array from moreAppsUrl and opens the store page of an app
 * that is tapped. onCreate sets up the toolbar and an empty RecyclerView. It then queues a Volley
 * request whose listener turns each array element into an AppInfo, appends it to items and
 * refreshes the adapter. The request queue lives in AppSingleton and is created on first use, so
 * later launches share it and its disk cache. Taps come back through onItemClick, which this
 * activity implements for the adapter.
 */
package in.talsara.moreapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;

import app.moreapps.AppInfo;
import app.moreapps.AppSingleton;
import app.moreapps.LayoutIds;
import app.moreapps.MoreAppsAdapter;
import app.moreapps.ViewIds;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends AppCompatActivity implements MoreAppsAdapter.OnAppClickListener  {
    public static final String TAG = MoreActivity.class.getSimpleName();
    /**
     * Static and set outside this class. It is read once in onCreate, so it must hold the feed
     * address before the activity is created.
     */
    public static String moreAppsUrl;


    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public MoreAppsAdapter adapter;
    public ArrayList<AppInfo> items;

    public static String getTag() {
        return TAG;
    }


    @Override
    public   void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.content_more);
        toolbar = this.findViewById(ViewIds.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("More Apps");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        items = new ArrayList<>();
        recyclerView =  this.findViewById(ViewIds.recycler_view);   // Initialize recycler view
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager( mLayoutManager );
        // The adapter gets items before any data arrives, so rows appear only after the response
        // listener fills this list and calls notifyDataSetChanged.
        adapter = new MoreAppsAdapter(getApplicationContext(), items, this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's up arrow just closes this activity.
                finish();
            }
        });

        recyclerView.setAdapter( adapter );                 // Set adapter to recyclerview
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest( MoreActivity.moreAppsUrl, new Response.Listener<JSONArray>() { // Initialize volley to fetch data
            @Override
            public void onResponse(JSONArray response) { // On response, process JSON response

                // Each element needs the string fields "icon", "title", "description" and
                // "packages". If getString throws for a missing key, the partly filled AppInfo is
                // never added and the loop goes on to the next element.
                for (int i = 0; i < response.length(); i++) { try {
                    JSONObject jsonObject = response.getJSONObject(i);

                    AppInfo appInfo = new AppInfo();

                    appInfo.iconUrl = jsonObject.getString("icon");
                    appInfo.title = jsonObject.getString("title");
                    appInfo.description = jsonObject.getString("description");
                    appInfo.packageName = jsonObject.getString("packages");

                    items.add( appInfo );
                } catch ( JSONException e ) { e.printStackTrace(); }  }
                    // Called once after the whole loop rather than once per item. Volley delivers
                    // responses on the main thread, so changing items here does not race with the
                    // RecyclerView.
                    adapter.notifyDataSetChanged();  // Notify adapter to display data
                }},
                new Response.ErrorListener() { @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley error callback
                }
            });

        // Lets the response be stored in the disk cache in the "volley" folder under the app cache
        // directory, so a repeat request can be answered from it.
        jsonArrayRequest.setShouldCache(true);
        // Adding request to volley request queue, creating and starting the queue on first use
        AppSingleton singleton = AppSingleton.getInstance();
        if (singleton.requestQueue == null) {
            // The queue is built from AppSingleton.context rather than from this activity, so that
            // context must be set before the first request.
            Context context = AppSingleton.context;
            BasicNetwork network = new BasicNetwork(new HurlStack());
            File cacheDir = context.getCacheDir();
            File cacheFile = new File(cacheDir, "volley");
            DiskBasedCache diskCache = new DiskBasedCache(cacheFile);
            RequestQueue queue = new RequestQueue(diskCache, network);
            // start() stops any running dispatchers first, then starts one cache dispatcher and
            // the network dispatchers, so no dispatcher thread runs twice.
            queue.start();
            singleton.requestQueue = queue;
        }
        singleton.requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void onItemClick(int position, AppInfo appInfo) {
            String packageName = appInfo.packageName;
            // Opens the store listing, through the market scheme, for the package named by the
            // "packages" field. FLAG_ACTIVITY_NEW_TASK starts the listing in its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
    }
}
