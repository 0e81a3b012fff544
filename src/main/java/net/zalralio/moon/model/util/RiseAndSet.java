/*
 * Immutable carrier for one day's four rise and set strings and the observer's altitude, latitude
 * and longitude; every field is set once in the constructor and only read back through getters.
 */
package net.zalralio.moon.model.util;

/**
 * Sun and Moon rise and set times for one day and place, already formatted as text ("--:--" when
 * there is no location), with the observer's coordinates.
 */
public class RiseAndSet {

    private final String dateSunrise;
    private final String dateSunset;
    private final String dateMoonrise;
    private final String dateMoonset;
    private final double altitude;
    /**
     * No range check is made on latitude or longitude; they are kept exactly as passed.
     */
    private final double latitude;
    private final double longitude;

    /**
     * Four Strings then three doubles, so swapping sunrise with sunset or latitude with longitude
     * compiles and goes unnoticed.
     */
    public RiseAndSet(String dateSunrise, String dateSunset, String dateMoonrise, String dateMoonset,
                      double altitude, double latitude, double longitude) {
        this.dateSunrise = dateSunrise;
        this.dateSunset = dateSunset;
        this.dateMoonrise = dateMoonrise;
        this.dateMoonset = dateMoonset;
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDateSunrise() {
        return dateSunrise;
    }

    public String getDateSunset() {
        return dateSunset;
    }

    public String getDateMoonrise() {
        return dateMoonrise;
    }

    public String getDateMoonset() {
        return dateMoonset;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
