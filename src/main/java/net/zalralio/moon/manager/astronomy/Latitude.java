package net.zalralio.moon.manager.astronomy;

/**
 *  Geographic latitude in degrees, north positive.
 **/

public class Latitude {
    final double degrees;

    public Latitude(double degrees) {
        this.degrees = degrees;
    }
}
