package net.zalralio.moon.manager.astronomy;

/**
 *  Rise and set times of the Sun and the Moon for one local day, found by an hourly search
 *  of the altitude above the standard altitude, each crossing refined by bisection.
 **/

public class RiseSet {

    /**
     * Body 0 is the Sun and 1 the Moon. jd0 is the Julian Day (UT) of the local midnight. first is
     * the rise and second the set, as fractions of the local day, or -1.0 when there is none that
     * day; of two crossings the first is kept.
     */
    public static TimePair getTimes(int body, double jd0, ObsInfo obs, PlanetData pd) {
        TimePair times = new TimePair(-1.0, -1.0);
        if (body != 0 && body != 1) {
            return times;
        }
        double prev = altitude(body, jd0, obs, pd);
        for (int k = 1; k <= 24; k++) {
            double next = altitude(body, jd0 + k / 24.0, obs, pd);
            boolean rise = prev < 0 && next >= 0;
            boolean set = prev >= 0 && next < 0;
            if ((rise && times.first < 0) || (set && times.second < 0)) {
                double lo = jd0 + (k - 1) / 24.0;
                double hi = jd0 + k / 24.0;
                while (hi - lo >= 1e-4) {
                    double mid = (lo + hi) / 2;
                    if ((altitude(body, mid, obs, pd) < 0) == rise) {
                        lo = mid;
                    } else {
                        hi = mid;
                    }
                }
                if (rise) {
                    times.first = (lo + hi) / 2 - jd0;
                } else {
                    times.second = (lo + hi) / 2 - jd0;
                }
            }
            prev = next;
        }
        return times;
    }

    /**
     * Altitude of the body above its standard altitude (Sun -0.8333°, Moon 0.7275 π - 0.5667°), in
     * degrees.
     */
    private static double altitude(int body, double jd, ObsInfo obs, PlanetData pd) {
        double[] p = pd.position(body, jd);
        double phi = Math.toRadians(obs.lat.degrees);
        double h = Math.toRadians(PlanetData.gmst(jd) + obs.lon.degrees) - p[0];
        double sinAlt = Math.sin(phi) * Math.sin(p[1]) + Math.cos(phi) * Math.cos(p[1]) * Math.cos(h);
        double h0 = body == 0 ? -0.8333 : 0.7275 * p[2] - 0.5667;
        return Math.toDegrees(Math.asin(sinAlt)) - h0;
    }
}
