/*
 * Binds each settings control to its own SharedPreferences file and key. Spinners store their
 * selected position as an int and key switches store a boolean, and both are read back when the
 * screen is built so the controls show the saved choice. The double-tap switch instead mirrors the
 * static ServiceState flag and starts or stops TouchService, gated on the overlay grant. The More
 * apps button sets MoreActivity's static URL and then opens it. This screen only writes the files;
 * the services read them under the same names.
 */
package in.talsara.gesturemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import app.moreapps.AppSingleton;

import common.app.util.ServiceState;
import common.app.util.permission.PermissionChecker;

import in.talsara.moreapps.MoreActivity;

/**
 * Settings screen: stores, under the file and key names the services read, the action of each
 * gesture and of the double tap and the three key switches. It also switches the double-tap
 * service and opens More apps.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // MoreActivity builds its request queue on this context. The singleton is built once, so
        // creating this screen again keeps the queue that More apps built.
        if (AppSingleton.getInstance() == null) {
            // The application context is passed, so the long-lived singleton does not keep this
            // activity alive.
            new AppSingleton(getApplicationContext());
        }

        // Each spinner lists its table's actions in the table's order, so the position is the index.
        bindSpinner(R.id.swipe_left_spinner, "swipefunction", "swipeleft1");
        bindSpinner(R.id.swipe_long_left_spinner, "swipelongleftfnc", "swipelongleft");
        bindSpinner(R.id.swipe_right_spinner, "swiperightfnc", "swiperight");
        bindSpinner(R.id.swipe_long_right_spinner, "mylongrightspinner", "longrightspinner");
        bindSpinner(R.id.swipe_bottom_spinner, "mybottomspinner", "bottomspinner");
        bindSpinner(R.id.swipe_long_bottom_spinner, "mylongbottomspinner", "longbottomspinner");
        bindSpinner(R.id.double_tap_spinner, "mydoubleclickspinner", "mydoubleclick");

        bindSwitch(R.id.home_button_switch, "myhomebuttonswitch", "homebuttonswitch");
        bindSwitch(R.id.back_button_switch, "mybackbuttonswitch", "backbuttonswitch");
        bindSwitch(R.id.recent_button_switch, "myrecentbuttonswitch", "recentbuttonswitch");

        Switch doubleTapSwitch = findViewById(R.id.double_tap_switch);
        // The switch reflects the shared static flag rather than a stored preference, so after a
        // process restart it reads off.
        doubleTapSwitch.setChecked(ServiceState.running);
        doubleTapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                Intent touchService = new Intent(getApplicationContext(), TouchService.class);
                // Like the tile, the overlay service starts only when it may draw; otherwise the
                // switch goes back off.
                if (checked && PermissionChecker.getInstance().check(getApplicationContext())) {
                    ServiceState.running = true;
                    startService(touchService);
                } else {
                    ServiceState.running = false;
                    stopService(touchService);
                    // When the grant is missing, this unchecks the switch, which calls this
                    // listener once more with false and reruns the stop branch. When the switch is
                    // already off nothing fires, because CompoundButton reports only changes.
                    button.setChecked(false);
                }
            }
        });

        findViewById(R.id.more_apps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static field is assigned before startActivity, so the value is in place when
                // the new screen is created.
                MoreActivity.moreAppsUrl = getString(R.string.more_apps_url);
                startActivity(new Intent(MainActivity.this, MoreActivity.class));
            }
        });
    }

    private void bindSpinner(int spinnerId, String file, final String key) {
        final SharedPreferences preferences = getSharedPreferences(file, MODE_PRIVATE);
        Spinner spinner = findViewById(spinnerId);
        // A key that was never written reads as 0, the first entry in the spinner's list.
        spinner.setSelection(preferences.getInt(key, 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw position is stored, so reordering a spinner's entries changes what an
                // already stored number means.
                preferences.edit().putInt(key, position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * On means the accessibility service leaves that key to the system.
     */
    private void bindSwitch(int switchId, String file, final String key) {
        final SharedPreferences preferences = getSharedPreferences(file, MODE_PRIVATE);
        Switch keySwitch = findViewById(switchId);
        // An absent key reads as false, so every key starts out remapped.
        keySwitch.setChecked(preferences.getBoolean(key, false));
        keySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Each toggle is stored immediately; there is no separate save step.
                preferences.edit().putBoolean(key, checked).apply();
            }
        });
    }
}
