/*
 * Keeps a home-screen widget showing today's pollen load and weather for a stored zip code and
 * city. Each entry point (onUpdate, onReceive, onAppWidgetOptionsChanged) first calls prepare,
 * then updateDataFromApp reloads settings, pollen config and any cached forecast from shared
 * preferences. If today's cached data is complete, prepareDataAndUpdateView draws it; otherwise a
 * request is queued with WeatherApi, whose reply arrives as a broadcast handled in onReceive. A
 * successful reply is decoded, saved back to preferences and drawn; a failed or undecodable one
 * shows a no-data panel. Drawing picks up to six pollens by priority and intensity and then hides
 * or shows columns to fit the widget's size.
 */
package de.dalveria.pollenradar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Set by prepare on every callback; every helper below reads it, so prepare must run before
     * any of them.
     */
    private Context context;
    private String zip = "10115";
    private String city = "Berlin";
    /**
     * Rebuilt from city and zip at the end of each updateDataFromApp call.
     */
    private String location = "Berlin, 10115";
    private String date = ""; // yyMMdd

    /**
     * Null means no usable forecast; when set it holds one entry, and only element 0 is read.
     */
    private ArrayList<ForecastData> forecast;
    /**
     * Loaded from the "pollenConfigNew" JSON preference or PollenConfigData.getDefault(), and used
     * to average, filter and count pollens.
     */
    private ArrayList<PollenConfigData> pollenConfig;

    private Gson gson;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        Log.d("POLW", "WidgetProvider- onUpdate");

        prepare(context);

        if (updateDataFromApp()) {
            // proceed if data is avail
            prepareDataAndUpdateView();
        }
        else {
            // update from network
            Intent i = getForecastRequestIntent(context);
            WeatherApi.enqueueWork(context, i);
        }
    }

    /**
     * For standard widget broadcasts, super.onReceive also dispatches to onUpdate or
     * onAppWidgetOptionsChanged, so the same refresh work can run twice for one broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Log.d("POLW", "WidgetProvider- onReceive: " + intent.getAction());

        prepare(context);

        // Refreshes the fields before the switch, so the handlers below see the current config and
        // zip.
        if (updateDataFromApp()) {
            // proceed if data is avail
            prepareDataAndUpdateView();
        }

        // The three custom action strings are matched literally; options changes take the same
        // path as a preference change.
        switch (intent.getAction()){
            case AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED:
            case "ACTION_PREFERENCES_UPDATE": onPreferenceUpdate(intent); break;
            case "ACTION_FORECAST_REQUEST_SUCCESS": onForecastRequestSuccess(intent); break;
            case "ACTION_FORECAST_REQUEST_FAILED": onForecastRequestFail(intent); break;
            default: break;
        }

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d("POLW", "WidgetProvider - onAppWidgetOptionsChanged");

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        prepare(context);

        if (updateDataFromApp()) {
            // proceed if data is avail
            prepareDataAndUpdateView();
        }
        else {
            // update from network
            Intent i = getForecastRequestIntent(context);
            WeatherApi.enqueueWork(context, i);
        }

        // make sure layout is correct
        updateLayoutAccordingToWidgetSize(appWidgetManager, appWidgetId, newOptions, null);
    }

    private void prepare(Context context) {
        this.context = context;

        gson = new GsonBuilder().create();
    }

    /**
     * The preference file name is the package name plus ".preferences"; the widget keys read and
     * written here all live in it.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName() + ".preferences", Context.MODE_PRIVATE);
    }

    private AppWidgetManager manager() {
        return AppWidgetManager.getInstance(context);
    }

    private int[] ids() {
        ComponentName compName = new ComponentName(context, WidgetProvider.class);
        return manager().getAppWidgetIds(compName);
    }

    private int convertPxToDp(Context context, int px) {
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the result is the
        // input truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, context.getResources().getDisplayMetrics());
    }

    private String getAppValue(String key) {
        return prefs().getString(key, null);
    }

    private void setAppValue(String key, String value) {
        SharedPreferences.Editor prefsEditor = prefs().edit();
        prefsEditor.putString(key, value);
        // commit writes synchronously, so a read later in the same callback sees the new value.
        prefsEditor.commit();
    }

    /**
     * Returns true only when the stored widgetDate equals today, a pollen config was stored and
     * both forecast strings are non-empty; in every case it also resets zip, city, date,
     * pollenConfig, forecast and location.
     */
    private boolean updateDataFromApp() {
        // Builds today as yyMMdd: year minus 2000 gives two digits, and Calendar.MONTH is
        // zero-based, hence the +1; month 3 is padded to "03".
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2000;
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DATE);

        String appDate = Integer.toString(year) +
                (month < 10 ? "0" : "") + Integer.toString(month) +
                (day < 10 ? "0" : "") + Integer.toString(day);
        boolean newData = false;

        try {
            String appZip = getAppValue("widgetZip");
            if (appZip != null && !appZip.trim().isEmpty()) {
                this.zip = appZip;
            }
            else {
                this.zip = "10115";
            }

            String appCity = getAppValue("widgetCity");
            if (appCity != null && !appCity.trim().isEmpty()) {
                this.city = appCity;
            }
            else {
                this.city = "Berlin";
            }

            String widgetDate = getAppValue("widgetDate");
            if (widgetDate != null && !widgetDate.trim().isEmpty()) {
                // A stale stored date is still kept in the field; only the comparison below
                // decides freshness.
                this.date = widgetDate;

                if (appDate.equals(widgetDate)) {
                    newData = true;
                }
            }
            else {
                this.date = appDate;
            }

            String appPollenConfig = getAppValue("pollenConfigNew");
            if (appPollenConfig != null && !appPollenConfig.trim().isEmpty()) {
                this.pollenConfig = gson.fromJson(appPollenConfig, new TypeToken<ArrayList<PollenConfigData>>(){}.getType());
            }
            else {
                this.pollenConfig = PollenConfigData.getDefault();
                // Without a stored config the cached forecast is not trusted, forcing a network
                // request.
                newData = false;
            }

            String appPollenForecast = getAppValue("widgetPollen");
            String appWeatherForecast = getAppValue("widgetWeather");
            // Any missing piece drops the cache; the stored strings already start with the date
            // prefix added in updateForecast, so they are used as they are.
            if (!newData || appPollenForecast == null || appPollenForecast.trim().isEmpty() || appWeatherForecast == null || appWeatherForecast.trim().isEmpty()) {
                this.forecast = null;
                newData = false;
            }
            else {
                this.forecast = new ArrayList<>();

                ForecastData fd = new ForecastData();
                fd.date = this.date;
                fd.zip = this.zip;
                // location still holds its value from before this call, since it is rebuilt only
                // at the end.
                fd.location = this.location;
                fd.weatherForecast = appWeatherForecast;
                fd.pollenForecast = appPollenForecast;
                fd.parsePollenIntensity();
                // pollenConfig was loaded above, so the average is always computed against the
                // current config.
                fd.defineAverageIntensity(this.pollenConfig);
                this.forecast.add(fd);

            }
        }
        catch(Exception e) {
            Log.d("POLW", "Error while deserialising data from app: " +
                    e.getMessage());

            this.zip = "10115";
            this.city = "Berlin";
            this.date = appDate;
            this.pollenConfig = PollenConfigData.getDefault();

            this.forecast = null;

            newData = false;
        }

        this.location = this.city + ", " + this.zip;

        return newData;
    }

    /**
     * Writes what updateDataFromApp reads next time, so a later callback on the same day can draw
     * without the network; forecast strings are written only when a forecast exists.
     */
    private void saveWidgetData() {
        setAppValue("widgetDate", this.date);
        setAppValue("widgetZip", this.zip);
        setAppValue("widgetCity", this.city);

        if (this.forecast != null && this.forecast.size() > 0) {
            setAppValue("widgetPollen", this.forecast.get(0).pollenForecast);
            setAppValue("widgetWeather", this.forecast.get(0).weatherForecast);
        }
    }

    /**
     * Expects the "forecast" extra as six date characters, five zip characters, Base64 gzip pollen
     * data up to the first ':', then Base64 gzip weather data; shorter strings or a missing ':'
     * make substring throw.
     */
    private void updateForecast(Intent intent) {
        String forecastStr = intent.getStringExtra("forecast");

        if (forecastStr == null || forecastStr.trim().equals("")) {
            this.forecast = null;
        }
        else {
            ForecastData fd = new ForecastData();

            // date and zip are overwritten before decoding, so after a decode failure they keep
            // the reply's values but nothing is saved.
            this.date = forecastStr.substring(0, 6);
            this.zip = forecastStr.substring(6, 11);

            String pollenForecastCompressed = forecastStr.substring(11, forecastStr.indexOf(':'));
            String weatherForecast = forecastStr.substring(forecastStr.indexOf(':') + 1);

            byte[] pollenForecastCompressedBytes, weatherForecastCompressedBytes;
            try {
                pollenForecastCompressedBytes = Base64.decode(pollenForecastCompressed, Base64.DEFAULT);
                weatherForecastCompressedBytes = Base64.decode(weatherForecast, Base64.DEFAULT);
            } catch (Exception e) {
                Log.d("POLW", "response parsing error Base64.decode: " +
                        e.getMessage());
                this.forecast = null;

                return;
            }

            String pollenForecastDecompressed, weatherForecastDecompressed;
            try {
                pollenForecastDecompressed = decompress(pollenForecastCompressedBytes);
                weatherForecastDecompressed = decompress(weatherForecastCompressedBytes);
            } catch (Exception e) {
                Log.d("POLW", "response parsing error decompress: " +
                        e.getMessage());
                this.forecast = null;

                return;
            }

            fd.date = this.date;
            fd.zip = zip;
            // The date is prefixed to both decompressed strings; saveWidgetData stores them in
            // this form.
            fd.pollenForecast = this.date + pollenForecastDecompressed;
            fd.weatherForecast = this.date + weatherForecastDecompressed;
            fd.parsePollenIntensity();
            // Relies on pollenConfig having been set by updateDataFromApp in onReceive before the
            // switch.
            fd.defineAverageIntensity(this.pollenConfig);

            this.forecast = new ArrayList<>();
            this.forecast.add(fd);

            saveWidgetData();
        }
    }

    /**
     * Reads in 32-byte chunks and turns all of them into text with UTF-8 at the end, so a
     * character split between two chunks stays whole.
     */
    private static String decompress(byte[] compressed) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(bis, 32); // default is 512
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[32];
        int i;
        while ((i = gis.read(b)) != -1) {
            bos.write(b, 0, i);
        }
        gis.close();
        bis.close();
        return bos.toString("UTF-8");
    }

    private PendingIntent appIntent() {
        // Request code 0 with the same target, so every widget shares one PendingIntent that opens
        // MainActivity.
        Intent i = new Intent(context, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_MUTABLE);
        return pi;
    }

    private Intent getForecastRequestIntent(Context context) {
        Intent i = new Intent(context, WeatherApi.class);
        // Sends only the zip from the last updateDataFromApp call; the city is not part of the
        // request.
        i.putExtra("zip", zip);
        // random value keeps this intent distinct from earlier requests
        i.putExtra("intentCacheFix", Math.random() * 100000);

        return i;
    }

    private void onPreferenceUpdate(Intent intent) {
        // Same branch as onUpdate, although onReceive may already have drawn the cached data just
        // before.
        if (updateDataFromApp()) {
            // proceed if data is avail
            prepareDataAndUpdateView();
        }
        else {
            // update from network
            Intent i = getForecastRequestIntent(context);
            WeatherApi.enqueueWork(context, i);
        }
    }

    private void onForecastRequestFail(Intent intent) {
        Log.d("POLW", "forecast request failed");

        // A forecast carried in the intent is still parsed and, if valid, saved, while the view
        // shown is always the no-data panel.
        updateForecast(intent);

        AppWidgetManager appWidgetManager = manager();
        int[] appWidgetIds = ids();
        int appWidgetId;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetId = appWidgetIds[i];

            // Built from the bare layout, so only the two panels and the app button are set; no
            // size-based layout is applied here.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            rv.setViewVisibility(R.id.con, View.GONE);
            rv.setViewVisibility(R.id.no_data, View.VISIBLE);
            rv.setOnClickPendingIntent(R.id.app_btn, appIntent());

            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    /**
     * Needs forecast non-null with one entry; callers reach it only after updateDataFromApp
     * returned true or updateForecast produced a forecast.
     */
    private void prepareDataAndUpdateView() {
        ArrayList<IntensityData> pollenFilteredSortedList = new ArrayList<>();

        Map<String, IntensityData> pollenIntensityMap = forecast.get(0).pollenIntensity;

        // get pollens with priority and limit output to 6 entries

        ArrayList<IntensityData> pollenFilteredSortedP3List = new ArrayList<>();
        ArrayList<IntensityData> pollenFilteredSortedP2List = new ArrayList<>();
        ArrayList<IntensityData> pollenFilteredSortedP1List = new ArrayList<>();

        ArrayList<IntensityData> pollenFilteredZeroValList = new ArrayList<>();

        // Zero-valued pollens from all three calls go into one shared list, ordered priority 3,
        // then 2, then 1.
        fillZeroAndPriorityLists(3, pollenFilteredZeroValList, pollenFilteredSortedP3List, pollenIntensityMap);
        fillZeroAndPriorityLists(2, pollenFilteredZeroValList, pollenFilteredSortedP2List, pollenIntensityMap);
        fillZeroAndPriorityLists(1, pollenFilteredZeroValList, pollenFilteredSortedP1List, pollenIntensityMap);

        // Non-zero pollens come first by priority, zeros last; e.g. four priority-3 and three
        // priority-2 entries give all four plus two of the priority-2 ones.
        fillIntensityArray(pollenFilteredSortedList, pollenFilteredSortedP3List);
        // These size checks are needed because fillIntensityArray adds an element before checking
        // for six, so a full list would grow to seven.
        if (pollenFilteredSortedList.size() < 6) fillIntensityArray(pollenFilteredSortedList, pollenFilteredSortedP2List);
        if (pollenFilteredSortedList.size() < 6) fillIntensityArray(pollenFilteredSortedList, pollenFilteredSortedP1List);
        if (pollenFilteredSortedList.size() < 6) fillIntensityArray(pollenFilteredSortedList, pollenFilteredZeroValList);

        int[] appWidgetIds = ids();
        int appWidgetId;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetId = appWidgetIds[i];

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            rv = updateTodayViews(rv, forecast.get(0));

            // A config with every pollen enabled at priority 2 counts as not personalized and gets
            // the "Heutige" header.
            String previewHeader = isPersonalized() ? "Ihre persönliche" : "Heutige";
            rv.setTextViewText(R.id.preview_header, previewHeader + " Pollenbelastung");

            rv.setOnClickPendingIntent(R.id.app_btn, appIntent());

            // add up to 6 top priority pollens
            for (IntensityData id : pollenFilteredSortedList) {
                // Position plus 2 maps the first pollen to date_2/int_2 and the sixth to
                // date_7/int_7, matching the day_2 to day_7 columns.
                rv = updatePollenInfo(context, rv, pollenFilteredSortedList.indexOf(id) + 2, id);
            }

            rv.setViewVisibility(R.id.no_data, View.GONE);
            rv.setViewVisibility(R.id.con, View.VISIBLE);

            // Instruct the widget manager to update the widget
            updateLayoutAccordingToWidgetSize(manager(), appWidgetId, manager().getAppWidgetOptions(appWidgetId), rv);
        }
    }

    private void onForecastRequestSuccess(Intent intent) {
        Log.d("POLW", "forecast request successful");
        updateForecast(intent);
        // An answer that leaves no forecast, as an empty or undecodable one, shows as a failure.
        if (this.forecast == null) onForecastRequestFail(intent);
        else prepareDataAndUpdateView();
    }

    /**
     * Appends in list order and stops once the result reaches six entries.
     */
    private void fillIntensityArray(ArrayList<IntensityData> resultArray, ArrayList<IntensityData> sortedPollenIdList) {
        for (IntensityData i : sortedPollenIdList) {
            resultArray.add(i);
            if (resultArray.size() == 6) break;
        }
    }

    /**
     * An enabled config whose jsonId is not in the map, as after a short forecast, is left out.
     * Only the non-zero list is sorted; zeros keep config order.
     */
    private void fillZeroAndPriorityLists(int priority, ArrayList<IntensityData> zeroList, ArrayList<IntensityData> sortedList, Map<String, IntensityData> pollenIntensityMap) {
        for (PollenConfigData pc : getFilteredConfig(priority)) {

            IntensityData id = pollenIntensityMap.get(pc.jsonId);

            if (id == null) continue;
            if (id.valueNumber == 0) {
                zeroList.add(id);
            }
            else {
                sortedList.add(id);
            }
        }

        // Runs once per call, after the loop, on the list for this priority only.
        Collections.sort(sortedList, new IntensityComparator());
    }

    private RemoteViews updateTodayViews(RemoteViews rv, ForecastData forecast) {
        // Shows the city alone, not the combined location string.
        rv.setTextViewText(R.id.location_lbl, this.city);

        rv.setTextViewText(R.id.wind_lbl, "Wind: " + forecast.getWindForce() + " m/s");
        rv.setTextViewText(R.id.rain_lbl, "Regen: " + forecast.getPrecipitationChance() + " %");

        rv.setTextViewText(R.id.temp_lbl, forecast.getTemperature() + "°");
        rv.setTextViewText(R.id.temp_detail_lbl, forecast.getTemperatureMin() + "° / " + forecast.getTemperatureMax() + "°");

        rv.setTextViewText(R.id.avgIntensity, "" + forecast.intensityAverage);
        // The average intensity picks its circle colour the same way as each pollen column.
        rv.setInt(R.id.avgIntensity, "setBackgroundResource", getCircleColorResource(forecast.intensityAverage));

        return rv;
    }

    /**
     * Looks up view ids by name at runtime, so columnIndex must be 2 to 7 for date_N and int_N to
     * exist; getIdentifier returns 0 for an unknown name.
     */
    private RemoteViews updatePollenInfo(Context context, RemoteViews rv, int columnIndex, IntensityData intensityData) {
        Resources r = context.getResources();
        int id = r.getIdentifier("date_" + columnIndex, "id", context.getPackageName());
        rv.setTextViewText(id, intensityData.name);

        int idInt = r.getIdentifier("int_" + columnIndex, "id", context.getPackageName());

        rv.setTextViewText(idInt, "" + intensityData.valueNumber);
        rv.setInt(idInt, "setBackgroundResource", getCircleColorResource(intensityData.valueNumber));

        return rv;
    }

    /**
     * Maps intensity 0 to 3 from green to red; any other value, such as -1 or 4, also gets green.
     */
    private int getCircleColorResource(int intensity) {
        switch(intensity) {
            case 0: return R.drawable.wg_circle_green;
            case 1: return R.drawable.wg_circle_yellow;
            case 2: return R.drawable.wg_circle_orange;
            case 3: return R.drawable.wg_circle_red;
            default: return R.drawable.wg_circle_green;
        }
    }

    /**
     * When rv is null, a fresh RemoteViews from the layout receives only the visibility settings
     * below.
     */
    private void updateLayoutAccordingToWidgetSize(AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions, RemoteViews rv) {
        if (rv == null) {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        }

        int pollenConfigs = enabledPollenConfigs();

        // 1: portrait, 2: landscape
        int orientation = context.getResources().getConfiguration().orientation;

        // Determine the size (one is the minimum and the other is the maximum)
        String dimensionWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH;
        String dimensionHeight = orientation == Configuration.ORIENTATION_PORTRAIT ? AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT;

        int width = convertPxToDp(context, newOptions.getInt(dimensionWidth));
        int height = convertPxToDp(context, newOptions.getInt(dimensionHeight));

        Log.d("POLW", "width: " + width + " height: " + height);

        // Width 120 or less hides the description and temperature blocks; 121 to 191 keeps the
        // description's space but hides it; 192 or more shows both.
        if (width <= 120) { // first column
            rv.setViewVisibility(R.id.desc_con, View.GONE);
            rv.setViewVisibility(R.id.temp_con, View.GONE);
        }
        else if (width < 192) { // two columns
            rv.setViewVisibility(R.id.desc_con, View.INVISIBLE);
            rv.setViewVisibility(R.id.temp_con, View.VISIBLE);
        }
        else { // three columns and up
            rv.setViewVisibility(R.id.desc_con, View.VISIBLE);
            rv.setViewVisibility(R.id.temp_con, View.VISIBLE);
        }

        // The preview needs both height above 156 and width of at least 192.
        rv.setViewVisibility(R.id.preview_con, height > 156 && width >= 192 ? View.VISIBLE : View.GONE);

        rv.setViewVisibility(R.id.noPollen, pollenConfigs == 0 ? View.VISIBLE : View.GONE);
        // Each pollen column needs enough width and enough enabled configs; e.g. width 300 with
        // five enabled shows day_2 to day_5, since day_6 needs 320.
        rv.setViewVisibility(R.id.day_2, width >= 192 && pollenConfigs > 0 ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.day_3, width >= 192 && pollenConfigs > 1 ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.day_4, width >= 192 && pollenConfigs > 2 ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.day_5, width >= 256 && pollenConfigs > 3 ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.day_6, width >= 320 && pollenConfigs > 4 ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.day_7, width >= 384 && pollenConfigs > 5 ? View.VISIBLE : View.GONE);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    // is active data personalized
    private boolean isPersonalized() {
        // Returns true as soon as any config is disabled or has a priority other than 2; an empty
        // config list gives false.
        for (PollenConfigData pc : this.pollenConfig) {
            if (!pc.isEnabled || !(pc.priority == 2)) {
                return true;
            }
        }

        return false;
    }

    private ArrayList<PollenConfigData> getFilteredConfig(int priority) {
        ArrayList<PollenConfigData> result = new ArrayList<>();
        // Keeps config order, which sets the order of zero-valued pollens in
        // fillZeroAndPriorityLists.
        for (PollenConfigData e : this.pollenConfig)
            if (e.isEnabled && e.priority == priority)
                result.add(e);

        return result;
    }

    // get number of pollen config values enabled by the user
    private int enabledPollenConfigs() {
        // Counts enabled configs of every priority; the count, not the number of pollens found,
        // sets how many columns show.
        int result = 0;
        for (PollenConfigData pc : this.pollenConfig) {
            result += pc.isEnabled ? 1 : 0;
        }

        return result;
    }
}
