/*
 * Drives the WidgetCommunication plugin the way the web layer does: each test posts a JSON message
 * through Host.call into the Capacitor bridge of a started MainActivity and parses the answer the
 * bridge evaluates back into the WebView. The @Before step configures the plugin with a group
 * first, since the tests rely on it and one test checks that calls made without it neither store
 * nor return values. Results are checked twice, through the plugin's own get and keys answers and
 * directly in the app's SharedPreferences file. Widget updates are checked by filtering the
 * broadcasts Robolectric records.
 */
package com.obviza.capacitor.widgetcommunication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.dalveria.pollenradar.Host;
import de.dalveria.pollenradar.MainActivity;
import de.dalveria.pollenradar.WidgetProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The web layer's calls to the plugin, sent over Capacitor's bridge from a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WidgetCommunicationPluginTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void configure() throws Exception {
        // setup() takes the activity through create, start and resume, so the bridge and its
        // WebView exist before the first call.
        controller = Host.app().setup();
        activity = controller.get();
        assertTrue(Host.call(activity, "configure", "group", "group.pollenradar").getBoolean("success"));
    }

    /**
     * The preferences file the plugin is seen to write to, opened directly so storage can be
     * checked apart from the plugin's own answers.
     */
    private SharedPreferences file() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences("de.dalveria.pollenradar.preferences", Context.MODE_PRIVATE);
    }

    private void set(String key, String value) throws Exception {
        Host.call(activity, "set", "key", key, "value", value);
    }

    /**
     * Unwraps the answer's data object, where the plugin puts results such as value and keys.
     */
    private JSONObject data(String method, Object... options) throws Exception {
        return Host.call(activity, method, options).getJSONObject("data");
    }

    @Test
    public void getReturnsWhatSetStored() throws Exception {
        set("widgetZip", "80331");
        set("widgetCity", "München");

        assertEquals("80331", data("get", "key", "widgetZip").getString("value"));
        assertEquals("München", data("get", "key", "widgetCity").getString("value"));
        // A key that was never set gives no value (JSON null or absent) rather than an error.
        assertTrue(data("get", "key", "neverSet").isNull("value"));
        assertEquals("München", file().getString("widgetCity", null));
    }

    @Test
    public void callsBeforeConfigureAnswerWithoutStoring() throws Exception {
        // A second activity that was never configured; it shares the application, and so the
        // preferences file, with the one set up in configure().
        MainActivity fresh = Host.startApp();
        Host.call(fresh, "set", "key", "widgetZip", "value", "80331");
        assertTrue(Host.call(fresh, "get", "key", "widgetZip").getJSONObject("data").isNull("value"));
        // The file is read directly, so this shows the set was dropped and not just hidden from
        // get.
        assertFalse(file().contains("widgetZip"));
    }

    @Test
    public void delRemovesOneKeyAndDelAllEveryKey() throws Exception {
        set("a", "1");
        set("b", "2");
        // A key written without the plugin, so delAll is shown to clear the whole file and not
        // only the keys set through it.
        file().edit().putString("written elsewhere", "3").commit();

        Host.call(activity, "del", "key", "a");
        assertFalse(file().contains("a"));
        assertTrue(file().contains("b"));

        Host.call(activity, "delAll");
        assertTrue(file().getAll().isEmpty());
    }

    @Test
    public void keysListsTheStoredKeys() throws Exception {
        set("widgetZip", "80331");
        set("widgetCity", "München");

        JSONArray keys = data("keys").getJSONArray("keys");
        List<Object> sorted = new java.util.ArrayList<>();
        for (int i = 0; i < keys.length(); i++) sorted.add(keys.get(i));
        // The keys are sorted before comparing, so the check does not depend on the order the
        // plugin lists them in.
        sorted.sort(null);
        assertEquals(List.of("widgetCity", "widgetZip"), sorted);
    }

    @Test
    public void aStoredValueReachesTheWidgetsUntilTheAppStops() throws Exception {
        // The widget is placed before set, because the update carries the ids of the placed
        // widgets.
        int widget = Host.placeWidget();

        set("widgetCity", "München");
        // waitFor idles the main looper between checks until the first update broadcast is
        // recorded.
        Host.waitFor(() -> !updates().isEmpty());
        Intent update = updates().get(0);
        assertEquals(WidgetProvider.class.getName(), update.getComponent().getClassName());
        assertEquals("widgetCity", update.getStringExtra("preference"));
        assertArrayEquals(new int[] {widget}, update.getIntArrayExtra("appWidgetIds"));

        // Pausing and stopping the activity ends the updates: after this, set still stores the
        // value but sends nothing more.
        controller.pause().stop();
        set("widgetCity", "Berlin");
        // Waiting for the write to reach the file ensures the plugin has handled the call before
        // the updates are counted.
        Host.waitFor(() -> "Berlin".equals(file().getString("widgetCity", null)));
        assertEquals(1, updates().size());
    }

    /**
     * Every recorded broadcast with the update action, in sending order; Robolectric keeps them
     * for the whole test, so the count only grows.
     */
    private List<Intent> updates() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "ACTION_PREFERENCES_UPDATE".equals(i.getAction())).collect(Collectors.toList());
    }
}
