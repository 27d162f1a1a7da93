/*
 * Checks the fetch path. Preferences are seeded as the web layer leaves them, but with a date that
 * is not today; a widget is placed, and Host.runQueuedWork runs the WeatherApi jobs that placing
 * it queued, against a forecast server on the port from config.json. The widget is then read back
 * for the fetched forecast, or for the no-data state when the server refuses the zip. Each test
 * starts and stops its own server, so the port is bound for one test at a time.
 */
package de.dalveria.pollenradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import forecast.ForecastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A placed widget without today's data fetches the forecast from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the plugin writes, seeded and read here directly.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences("de.dalveria.pollenradar.preferences", Context.MODE_PRIVATE);
    private ForecastServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.forecastServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The web layer's zip, city and pollen config, with yesterday's forecast; then a widget. */
    private View placeWidget(String zip) {
        // widgetDate and the prefix of widgetPollen carry a day other than today, so the stored
        // forecast counts as stale and placing the widget queues a fetch.
        prefs.edit().putString("widgetZip", zip).putString("widgetCity", "München")
                .putString("pollenConfigNew", new Gson().toJson(PollenConfigData.getDefault()))
                .putString("widgetDate", "000101").putString("widgetPollen", "000101" + "0".repeat(41))
                .putString("widgetWeather", WidgetProviderTest.weather()).commit();
        int widget = Host.placeWidget();
        // Runs every queued job and waits for its result broadcast, so the view returned below
        // already reflects the answer.
        Host.runQueuedWork();
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void fetchesTheForecastWhenThereIsNoneForToday() {
        View widget = placeWidget("80331");

        assertEquals(View.VISIBLE, widget.findViewById(R.id.con).getVisibility());
        assertEquals("München", text(widget, R.id.location_lbl));
        assertEquals("Wind:  4 m/s", text(widget, R.id.wind_lbl));
        assertEquals("Regen: 30 %", text(widget, R.id.rain_lbl));
        // These come from the server's data and not from the seeded weather, whose minimum and
        // maximum would show as -2° / 25°.
        assertEquals("7° / 19°", text(widget, R.id.temp_detail_lbl));
        assertEquals("Birke", text(widget, R.id.date_2));

        String today = WidgetProviderTest.today();
        // The answer replaces the stored date, pollen and weather, while zip and city stay as
        // seeded.
        assertEquals(today, prefs.getString("widgetDate", null));
        assertEquals("80331", prefs.getString("widgetZip", null));
        assertEquals("München", prefs.getString("widgetCity", null));
        assertEquals(today + "00020003000200001000000000101000000000010", prefs.getString("widgetPollen", null));
        assertTrue(prefs.getString("widgetWeather", null).startsWith(today + " 9.5  8.3"));

        // the next update shows the saved forecast and asks the server nothing
        context.sendBroadcast(new Intent(context, WidgetProvider.class).setAction("ACTION_PREFERENCES_UPDATE"));
        // The provider handles the update when the looper idles; runQueuedWork emptied the list,
        // so an empty list means no new fetch was queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.RecordingJobScheduler.queued.isEmpty());
    }

    @Test
    public void aRefusedRequestShowsNoData() {
        // The server refuses this zip, and WeatherApi reports the failure as a broadcast.
        View widget = placeWidget("99999");

        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(i -> "ACTION_FORECAST_REQUEST_FAILED".equals(i.getAction())));
        // On failure the content container is gone and no_data takes its place.
        assertEquals(View.GONE, widget.findViewById(R.id.con).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.no_data).getVisibility());
    }
}
