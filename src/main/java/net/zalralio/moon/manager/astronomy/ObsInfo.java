package net.zalralio.moon.manager.astronomy;

/**
 *  Observer position, at sea level.
 **/

public class ObsInfo {
    final Latitude lat;
    final Longitude lon;

    public ObsInfo(Latitude lat, Longitude lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
