/*
 * Backs a Quick Settings tile that switches the gesture service on and off. Clicking an active
 * tile stops iGestureSerive and shows the tile inactive. Clicking an inactive tile checks that
 * iGestueAccessibilityService is among the enabled accessibility services and that
 * PermissionChecker passes. It then starts both services and shows the tile active, or leaves it
 * inactive when either check fails. The other lifecycle callbacks only call the base class.
 */
package in.talsara.gesturemanager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.text.TextUtils;

import common.app.util.permission.PermissionChecker;

import in.talsara.gesturemanager.service.iGestueAccessibilityService;
import in.talsara.gesturemanager.service.iGestureSerive;

/**
 * TileService exists only from Nougat, hence the target API.
 */
@TargetApi(Build.VERSION_CODES.N)
public class igesTile extends TileService {


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onStartListening() {
        super.onStartListening();
        // Called when the tile becomes visible to the user.
    }

    @Override
    public void onClick() {

        // getQsTile can be null when the tile is not bound; then the click only calls the base
        // class.
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.app_name));




            if (tile.getState() == Tile.STATE_ACTIVE) {
                Intent intent = new Intent(getApplicationContext(), iGestureSerive.class);
                intent.putExtra("actionsv", "showsv");
                stopService(intent);
                tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_launcher));
                tile.setState(Tile.STATE_INACTIVE);
            } else {

                Context context = getApplicationContext();
                // Each enabled accessibility service is stored as a package/class entry, and this
                // string is compared against those entries, ignoring case.
                String prefString = getPackageName() + "/" + iGestueAccessibilityService.class.getCanonicalName();
                // Stays 0 when the setting is missing, which skips the list check and leaves the
                // tile inactive.
                int accessibilityEnabled = 0;
                try {
                    accessibilityEnabled = Settings.Secure.getInt(
                            context.getApplicationContext().getContentResolver(),
                            Settings.Secure.ACCESSIBILITY_ENABLED);
                } catch (Settings.SettingNotFoundException e) {

                }

                // The enabled list is colon-separated: for "a/b:c/d" the splitter yields a/b, then
                // c/d. The loop stops at the first match.
                TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

                boolean accessibilityFound = false;

                if (accessibilityEnabled == 1) {
                    String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                    if (settingValue != null) {
                        colonSplitter.setString(settingValue);

                        while (colonSplitter.hasNext()) {
                            String enabledService = colonSplitter.next();

                            if (enabledService.equalsIgnoreCase(prefString)) {

                                accessibilityFound = true;
                                break;
                            }
                        }
                    }
                }


                if (accessibilityFound && PermissionChecker.getInstance().check(getApplicationContext())) {

                    Intent iges = new Intent(getApplicationContext(), iGestueAccessibilityService.class);
                    startService(iges);

                    Intent intent = new Intent(getApplicationContext(), iGestureSerive.class);
                    intent.putExtra("actionsv", "showsv");
                    // From Oreo, startForegroundService is used, and the started service then has
                    // to call startForeground soon after.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }


                    tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_launcher));
                    tile.setState(Tile.STATE_ACTIVE);

                }
                else {
                    tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_launcher));
                    tile.setState(Tile.STATE_INACTIVE);
                }

            }
            // Label, icon and state changes show only after updateTile.
            tile.updateTile();
        }
        super.onClick();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        // Called when the user adds this Tile to Quick Settings
    }
}
