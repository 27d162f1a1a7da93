/*
 * Hosts the Capacitor web app and ties it to the home-screen widgets. onCreate sets up
 * edge-to-edge drawing, the task color in the recents screen and an orientation lock, and
 * attachBaseContext pins the font scale before any of that. Between onStart and onStop the
 * activity listens to the package-named preferences file, the same one WidgetCommunication writes.
 * Each change is broadcast to WidgetProvider with all of its widget ids.
 */
package de.dalveria.pollenradar;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Pairs registration in onStart with removal in onStop, so the listener is added at most once
   * per start.
   */
  private boolean listenerRegistered = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d("POLW", "MainActivity, onCreate" );

    getIntent().getExtras();

    configureSystemBars();
    configureRecentAppsHeaderColor();
    defineInitialScreenOrientation();

  }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("POLW", "MainActivity, onStart" );

        if (!listenerRegistered) {
            listenerRegistered = true;
            SharedPreferences prefs = this.getPreferences(this);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("POLW", "MainActivity, onStop" );

        if (listenerRegistered) {
            listenerRegistered = false;
            SharedPreferences prefs = this.getPreferences(this);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        Log.d("POLW", "MainActivity, onSharedPreferenceChanged" );

        // notify all widgets that a preference has changed
        Intent updateIntent = new Intent(this, WidgetProvider.class);
        // The explicit class and custom action address only WidgetProvider, and the changed key
        // travels as the "preference" extra.
        updateIntent.setAction("ACTION_PREFERENCES_UPDATE");
        updateIntent.putExtra("preference", key);

        // If no widget is placed the array is empty, and the broadcast still goes out with zero
        // ids.
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WidgetProvider.class));
        Log.d("POLW", "MainActivity, onSharedPreferenceChanged, updating "+ids.length+" widgets" );
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        sendBroadcast(updateIntent);
    }

  private void configureSystemBars() {
      // lay out the content behind the system bars while keeping them visible
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

      // let the window extend beyond the screen bounds
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
  }

  private void configureRecentAppsHeaderColor() {
      String headerColor = "#C35E25";
      
      ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
      for (ActivityManager.AppTask appTask : activityManager.getAppTasks()) {
          // Only the task this activity runs in is changed; its label and icon are copied, so only
          // the color differs.
          if (appTask.getTaskInfo().id == getTaskId()) {
              ActivityManager.TaskDescription oldDescription = appTask.getTaskInfo().taskDescription;
              ActivityManager.TaskDescription description =
                new ActivityManager.TaskDescription(
                  oldDescription.getLabel(),
                  oldDescription.getIcon(),
                  Color.parseColor(headerColor)
                );
              setTaskDescription(description);
          }
      }
  }

   private void defineInitialScreenOrientation() {
        // Tablets lock to landscape but can turn between both landscape sides with the sensor;
        // other devices stay in portrait.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
   }

   private SharedPreferences getPreferences(Context context) {
       // Must name the same file as WidgetCommunication.configure, or the listener would hear none
       // of the plugin's writes.
       return context.getSharedPreferences(context.getPackageName() + ".preferences", Context.MODE_PRIVATE);
   }

   @Override
   protected void attachBaseContext(Context base) {
       // Copying the current configuration and forcing fontScale to 1.0 keeps text at its default
       // size whatever font size the user set in system settings. This has to happen before the
       // activity first reads its resources.
       Configuration overrideConfiguration = new Configuration(base.getResources().getConfiguration());
       overrideConfiguration.fontScale = 1.0F;
       applyOverrideConfiguration(overrideConfiguration);
       super.attachBaseContext(base);
   }
}
