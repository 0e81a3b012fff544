package net.zalralio.moon.manager.astronomy;

/**
 *  Geographic longitude in degrees, east positive.
 **/

public class Longitude {
    final double degrees;

    public Longitude(double degrees) {
        this.degrees = degrees;
    }
}
