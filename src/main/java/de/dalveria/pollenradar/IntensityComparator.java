package de.dalveria.pollenradar;

import java.util.Comparator;

/**
 * Orders by intensity, highest first. Equal intensities are ordered alphabetically by display
 * name.
 */
class IntensityComparator implements Comparator<IntensityData> {

    @Override
    public int compare(IntensityData pd1, IntensityData pd2) {
        // Descending order for integer part
        if (pd1.valueNumber == pd2.valueNumber) {
            return pd1.name.compareTo(pd2.name); // name can be chosen as the second comparison criterion
        } else {
            return pd1.valueNumber > pd2.valueNumber ? -1 : 1;
        }
    }

}
