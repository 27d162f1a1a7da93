/*
 * Exercises WidgetProvider through the broadcasts it receives. Each test places a widget, writes
 * the preferences the web layer writes, sends ACTION_PREFERENCES_UPDATE or a forecast answer,
 * idles the main looper, and reads the views Robolectric applied to the widget. The helpers build
 * data in the formats the provider parses: a yyMMdd date prefix followed by either a 274-character
 * weather text or 41 single-digit pollen intensities. The tests cover the shown values, how the
 * personal config orders and averages the pollen, which parts show at each size, and answers that
 * are short, split multibyte characters or fail to unpack.
 */
package de.dalveria.pollenradar;

import static org.junit.Assert.assertEquals;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen widget, placed as a launcher places it, with the data the web layer stores. */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            context.getSharedPreferences("de.dalveria.pollenradar.preferences", Context.MODE_PRIVATE);
    /**
     * Id of the widget placed before each test; every broadcast and view lookup targets it.
     */
    private int widget;

    @Before
    public void place() {
        widget = Host.placeWidget();
    }

    static String today() {
        // Six characters, the prefix that widgetDate and every stored pollen and weather string
        // carry.
        return new SimpleDateFormat("yyMMdd", Locale.GERMANY).format(new Date());
    }

    /** Hour h is h + 0.4 degrees; maximum 24.5, minimum -2.5, rain 30 %, wind 4 m/s. */
    static String weather() {
        // 274 spaces: 24 five-character hour cells at 0 to 239, then the maximum at 240, the
        // minimum at 245, rain at 262 and wind at 272, with blanks in the gaps.
        StringBuilder text = new StringBuilder(" ".repeat(274));
        for (int hour = 0; hour < 24; hour++) {
            // %4.1f right-aligns each value into the first four characters of its cell and leaves
            // the fifth blank; Locale.US keeps a dot as the decimal mark. Hour 3 gives " 3.4" at
            // 15 to 18.
            text.replace(5 * hour, 5 * hour + 4, String.format(Locale.US, "%4.1f", hour + 0.4));
        }
        text.replace(240, 244, "24.5").replace(245, 249, "-2.5").replace(262, 264, "30").replace(272, 274, " 4");
        return today() + text;
    }

    /** Alder and birch 3, hazel 2, grasses 1, ash 2, the rest 0 (ForecastData's order). */
    static String pollen() {
        // 41 digits after the date, one for each pollen type.
        return today() + "00030003000200002000000000001000000000000";
    }

    private void store(String pollenConfig) {
        // commit() writes synchronously, so all six keys are in place when the broadcast is
        // handled.
        prefs.edit().putString("widgetZip", "80331").putString("widgetCity", "München")
                .putString("widgetDate", today()).putString("pollenConfigNew", pollenConfig)
                .putString("widgetPollen", pollen()).putString("widgetWeather", weather()).commit();
        // The same update the plugin sends after a set, naming the preference and this widget's
        // id.
        context.sendBroadcast(new Intent(context, WidgetProvider.class).setAction("ACTION_PREFERENCES_UPDATE")
                .putExtra("preference", "widgetWeather").putExtra("appWidgetIds", new int[] {widget}));
        // Robolectric delivers the broadcast only when the main looper is idled; without this the
        // views would still show the previous state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's answer as WeatherApi hands it on: Base64(gzip(text)) for the pollen and the weather. */
    private void answer(String pollen, String weather) throws IOException {
        // The forecast extra is the date, the zip and then the two packed halves joined by ':',
        // built with packed() so that no server is needed.
        context.sendBroadcast(new Intent(context, WidgetProvider.class).setAction("ACTION_FORECAST_REQUEST_SUCCESS")
                .putExtra("forecast", today() + "80331" + ForecastServer.packed(pollen) + ":"
                        + ForecastServer.packed(weather)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        // The shadow returns the views last applied to the widget, so each call sees the latest
        // update.
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads pollen columns 2 to 7 as "name value/colour", finding the ids date_N and int_N by
     * name.
     */
    private String columns() {
        StringBuilder shown = new StringBuilder();
        for (int column = 2; column <= 7; column++) {
            int name = context.getResources().getIdentifier("date_" + column, "id", context.getPackageName());
            int value = context.getResources().getIdentifier("int_" + column, "id", context.getPackageName());
            shown.append(text(name)).append(' ').append(text(value)).append(circle(value)).append(", ");
        }
        return shown.toString();
    }

    private String circle(int id) {
        // The colour is taken from the drawable resource the background was made from:
        // wg_circle_red becomes "/red".
        int drawable = shadowOf(view(id).getBackground()).getCreatedFromResId();
        return context.getResources().getResourceEntryName(drawable).replace("wg_circle_", "/");
    }

    @Test
    public void showsTodaysForecastFromTheAppsData() {
        store(new Gson().toJson(PollenConfigData.getDefault()));

        assertEquals(View.VISIBLE, view(R.id.con).getVisibility());
        assertEquals(View.GONE, view(R.id.no_data).getVisibility());
        assertEquals("München", text(R.id.location_lbl));
        assertEquals("Wind:  4 m/s", text(R.id.wind_lbl));
        assertEquals("Regen: 30 %", text(R.id.rain_lbl));
        // The current-temperature label shows the cell for the current hour; weather() puts h +
        // 0.4 there, which shows as h, so 14.4 at hour 14 reads "14°".
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "°", text(R.id.temp_lbl));
        // Halves go up: the minimum -2.5 shows as -2 and the maximum 24.5 as 25.
        assertEquals("-2° / 25°", text(R.id.temp_detail_lbl));
        // all at priority 2: (3 + 3 + 2 + 2 + 1) / 5 = 2.2, rounded up
        assertEquals("3", text(R.id.avgIntensity));
        assertEquals("/red", circle(R.id.avgIntensity));
        assertEquals("Heutige Pollenbelastung", text(R.id.preview_header));
        // Equal intensities are ordered by name, as Birke before Erle and Esche before Hasel show,
        // and only six columns are shown.
        assertEquals("Birke 3/red, Erle 3/red, Esche 2/orange, Hasel 2/orange, Gräser 1/yellow, Tanne 0/green, ",
                columns());
    }

    @Test
    public void aPersonalConfigOrdersByPriorityThenIntensityThenName() {
        ArrayList<PollenConfigData> config = PollenConfigData.getDefault();
        for (PollenConfigData pollen : config) {
            switch (pollen.jsonId) {
                // Priority 3 for four types and 1 for betula; acer is disabled.
                case "abies": case "corylus": case "fraxinus": case "poaceae": pollen.priority = 3; break;
                case "betula": pollen.priority = 1; break;
                case "acer": pollen.isEnabled = false; break;
                default: break;
            }
        }
        store(new Gson().toJson(config));

        assertEquals("Ihre persönliche Pollenbelastung", text(R.id.preview_header));
        // Esche, Hasel and Gräser, all at priority 3, come before Erle at priority 2 and Birke at
        // priority 1, although those two have intensity 3.
        assertEquals("Esche 2/orange, Hasel 2/orange, Gräser 1/yellow, Erle 3/red, Birke 3/red, Tanne 0/green, ",
                columns());
        // weighted by priority: (2*3 + 2*3 + 1*3 + 3*2 + 3*1) / (3 + 3 + 3 + 2 + 1) = 2
        assertEquals("2", text(R.id.avgIntensity));
    }

    /** Visibility (Visible, Invisible, Gone) of desc_con, temp_con, preview_con, noPollen, day_2..day_7. */
    private String layout(int width, int height) {
        // portrait: the minimum width and the maximum height count
        Host.resizeWidget(widget, width, width + 100, height - 100, height);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.desc_con, R.id.temp_con, R.id.preview_con, R.id.noPollen, R.id.day_2,
                R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6, R.id.day_7}) {
            shown.append("VIG".charAt(view(id).getVisibility() / 4));
        }
        return shown.toString();
    }

    @Test
    public void theLayoutFollowsTheWidgetsSize() {
        store(new Gson().toJson(PollenConfigData.getDefault()));

        // Boundaries in dp: up to 120 wide everything is gone; from 121 only temp_con shows and
        // desc_con is invisible; from 192 desc_con, temp_con and days 2 to 4 show, and preview_con
        // also needs a height of 157; at 256, 320 and 384 one more day column is added each time.
        assertEquals("GGGGGGGGGG", layout(120, 300));
        assertEquals("IVGGGGGGGG", layout(121, 300));
        assertEquals("IVGGGGGGGG", layout(191, 300));
        assertEquals("VVGGVVVGGG", layout(192, 156));
        assertEquals("VVVGVVVGGG", layout(192, 157));
        assertEquals("VVVGVVVGGG", layout(255, 300));
        assertEquals("VVVGVVVVGG", layout(256, 300));
        assertEquals("VVVGVVVVGG", layout(319, 300));
        assertEquals("VVVGVVVVVG", layout(320, 300));
        assertEquals("VVVGVVVVVG", layout(383, 300));
        assertEquals("VVVGVVVVVV", layout(384, 300));

        ArrayList<PollenConfigData> config = PollenConfigData.getDefault();
        // With only betula enabled, a single day column shows, even at the widest size.
        for (PollenConfigData pollen : config) pollen.isEnabled = pollen.jsonId.equals("betula");
        store(new Gson().toJson(config));
        assertEquals("VVVGVGGGGG", layout(384, 300));
        // With none enabled the day columns go and noPollen shows, while preview_con stays
        // visible.
        config.forEach(pollen -> pollen.isEnabled = false);
        store(new Gson().toJson(config));
        assertEquals("VVVVGGGGGG", layout(384, 300));
    }

    @Test
    public void anAnswerWithFewerPollenShowsThoseItHasByName() throws IOException {
        ArrayList<PollenConfigData> config = PollenConfigData.getDefault();
        // A type outside the default list, added with the constructor's defaults, to check that an
        // answer's intensity is matched to it.
        PollenConfigData pinaceae = new PollenConfigData();
        pinaceae.jsonId = "pinaceae";
        config.add(pinaceae);
        // Only the config is stored; the answer below supplies the date, pollen and weather.
        prefs.edit().putString("pollenConfigNew", new Gson().toJson(config)).commit();

        // abies to pinaceae only; pinus to varia are missing
        answer("0003000300000000000000002", weather().substring(6));

        // A pollen text of 25 digits still gives a widget with content rather than the no-data
        // state.
        assertEquals(View.VISIBLE, view(R.id.con).getVisibility());
        assertEquals("3", text(R.id.avgIntensity));
        assertEquals("Birke 3/red, Erle 3/red, Kieferngewächse 2/orange, Tanne 0/green, Ahorn 0/green, "
                + "Rosskastanie 0/green, ", columns());
    }

    @Test
    public void anAnswerKeepsCharactersThatSpanTheUnpackersChunks() throws IOException {
        // three bytes each: the unpacker's 32-byte chunks end inside some of them
        String weather = new StringBuilder(weather().substring(6)).replace(120, 240, "€".repeat(120)).toString();
        answer("0".repeat(41), weather);
        // The stored weather must equal the text that was sent character for character, so no
        // character split across two chunks was lost or replaced.
        assertEquals(today() + weather, prefs.getString("widgetWeather", null));
    }

    @Test
    public void anAnswerThatDoesNotUnpackShowsNoData() {
        // Halves that are not made by packed(), so unpacking them fails.
        context.sendBroadcast(new Intent(context, WidgetProvider.class).setAction("ACTION_FORECAST_REQUEST_SUCCESS")
                .putExtra("forecast", today() + "80331" + "bm90IGd6aXA=:bm90IGd6aXA="));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed unpack hides the content and shows no_data, as a refused request does.
        assertEquals(View.GONE, view(R.id.con).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.no_data).getVisibility());
    }

    @Test
    public void aNonNumericIntensityCountsAsZeroWithoutAName() {
        // Built directly, so only the constructor's parsing of the value string is checked.
        IntensityData intensity = new IntensityData("betula", today(), "x");
        assertEquals(0, intensity.valueNumber);
        assertEquals("", intensity.name);
    }

    @Test
    public void tappingTheWidgetOpensTheApp() {
        store(new Gson().toJson(PollenConfigData.getDefault()));
        view(R.id.app_btn).performClick();
        // Robolectric records the activity that the click would start instead of starting it.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
