package net.zalralio.moon.manager.astronomy;

/**
 *  Low precision geocentric positions of the Sun (about 0.01°) and the Moon (about 0.3°).
 *  UT stands in for TT.
 **/

public class PlanetData {

    public PlanetData() {
    }

    /**
     * Right ascension and declination (radians) of the Sun (body 0) or the Moon (body 1) at the
     * given Julian Day, and the horizontal parallax (degrees; 0 for the Sun).
     */
    double[] position(int body, double jd) {
        double n = jd - 2451545.0;
        double t = n / 36525.0;
        double lon, lat = 0, par = 0;
        if (body == 0) {
            double g = rev(357.528 + 0.9856003 * n);
            lon = 280.460 + 0.9856474 * n + 1.915 * sin(g) + 0.020 * sin(2 * g);
        } else {
            lon = 218.32 + 481267.881 * t
                    + 6.29 * sin(135.0 + 477198.87 * t) - 1.27 * sin(259.3 - 413335.36 * t)
                    + 0.66 * sin(235.7 + 890534.22 * t) + 0.21 * sin(269.9 + 954397.74 * t)
                    - 0.19 * sin(357.5 + 35999.05 * t) - 0.11 * sin(186.5 + 966404.03 * t);
            lat = 5.13 * sin(93.3 + 483202.02 * t) + 0.28 * sin(228.2 + 960400.89 * t)
                    - 0.28 * sin(318.3 + 6003.15 * t) - 0.17 * sin(217.6 - 407332.21 * t);
            par = 0.9508 + 0.0518 * cos(135.0 + 477198.87 * t) + 0.0095 * cos(259.3 - 413335.36 * t)
                    + 0.0078 * cos(235.7 + 890534.22 * t) + 0.0028 * cos(269.9 + 954397.74 * t);
        }
        double l = Math.toRadians(rev(lon));
        double b = Math.toRadians(lat);
        double e = Math.toRadians(23.439 - 0.0000004 * n);
        double ra = Math.atan2(Math.sin(l) * Math.cos(e) - Math.tan(b) * Math.sin(e), Math.cos(l));
        double dec = Math.asin(Math.sin(b) * Math.cos(e) + Math.cos(b) * Math.sin(e) * Math.sin(l));
        return new double[]{ra, dec, par};
    }

    /**
     * Greenwich mean sidereal time in degrees, 0 ≤ GMST < 360.
     */
    static double gmst(double jd) {
        double n = jd - 2451545.0;
        double t = n / 36525.0;
        return rev(280.46061837 + 360.98564736629 * n + 0.000387933 * t * t - t * t * t / 38710000.0);
    }

    private static double rev(double x) {
        x %= 360.0;
        return x < 0 ? x + 360.0 : x;
    }

    private static double sin(double deg) {
        return Math.sin(Math.toRadians(rev(deg)));
    }

    private static double cos(double deg) {
        return Math.cos(Math.toRadians(rev(deg)));
    }
}
