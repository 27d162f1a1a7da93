/*
 * Runs the app once from end to end and prints what the widget shows. It starts the forecast
 * server named in config.json, then the activity and one widget, stores the zip and city system
 * properties through the plugin, and runs the work that was queued for fetching. The server is
 * stopped in finally, so its port is freed even when a step throws.
 */
package de.dalveria.pollenradar;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import forecast.ForecastServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the app and one widget in Robolectric, against the forecast stand-in.
 * -Dzip and -Dcity are stored through the plugin as the web layer stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ForecastServer server = Host.forecastServer();
        try {
            MainActivity activity = Host.startApp();
            int widget = Host.placeWidget();
            Host.call(activity, "configure");
            for (String key : new String[] {"zip", "city"}) {
                String value = System.getProperty(key);
                if (value != null && !value.isEmpty()) {
                    // Each property is stored under the preference key the web layer uses; a
                    // property that is unset or empty is skipped.
                    Host.call(activity, "set", "key", key.equals("zip") ? "widgetZip" : "widgetCity", "value", value);
                }
            }
            // Idling first lets the broadcasts posted by the set calls be handled before the
            // queued work is taken.
            shadowOf(Looper.getMainLooper()).idle();
            Host.runQueuedWork();

            View view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget);
            System.out.println("The widget shows:");
            print(view);
            // no_data is the widget's fallback state, shown for example when a forecast request is
            // refused.
            System.out.println("no_data shows: " + (view.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        } finally {
            server.stop();
        }
    }

    /** Each text view that shows, with all its parents, by id. */
    private static void print(View view) {
        // A view that is gone or invisible is skipped together with its whole subtree, since its
        // children cannot show either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // Each shown text view needs an id, because getResourceEntryName throws for a view
            // that has none.
            String id = view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
