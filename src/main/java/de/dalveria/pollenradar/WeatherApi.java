/*
 * Fetches a pollen forecast for a postcode and passes the raw response to the widget provider.
 * onCreate loads the server URL and API key from config.json in the app assets and sets up one
 * Volley queue shared by all instances of the service. enqueueWork schedules a job, and
 * onHandleWork builds a URL from the zip extra and today's date. The asynchronous Volley callbacks
 * then broadcast a success or failure action, with the response body, to every placed widget of
 * WidgetProvider.
 */
package de.dalveria.pollenradar;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApi extends JobIntentService {

    /**
     * JobIntentService uses this id to group the work, so it must not clash with other job ids in
     * the app.
     */
    private static final int JOB_ID = 13;

    /**
     * Both start empty and are set in onCreate from the asset config; if parsing fails they stay
     * empty.
     */
    private String FORECAST_SERVER;
    private String API_KEY;

    /**
     * Static, so it outlives each service instance and is shared by all of them.
     */
    private static RequestQueue queue;

    public WeatherApi(){
        FORECAST_SERVER = "";
        API_KEY = "";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service lifecycle runs onCreate before onHandleWork, so the URL, the key and the
        // queue are ready before any request is built.
        String jsonStr = loadJSONFromAsset(this.getApplicationContext(), "config.json");
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            FORECAST_SERVER = jObj.getString("forecast_url");
            API_KEY = jObj.getString("forecast_key");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prepareQueue();
    }

    /**
     * Reads the whole asset into one buffer sized by available(), decodes it as UTF-8 and returns
     * null on any IOException.
     */
    private String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A missing "zip" extra gives null, which string concatenation turns into the text "null"
        // in the URL.
        String zip = intent.getStringExtra("zip");
        Log.d("POLW", "onHandleWork: " + zip);

        // sendRequest only enqueues the request, so this method returns before the reply arrives;
        // Volley runs the listeners on the main thread.
        sendRequest(getForecastUrl(zip));
    }

    /**
     * Entry point for callers; it schedules onHandleWork on this class under JOB_ID.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, WeatherApi.class, JOB_ID, work);
    }

    private void prepareQueue(){
        // Instantiate the RequestQueue.
        if(queue == null) {
            queue = Volley.newRequestQueue(this);
        }
    }

    /**
     * Builds the date as the year minus 2000, then a two-digit month and a two-digit day; Calendar
     * months start at 0, so month index 2 becomes "03", and day 9 becomes "09".
     */
    private String getCurrentDate(){
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2000;
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        return Integer.toString(year) + (month<10?"0":"") + Integer.toString(month) + (day<10?"0":"") + Integer.toString(day);
    }

    private String getForecastUrl(String zip){
        // Appends the query directly, so FORECAST_SERVER must not carry its own query string.
        return FORECAST_SERVER + "?zip=" + zip + "&date=" + getCurrentDate();
    }

    private void sendRequest(String url){

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Passes the body string on unparsed.
                        broadcast("ACTION_FORECAST_REQUEST_SUCCESS", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("POLW", "sendRequest, web request failed: " + error.getMessage());
                // A failure sends a null forecast extra, so the receiver tells the two outcomes
                // apart by action.
                broadcast("ACTION_FORECAST_REQUEST_FAILED", null);
            }
        }){
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/text");
                // Sends the key from config.json as a header on every request.
                headers.put("x-api-key", API_KEY);
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * send the forecast result to the widget provider & update widget
     */
    private void broadcast(final String action, String forecast){

        // Explicit intent to WidgetProvider; the action names the outcome and "forecast" holds the
        // body or null.
        Intent widgetIntent = new Intent(this, WidgetProvider.class);
        widgetIntent.setAction(action);
        widgetIntent.putExtra("forecast", forecast);
        // Lists every widget instance of this provider so the receiver can update each one.
        int ids[] = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WidgetProvider.class));
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        this.sendBroadcast(widgetIntent);
    }
}
