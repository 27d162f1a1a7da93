/*
 * Holds per-pollen settings, each made of an identifier, an enabled flag and a priority, plus a
 * built-in default set. getDefault parses an embedded JSON array through Gson into a list of these
 * objects, building a new list with new objects on each call.
 */
package de.dalveria.pollenradar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PollenConfigData {

    /**
     * Matched by name against the jsonId values in the default list; empty until set.
     */
    public String jsonId;
    public boolean isEnabled;
    public int priority;

    /**
     * Gson uses this no-arg constructor when it builds each element, so any field missing from a
     * JSON element keeps the value set here.
     */
    public PollenConfigData(){
        jsonId = "";
        isEnabled = true;
        priority = 2;
    }

    /**
     * Builds the default settings list from the literal below.
     */
    public static ArrayList<PollenConfigData> getDefault(){
        Gson gson = new GsonBuilder().create();

        // Forty entries, each enabled with priority 2, the same as the constructor defaults; the
        // keys must equal the public field names because Gson maps fields by name.
        String json = "[{\"jsonId\":\"abies\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"acer\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"aesculus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"alnus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"ambrosia\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"artemisia\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"asteraceae\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"betula\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"carpinus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"castanea\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"chenopodium\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"corylus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"cruciferae\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"cyperaceae\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"erica\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"fagus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"fraxinus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"fungus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"galium\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"humulus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"impatiens\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"juglans\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"larix\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"picea\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"pinus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"plantago\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"platanus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"poaceae\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"populus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"quercus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"qercus ilex\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"rumex\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"salix\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"sambucus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"secale\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"taxus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"tilia\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"ulmus\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"urtica\",\"isEnabled\":true,\"priority\":2},{\"jsonId\":\"varia\",\"isEnabled\":true,\"priority\":2}]";
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // ArrayList.class would lose, so the elements come back as PollenConfigData rather than as
        // maps.
        Type type = new TypeToken<ArrayList<PollenConfigData>>(){}.getType();
        ArrayList<PollenConfigData> result = gson.fromJson(json, type);

        return result;
    }

}
