/*
 * Computes the moon's state for a calendar day from an analytic orbit model and caches one Moon
 * per day. getDay looks up a key built from the year and day-of-year. On a miss, createMoonForDay
 * calls getPhasePosition, which also leaves the moon distance in a shared static field, and then
 * finds the nearest full, new and quarter moons with calculateNextFrom. The week and month helpers
 * walk a cloned calendar day by day through getDay. The static currentDay and currentMoon are
 * filled lazily and shared by every caller.
 */
package net.zalralio.moon.manager;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

import net.zalralio.moon.helpers.PhaseHelper;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.helpers.ZodiacHelper;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.ui.util.LogHelper;

/**
 * PhaseManager.class - methods to manage Phases Dates.
 */
public class PhaseManager {

    private static final String TAG = LogHelper.makeLogTag(PhaseManager.class);

    /**
     * Days in one phase cycle; the moon age is the phase fraction times this value.
     */
    private static final double _synmonth = 29.5305882;
    /**
     * Both are filled lazily by their getters, and their setters replace them for every caller.
     */
    private static Moon currentMoon;
    private static Calendar currentDay;

    public static final int A_WEEK = 7;
    public static final int A_WEEK_PREV = -7;
    private static final int TEN_DAYS = 10;

    public static void calculateCurrentPhase() {
        Calendar c = getCurrentDay();
        Moon day = getDay(c);
        setCurrentMoon(day);
    }

    /**
     * Written as a side effect of every getPhasePosition call, so it holds the distance for the
     * last time evaluated, which need not be the requested day.
     */
    private static double _moonDistance;

    /**
     * Keyed by getCacheKey; getDay empties it completely once it holds more than 200 entries.
     */
    private static TreeMap<String, Moon> cache = new TreeMap<>();

    public static void setCurrentMoon(Moon m) {
        currentMoon = m;
    }

    private static final long EPOCH = 631065600000L;
    private static final long year = 31556925302L; // msec per year
    private static final long lmonth = 2360584684L; // msec per lunar month
    private static final double msmax = 384401.0; // semi-major axis of the moon orbit (km)
    private static final double mecc = 0.0549; // moon eccentricity
    private static final double ECCEN = 0.01671332; // solar eccentricity
    private static final double EPSILONg = 4.876507578; // solar epsilon at epoch
    private static final double OMEGAg = 4.935239985; // solar perigee
    private static final double lzero = 5.556284437; // lunar mean longitude at epoch
    private static final double Pzero = 0.634259806; // lunar perigee at epoch
    private static final double Pprec = 2.250426e-11; // lunar precession
    private static final double Cec = 0.1097568; // equation of centre
    private static final double Ca3 = 0.0064577;
    private static final double Cac = 0.0032428;
    private static final double Ca4 = 0.0037350;
    private static final double Cev = 0.0222337; // correction params
    private static final double Cv = 0.0114895;

    /**
     * Solves Kepler's equation for the mean anomaly m and returns the true anomaly.
     */
    private static double Kepler(double m, double ecc) {

        // Converts between the true anomaly v and the eccentric anomaly E through tan(E/2) =
        // tan(v/2) / sqrte.
        double sqrte = Math.sqrt((1.0 + ecc) / (1.0 - ecc));

        // Starting guess for the true anomaly. When the correction is below 1e-12 (zero
        // eccentricity, or m at a multiple of PI), the guess is returned directly.
        double de = 2.0 * ecc * Math.sin(m);
        double e = m + de;

        if (Math.abs(de) < 1.0e-12) {
            return e;
        }

        e = 2.0 * Math.atan(Math.tan(e / 2.0) / sqrte);

        double dm;
        // Newton's method on E - ecc*sin(E) = m, stopping once the residual is at most 1e-12.
        do {
            dm = e - ecc * Math.sin(e) - m;
            e -= dm / (1.0 - ecc * Math.cos(e));
        } while (Math.abs(dm) > 1.0e-12);

        // Converts back to the true anomaly and moves it into 0 .. 2*PI.
        e = 2.0 * Math.atan(sqrte * Math.tan(e / 2.0));
        if (e < 0) {
            e += 2.0 * Math.PI;
        }

        return e;
    }

