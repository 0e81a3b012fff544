/*
 * Finds the zodiac sign the moon is in on a calendar date. The public method turns the year, month
 * and day into a day number and takes the fractions of three cycles counted from fixed reference
 * day numbers. It then adds periodic terms to get a longitude in degrees, and the private overload
 * maps that longitude to a 30-degree band.
 */
package net.zalralio.moon.manager;

import java.util.Calendar;
import java.util.TimeZone;

import net.zalralio.moon.helpers.ZodiacHelper;
import net.zalralio.moon.helpers.ZodiacHelper.Zodiac;

/**
 * ZodiacManager.class - methods to manage Zodiacs Signs.
 */
public class ZodiacManager {

    public static ZodiacHelper.Zodiac getZodiacSign(Calendar calendar) {

        // The caller's calendar keeps the hour, minute and second set here, while the sign below
        // uses only the year, month and day.
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, now.get(Calendar.SECOND));

        double y = calendar.get(Calendar.YEAR);
        double m = calendar.get(Calendar.MONTH) + 1;
        double d = calendar.get(Calendar.DAY_OF_MONTH);

        // a is 1 for January and February and 0 otherwise (m=2: floor(10/10) = 1; m=3: floor(9/10)
        // = 0), so those two months count in the previous year, and m runs from 0 for March to 11
        // for February.
        double a = Math.floor((12 - m) / 10);
        y = y - a;
        m = m + 9;
        if (m >= 12) {
            m = m - 12;
        }

        double k1 = Math.floor(365.25 * (y + 4712));
        double k2 = Math.floor(30.6 * m + 0.5);
        double k3 = Math.floor(Math.floor((y / 100) + 49) * 0.75) - 38;

        // Julian day number
        double k = d + k1 + k2 + 59;
        // Above 2299160 the century correction k3 is subtracted.
        if (k > 2299160) {
            k = k - k3;
        }

        double SYN = (k - 2451550.1) / 29.530588853;

        // Dropping the whole part keeps only the position within the current cycle, so SYN and
        // DRAC become radians in 0 .. 2*PI and SID becomes degrees in 0 .. 360.
        SYN -= Math.floor(SYN);
        SYN *= 2.0 * Math.PI;
        double DRAC = (k - 2451562.2) / 27.55454988;

        DRAC -= Math.floor(DRAC);
        if (DRAC < 0) {
            DRAC += 1;
        }

        DRAC *= 2.0 * Math.PI;

        double SID = (k - 2451555.8) / 27.321582241;

        SID -= Math.floor(SID);
        SID *= 360;

        // The three terms together add at most 6.3 + 1.3 + 0.7 = 8.3 degrees either way, so LL
        // stays within about -8.3 .. 368.3, and the single wrap in the overload brings it into
        // range.
        double LL = SID + 6.3 * Math.sin(DRAC);

        LL += 1.3 * Math.sin(2.0 * SYN - DRAC);
        LL += 0.7 * Math.sin(2.0 * SYN);

        return getZodiacSign(LL);
    }

    /**
     * Signs use 30° bands with Aries starting at 0. 360 is added once to values below 0, and
     * subtracted once from values above 360.
     */
    private static Zodiac getZodiacSign(double Lm) {
        Zodiac zodiacSign = null;

        if (Lm < 0) Lm += 360;
        if (Lm > 360) Lm -= 360;
        if (Lm < 30) {
            zodiacSign = Zodiac.Aries;
        } else if (Lm < 60) {
            zodiacSign = Zodiac.Taurus;
        } else if (Lm < 90) {
            zodiacSign = Zodiac.Gemini;
        } else if (Lm < 120) {
            zodiacSign = Zodiac.Cancer;
        } else if (Lm < 150) {
            zodiacSign = Zodiac.Leo;
        } else if (Lm < 180) {
            zodiacSign = Zodiac.Virgo;
        } else if (Lm < 210) {
            zodiacSign = Zodiac.Libra;
        } else if (Lm < 240) {
            zodiacSign = Zodiac.Scorpio;
        } else if (Lm < 270) {
            zodiacSign = Zodiac.Sagittarius;
        } else if (Lm < 300) {
            zodiacSign = Zodiac.Capricorn;
        } else if (Lm < 330) {
            zodiacSign = Zodiac.Aquarius;
        } else if (Lm < 360) {
            zodiacSign = Zodiac.Pisces;
        } else {
            // Reached for exactly 360, which is not above 360 and so is not wrapped.
            zodiacSign = Zodiac.Aries;
        }
        return zodiacSign;
    }
}
