/*
 * Maps between an event name and its position in a fixed table.
 */
package com.brilavik.model.client.xml.travelGuard;

class Type {

    private static String types[] = {
            "FLIGHT DEPARTURE", // 0
            "FLIGHT ARRIVAL", // 1
            "TRAIN DEPARTURE", // 2
            "TRAIN ARRIVAL", // 3
            "HOTEL ARRIVAL DAY", // 4
            "HOTEL DEPARTURE DAY", // 5
            "CAR_RESERVATION_START", // 6
            "CAR_RESERVATION_END", // 7
            "TRIP_OBSERVATION" // 8
    };

    public static String getTypeByIndex(int i) {
        return types[i];
    }

    /**
     * Compares ignoring case, so "flight arrival" gives 1; an unknown or null name gives -1.
     * getTypeByIndex, by contrast, throws for an index outside 0 to 8.
     */
    public static int getIndexOf(String needle) {

        for (int i = 0; i < types.length; i++) {
            if (types[i].equalsIgnoreCase(needle))
                return i;
        }

        return -1;
    }

}
