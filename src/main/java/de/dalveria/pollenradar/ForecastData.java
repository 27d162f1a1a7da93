/*
 * Holds one day's forecast for a location as raw fixed-width strings and derives display values by
 * cutting characters at set positions. parsePollenIntensity must run before
 * defineAverageIntensity, because the average reads the pollenIntensity map that parsing fills.
 * The average then weights each enabled pollen's level by its configured priority.
 */
package de.dalveria.pollenradar;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ForecastData {
    public String date = "";
    public String zip = "";
    public String pollenForecast = "";
    public String weatherForecast = "";
    /**
     * Keyed by the pollen names used in parsePollenIntensity; the jsonId lookups in
     * defineAverageIntensity only find an entry when the two match exactly.
     */
    Map<String, IntensityData> pollenIntensity = new HashMap< String, IntensityData >();
    public int intensityAverage = 0;
    public String location = "";

    public String getWindForce() { return weatherForecast.substring(278,280); }

    public String getPrecipitationChance() { return weatherForecast.substring(268,270); }

    /**
     * Takes four characters, trims the padding, parses a decimal and rounds half up, so " 7.5"
     * gives 8 and "-2.5" gives -2.
     */
    public String getTemperatureMin() { return Integer.toString((int) Math.round(Double.parseDouble(weatherForecast.substring(251,255).trim()))); }

    public String getTemperatureMax() { return Integer.toString((int) Math.round(Double.parseDouble(weatherForecast.substring(246,250).trim()))); }

    public String getTemperature() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int start = 6 + (hour * 5); // each hour takes 5 chars
        // Uses the device's local time zone: hour 0 reads characters 6 to 9 and hour 23 reads
        // characters 121 to 124.
        return Integer.toString((int) Math.round(Double.parseDouble(weatherForecast.substring(start,start+4))));
    }

    public void parsePollenIntensity()         // parse one intensity digit per pollen from the forecast string into pollenIntensity
    {
        final String [] pollenNames = {
                "abies",
                "acer",
                "aesculus",
                "alnus",
                "ambrosia",
                "artemisia",
                "asteraceae",
                "betula",
                "carpinus",
                "castanea",
                "chenopodium",
                "corylus",
                "cruciferae",
                "cyperaceae",
                "erica",
                "fagus",
                "fraxinus",
                "fungus",
                "galium",
                "humulus",
                "impatiens",
                "juglans",
                "larix",
                "picea",
                "pinaceae",
                "pinus",
                "plantago",
                "platanus",
                "poaceae",
                "populus",
                "quercus",
                "qercus ilex",
                "rumex",
                "salix",
                "sambucus",
                "secale",
                "taxus",
                "tilia",
                "ulmus",
                "urtica",
                "varia"
        };

        try {
            // A string shorter than 47 characters stops the loop, keeping the entries already
            // added.
            for (int t = 0; t < pollenNames.length; t ++) {
                // Pollen t takes the single character at index 6 + t, so the list order must
                // follow the string's layout. A non-digit there still stores an entry, and the
                // IntensityData constructor leaves its value at 0.
                pollenIntensity.put(pollenNames[t], new IntensityData( pollenNames[t], this.date,  pollenForecast.substring(6 + t, 6 + t + 1)));
            }

        } catch (Exception e) {
            Log.d("POLW", "parsePollenIntensity: error while parsing: "+ e.getMessage());
        }
    }

    void defineAverageIntensity (ArrayList<PollenConfigData> Pollen)
    {
        IntensityData intensity = null;
        float PollenPriority = 0;
        float PollenValueSum = 0;

        for (PollenConfigData pollen : Pollen) {
            // A jsonId that parsePollenIntensity did not store is left out.
            intensity = pollenIntensity.get(pollen.jsonId);
            // Pollen at level 0 are skipped, so they neither lower the average nor add weight.
            if (pollen.isEnabled && intensity != null && intensity.valueNumber > 0) {
                PollenValueSum += intensity.valueNumber * pollen.priority;
                PollenPriority += pollen.priority;
            }
        }

        // With no enabled pollen above zero, the previous intensityAverage (initially 0) is kept.
        // Example: levels 1 and 3 with priorities 2 and 1 give 5 / 3 = 1.67, which is stored as 2.
        if (PollenPriority != 0) {
            intensityAverage = (int) Math.ceil(PollenValueSum/PollenPriority);    // must be > 0, so ceil (not round) is necessary
        }

        if (intensityAverage < 0) {intensityAverage = 0;}
    }

}