    private static double fixAngle(double a) {
        // Wraps degrees into 0 .. 360: -10 gives -10 + 360 = 350, and 370 gives 10.
        return a - 360.0 * (Math.floor(a / 360.0));
    }

    /**
     * Returns the phase angle (0 .. 2*PI) for the given time and updates the moon distance.
     */
    private static double getPhasePosition(final long t) {
        // L % year and L % lmonth keep only the time into the current solar year and lunar month,
        // so the mean angles stay small for any t.
        long L = t - EPOCH;
        // solar mean anomaly and longitude
        double Ms = 2.0 * Math.PI * (L % year) / year + EPSILONg - OMEGAg;
        double sunLongitude = Kepler(Ms, ECCEN) + OMEGAg;
        // lunar mean longitude and mean anomaly
        double l = 2.0 * Math.PI * (L % lmonth) / lmonth + lzero;
        double Mm = l - L * Pprec - Pzero;
        double Ev = Cev * Math.sin(2.0 * (l - sunLongitude) - Mm); // evection
        double Ae = Cac * Math.sin(Ms); // annual equation
        double mm = Mm + Ev - Ae - Ca3 * Math.sin(Ms);
        double ll = l + Ev + Cec * Math.sin(mm) - Ae + Ca4 * Math.sin(2.0 * mm);
        // Lunar minus solar longitude, in turns, reduced to its fractional part and scaled to
        // radians. 0 is new moon and PI is full moon, where (1 - cos) * 50 gives 0 and 100.
        double PHI = (ll + Cv * Math.sin(2.0 * (ll - sunLongitude)) - sunLongitude) / (2.0 * Math.PI);
        PHI = PHI - Math.floor(PHI);
        PHI *= (2.0 * Math.PI);

        // 6.2886 * (Math.PI / 180) turns 6.2886 degrees into radians. The result is whole kilometres: a
        // cosine term of 1 gives about 363297, and -1 gives about 405505.
        double moonDIST = (mecc * Math.cos(mm + Math.sin(mm) * 6.2886 * (Math.PI / 180)) + 1.0);
        _moonDistance = Math.round(((msmax * (1 - mecc * mecc)) / moonDIST));

        return PHI;
    }

