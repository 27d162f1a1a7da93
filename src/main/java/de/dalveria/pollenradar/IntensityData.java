/*
 * Holds one pollen's level for a date, parsed from a single-character string, with a display name,
 * a text label and a color derived from that level. The constructor maps the jsonId to its German
 * name and fills valueString through getIntensityAsString, so the level must be parsed before that
 * call. IntensityComparator orders these objects by valueNumber, highest first, then by name.
 */
package de.dalveria.pollenradar;

import android.util.Log;

public class IntensityData {
	public String jsonId;
	public String name;
	public String date;
	public String valueString;
	public int valueNumber;

	public IntensityData(String jsonId, String date, String value) {
		// These defaults are set before the try, so if parsing fails, name and valueString stay
		// empty and valueNumber stays 0. jsonId and date are assigned first and are kept.
		name = "";
		valueString = "";
		valueNumber = 0;
		try {
			this.jsonId = jsonId;
			this.date = date;
			// For example, "2" gives 2. An empty or non-numeric string throws and skips the name
			// lookup below.
			this.valueNumber = Integer.parseInt(value);
			this.valueString = getIntensityAsString();

			// Matches exact lowercase ids, including the spaces in the two-word ones; any other id
			// is named "Fehler".
			switch (jsonId) {
				case "abies":
					this.name = "Tanne";
					break;
				case "acer":
					this.name = "Ahorn";
					break;
				case "aesculus":
					this.name = "Rosskastanie";
					break;
				case "alnus":
					this.name = "Erle";
					break;
				case "ambrosia":
					this.name = "Ambrosia";
					break;
				case "artemisia":
					this.name = "Beifu\u00df";
					break;
				case "asteraceae":
					this.name = "Korbbl\u00fctler";
					break;
				case "betula":
					this.name = "Birke";
					break;
				case "carpinus":
					this.name = "Hainbuche";
					break;
				case "castanea":
					this.name = "Kastanie";
					break;
				case "chenopodium":
					this.name = "G\u00e4nsefu\u00df";
					break;
				case "corylus":
					this.name = "Hasel";
					break;
				case "cruciferae":
					this.name = "Kreuzbl\u00fctler";
					break;
				case "cyperaceae":
					this.name = "Sauergr\u00e4ser";
					break;
				case "erica":
					this.name = "Heidekraut";
					break;
				case "fagus":
					this.name = "Buche";
					break;
				case "fraxinus":
					this.name = "Esche";
					break;
				case "fungus":
					this.name = "Schimmel";
					break;
				case "galium":
					this.name = "Labkr\u00e4uter";
					break;
				case "humulus":
					this.name = "Hopfen";
					break;
				case "impatiens":
					this.name = "Springkraut";
					break;
				case "juglans":
					this.name = "Walnuss";
					break;
				case "larix":
					this.name = "L\u00e4rche";
					break;
				case "omnes pollen":
					this.name = "Alle Pollen";
					break;
				case "picea":
					this.name = "Fichte";
					break;
				case "pinaceae":
					this.name = "Kieferngew\u00e4chse";
					break;
				case "pinus":
					this.name = "Kiefer";
					break;
				case "plantago":
					this.name = "Wegerich";
					break;
				case "platanus":
					this.name = "Platane";
					break;
				case "poaceae":
					this.name = "Gr\u00e4ser";
					break;
				case "populus":
					this.name = "Pappel";
					break;
				case "qercus ilex":
					this.name = "Steineiche";
					break;
				case "quercus":
					this.name = "Eiche";
					break;
				case "rumex":
					this.name = "Ampfer";
					break;
				case "salix":
					this.name = "Weide";
					break;
				case "sambucus":
					this.name = "Holunder";
					break;
				case "secale":
					this.name = "Roggen";
					break;
				case "taxus":
					this.name = "Eibe";
					break;
				case "tilia":
					this.name = "Linde";
					break;
				case "ulmus":
					this.name = "Ulme";
					break;
				case "urtica":
					this.name = "Brennnessel";
					break;
				case "varia":
					this.name = "Sonstige";
					break;
				default:
					this.name = "Fehler";
			}
		} catch (Exception e) {
			Log.d("POLW", "error in IntensityData constructor");
		}
	}

	/**
	 * Levels 0 to 2 each get their own color; 3 and every other value, including negatives, share
	 * the last one.
	 */
	String getIntensityColor() {
		String color = "";
		switch (valueNumber) {
			case 0:
				color = "#89BA09";
				break;
			case 1:
				color = "#FFBB02";
				break;
			case 2:
				color = "#FF8801";
				break;
			case 3:
			default:
				color = "#FF351D";
				break;
		}
		return color;
	}

	String getIntensityAsString() {
		String name = "";
		// Level 1 has no padding, unlike 0, 2 and 3. Values outside 0 to 3 yield only nine
		// non-breaking spaces.
		switch (valueNumber) {
			case 0:
				name = "\u00a0keine\u00a0"; // non-breaking spaces used as hack to make width of the text container as wide as necessary
				break;
			case 1:
				name = "schwach";
				break;
			case 2:
				name = "\u00a0mittel\u00a0";
				break;
			case 3:
				name = "\u00a0stark\u00a0";
				break;
			default:
				name = "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
				break;
		}
		return name;
	}

}
