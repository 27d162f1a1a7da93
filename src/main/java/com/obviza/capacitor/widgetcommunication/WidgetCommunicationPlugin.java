package com.obviza.capacitor.widgetcommunication;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * configure must be called before any other method. Until then the others only log, and get and
 * keys answer null.
 */
@CapacitorPlugin(name = "WidgetCommunication")
public class WidgetCommunicationPlugin extends Plugin {

    private WidgetCommunication implementation;

    // An unconfigured instance until configure runs, so early calls reach its "Not configured" guard.
    @Override
    public void load() {
        implementation = new WidgetCommunication(getContext());
    }

    @PluginMethod
    public void configure(PluginCall call) {
        // On Android, group and suite are not used; data is shared via SharedPreferences
        String groupIdentifier = call.getString("group");
        String suiteName = call.getString("suite");
        // A repeated configure replaces the instance. Every instance opens the same preferences
        // file, so stored values survive the swap.
        implementation = new WidgetCommunication(getContext());
        implementation.configure(groupIdentifier, suiteName);
        call.resolve();
    }

    @PluginMethod
    public void get(PluginCall call) {
        String key = call.getString("key");
        JSObject ret = new JSObject();
        // An unknown key resolves with value null instead of rejecting the call.
        ret.put("value", implementation.get(key));
        call.resolve(ret);
    }

    @PluginMethod
    public void set(PluginCall call) {
        String key = call.getString("key");
        String value = call.getString("value");
        implementation.set(key, value);
        call.resolve();
    }

    @PluginMethod
    public void del(PluginCall call) {
        String key = call.getString("key");
        implementation.del(key);
        call.resolve();
    }

    @PluginMethod
    public void delAll(PluginCall call) {
        implementation.delAll();
        call.resolve();
    }

    @PluginMethod
    public void keys(PluginCall call) {
        JSObject ret = new JSObject();
        // The keys go to the web layer as a JSON array, or null when the instance reports it is
        // not configured.
        ret.put("keys", JSObject.wrap(implementation.keys()));
        call.resolve(ret);
    }
}