    /**
     * Time of day is not part of the key, so later requests for the same date get the Moon
     * computed at the first request's time. Example: year 2030 and day-of-year 5 give "_20305".
     */
    private static String getCacheKey(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_YEAR);
        return "_" + cal.get(Calendar.YEAR) + day;
    }

    public static Moon getDay(Calendar cal) {
        if (cache == null) {
            cache = new TreeMap<>();
        } else if (cache.size() > 200) {
            cache.clear();
        }
        String key = getCacheKey(cal);

        try {
            // Returns the shared cached instance, so changes a caller makes to it (such as
            // setEmpty) persist for later lookups.
            if (cache.containsKey(key)) {
                Moon m = cache.get(key);
                Log.v(TAG, "Moon Cached Found...: " + cache.size() + " elements");
                return m;
            } else {
                return createMoonForDay(cal, key);
            }
        } catch (NullPointerException npe) {
            return createMoonForDay(cal, key);
        }
    }

    private static Moon createMoonForDay(Calendar cal, String key) {
        long time = cal.getTimeInMillis();

        double phasePosition = getPhasePosition(time);
        // keep the distance of this day before the next-phase searches overwrite it
        double moonDistance = _moonDistance;
        // Adding 5e-05 rad before rounding pushes exact half-degree ties upward. Example: a
        // phasePosition of PI gives 180.003 degrees, which rounds to 180.
        int degree = (int) Math.round(Math.toDegrees(phasePosition + 5e-05));
        double fixedDegree = fixAngle(degree);
        // Example: 180 degrees gives 0.5 * _synmonth, about 14.77 days.
        double moonAge = (fixedDegree / 360) * _synmonth;
        // PI/2 gives (1 - 0) * 50 = 50; the +0.5 and the int cast round half up to a whole
        // percent.
        double illuminationPercent = (1 - Math.cos(phasePosition)) * 50;
        illuminationPercent = (int) (illuminationPercent + 0.5);
        boolean isWaning = phasePosition > Math.PI;

        PhaseHelper.Phase phase = calculateCurrentPhase(moonAge, (int) illuminationPercent);

        // This call overwrites the hour, minute and second of cal with the current clock time,
        // before the clone below is taken.
        ZodiacHelper.Zodiac zodiacSign = ZodiacManager.getZodiacSign(cal);

        // calculateNextFrom settles on the nearest matching moment, so this full moon may lie up
        // to half a lunar month before time as well as after it.
        long nextFullMoon = calculateNextFrom(Math.PI, time);

        // If the full moon is ahead, the new-moon search starts half a lunar month before it,
        // otherwise half a month after, so the new moon found is adjacent to that full moon.
        long nextNewMoon = calculateNextFrom(0,
                nextFullMoon > time ? nextFullMoon - lmonth / 2 : nextFullMoon + lmonth / 2);

        // The midpoint of the two lies near a quarter, and each quarter search settles on the
        // nearest quarter of its kind from there.
        long quarterSearchStart = ((nextFullMoon + nextNewMoon) / 2);

        long firstQuarter = calculateNextFrom(Math.PI / 2, quarterSearchStart);
        long lastQuarter = calculateNextFrom(Math.PI * 3 / 2, quarterSearchStart);

        Moon moon = new Moon(phase, zodiacSign, (Calendar) cal.clone());

        moon.setPercentage((int) illuminationPercent);
        moon.setDegree(degree);
        moon.setAge(moonAge);
        moon.setWaning(isWaning);
        moon.setMoonDistance(moonDistance);
        moon.setNextFull(nextFullMoon);
        moon.setNextNew(nextNewMoon);
        moon.setLastQuarter(lastQuarter);
        moon.setFirstQuarter(firstQuarter);

        try {
            cache.put(key, moon);
            Log.v(TAG, "Moon Cached NOT Found...: " + cache.size() + " elements");
        } catch (NullPointerException npe) {
            Log.e(TAG, "Moon Cached Error " + npe.getMessage());
        }
        return moon;
    }

    /**
     * Moves the time toward the nearest moment with the desired phase until it is within a minute.
     */
    private static long calculateNextFrom(double desiredPhase, long now) {
        // cycleFraction is how far ahead the desired phase is, in 0 .. 1. Under half a cycle the
        // time steps forward; otherwise it steps back by the remainder. Example: current PI/2 and
        // desired PI give 0.25, a forward step of lmonth/4 = 590146171 ms. Passes repeat until a
        // step is at most one minute.
        long stepMillis;
        do {
            double currentPhase = getPhasePosition(now);

            double cycleFraction = (desiredPhase - currentPhase) / (2 * Math.PI);
            cycleFraction = cycleFraction - Math.floor(cycleFraction);

            if (cycleFraction < 0.5) {
                stepMillis = Math.round(lmonth * cycleFraction);
                now += stepMillis;
            } else {
                cycleFraction = 1 - cycleFraction;
                stepMillis = Math.round(lmonth * cycleFraction);
                now -= stepMillis;
            }
        } while (stepMillis > 60 * 1000);
        return now;
    }


    private static PhaseHelper.Phase calculateCurrentPhase(double age, int percentage) {
        PhaseHelper.Phase phase = PhaseHelper.Phase.Undefined;

        age = age % 29.530588853;

        // The age is rounded to whole days before the tests, so the fractional bounds act on
        // integers: 0 or 29+ LunaNueva, 1-6 CrecienteIluminante, 7 CuartoCreciente, 8-14
        // GibosaIluminante, 15 LunaLlena, 16-21 GibosaMenguante, 22 CuartoMenguante, 23-28
        // CrecienteMenguante. Every d falls into a branch, so Undefined is never returned.
        // Example: age 14.77 rounds to 15, giving LunaLlena.
        long d = Math.round(age);

        if (d < 1.0 || d >= 29.0) {
            phase = PhaseHelper.Phase.LunaNueva;
        } else if (d >= 1.0 && d < 6.6) {
            phase = PhaseHelper.Phase.CrecienteIluminante;
        } else if (d < 8.0) {
            phase = PhaseHelper.Phase.CuartoCreciente;
        } else if (d >= 8.0 && d < 14.1) {
            phase = PhaseHelper.Phase.GibosaIluminante;
        } else if (d <= 15.3) {
            phase = PhaseHelper.Phase.LunaLlena;
        } else if (d > 15.3 && d < 22) {
            phase = PhaseHelper.Phase.GibosaMenguante;
        } else if (d == 22) {
            phase = PhaseHelper.Phase.CuartoMenguante;
        } else if (d < 29) {
            phase = PhaseHelper.Phase.CrecienteMenguante;
        }

        // An illumination of exactly 100 or 0 overrides the result from the age.
        if (percentage == 100) {
            phase = PhaseHelper.Phase.LunaLlena;
        }

        if (percentage == 0) {
            phase = PhaseHelper.Phase.LunaNueva;
        }

        return phase;
    }

    private static ArrayList<Moon> getAWeek(Calendar cal) {
        // Cloned because getPhasesFor advances the calendar it is given.
        cal = (Calendar) cal.clone();
        return getPhasesFor(A_WEEK, cal);
    }

    private static ArrayList<Moon> getTenDays(Calendar cal) {
        cal = (Calendar) cal.clone();
        return getPhasesFor(TEN_DAYS, cal);
    }

    private static ArrayList<Moon> getAMonth(Calendar now) {
        now = (Calendar) now.clone();
        now.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7. With a Monday start, the +6 and the wrap map
        // Monday to 1 and Sunday to 7, and day - 1 padding entries go in front. Example: a month
        // starting on a Wednesday (4) gets 3 with a Sunday start and 2 with a Monday start.
        int day = now.get(Calendar.DAY_OF_WEEK);
        if (SettingHelper.isWeekStartOnMonday()) {
            day += 6;
        }
        if (day > 7) {
            day -= 7;
        }
        ArrayList<Moon> mm = getPhasesFor(now.getActualMaximum(Calendar.DAY_OF_MONTH), now);
        for (int i = 1; i < day; i++) {
            mm.add(0, new Moon(now));
        }
        return mm;
    }

    /**
     * Moves cal forward one day per entry, leaving it on the day after the last one;
     * setEmpty(false) is applied to the cached Moon objects themselves.
     */
    private static ArrayList<Moon> getPhasesFor(int days, Calendar cal) {

        ArrayList<Moon> moon = new ArrayList<>();
        for (int j = 0; j < days; j++) {
            Moon m = getDay(cal);
            if (m != null) {
                m.setEmpty(false);
                moon.add(m);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return moon;
    }

    public static Moon getCurrentMoon() {
        // Computed once from the current day and kept until setCurrentMoon or
        // calculateCurrentPhase replaces it; later changes to currentDay do not refresh it.
        if (currentMoon == null) {
            currentMoon = getDay(getCurrentDay());
        }
        return currentMoon;
    }

    public static ArrayList<Moon> getAWeekFromCurrent() {
        return getAWeek(getCurrentDay());
    }

    public static ArrayList<Moon> getAMonthFromCurrent() {
        return getAMonth(getCurrentDay());
    }

    /**
     * Returns the shared instance itself, so a caller that changes it changes the current day for
     * everyone.
     */
    public static Calendar getCurrentDay() {
        if (currentDay == null) {
            resetCurrentDay();
        }
        return currentDay;
    }

    public static void resetCurrentDay() {
        currentDay = Calendar.getInstance(TimeZone.getDefault());
    }

    public static void setCurrentDay(Calendar currentDay) {
        PhaseManager.currentDay = currentDay;
    }

    /**
     * Changes the shared calendar in place and needs currentDay set first, by getCurrentDay or by
     * the Calendar overload.
     */
    public static void setCurrentDay(Date date) {
        currentDay.setTime(date);
    }

    public enum CalendarShow {

        PHASES,
        ZODIAC,
        SOWING,
        PRUNING,
        FISHING,
        HUNTING,
        HAIRCUT,
        RITUAL,
        DIET,
        WAXING
    }


}
