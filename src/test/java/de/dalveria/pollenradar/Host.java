package de.dalveria.pollenradar;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import forecast.ForecastServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowWebView;

/**
 * What Android and the web layer do around the app, under Robolectric: start MainActivity, call a
 * plugin over Capacitor's bridge, place a widget, and run the work queued with JobScheduler.
 */
public final class Host {
    private static int callbackId = 0;

    private Host() {}

    /** MainActivity as Android builds it, on a device that has a WebView; setup() starts it. */
    public static ActivityController<MainActivity> app() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.43";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class);
    }

    public static MainActivity startApp() {
        return app().setup().get();
    }

    /** A call from the web layer to the WidgetCommunication plugin; returns the bridge's answer. */
    public static JSONObject call(MainActivity activity, String method, Object... options) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        JSONObject data = new JSONObject();
        for (int i = 0; i < options.length; i += 2) {
            data.put((String) options[i], options[i + 1]);
        }
        String id = String.valueOf(++callbackId);
        JSONObject message = new JSONObject().put("callbackId", id).put("pluginId", "WidgetCommunication")
                .put("methodName", method).put("options", data);
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());

        String prefix = "window.Capacitor.fromNative(";
        waitFor(() -> {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            return js != null && js.startsWith(prefix) && js.contains("\"callbackId\":\"" + id + "\"");
        });
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    /**
     * A launcher places a widget: an id bound to WidgetProvider, which then gets its update, and
     * the widget's size on a phone's home screen in portrait.
     */
    public static int placeWidget() {
        Context context = RuntimeEnvironment.getApplication();
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider.class, R.layout.widget);
        resizeWidget(widget, 400, 500, 200, 300);
        return widget;
    }

    /** The forecast stand-in, where the app's config.json points, with the key it names. */
    public static ForecastServer forecastServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (InputStream in = context.getAssets().open("config.json")) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            int port = new URL(config.getString("forecast_url")).getPort();
            return ForecastServer.start(port, config.getString("forecast_key"), Path.of("stubs/forecast/forecasts.txt"));
        }
    }

    /** The launcher resizes a widget: new options, then the system's broadcast to the provider. */
    public static void resizeWidget(int widget, int minWidth, int maxWidth, int minHeight, int maxHeight) {
        Context context = RuntimeEnvironment.getApplication();
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(widget, options);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setClass(context, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JobScheduler starts WeatherApi for each work item queued, then the answer is delivered. */
    public static void runQueuedWork() {
        List<JobWorkItem> work = new ArrayList<>(RecordingJobScheduler.queued);
        RecordingJobScheduler.queued.clear();
        for (JobWorkItem item : work) {
            int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
            Robolectric.buildService(WeatherApi.class).create().get().onHandleWork(item.getIntent());
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().skip(sent)
                    .anyMatch(i -> i.getAction().startsWith("ACTION_FORECAST_REQUEST_")));
        }
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Robolectric's JobScheduler records the jobs only; this one keeps their work too. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> queued = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(work);
            return super.enqueue(job, work);
        }

        @Resetter
        public static void forget() {
            queued.clear();
        }
    }
}
