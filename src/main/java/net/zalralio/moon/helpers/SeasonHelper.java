/*
 * Works out the current season, the days left until each season starts, and whether a date is a
 * season start or a solstice. The boundary dates are built once, in the class-load year, and
 * compared only by day of year. For the southern hemisphere, as SettingHelper reports, the methods
 * swap each season for its opposite instead of moving the dates.
 */
package net.zalralio.moon.helpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.zalralio.moon.R;
import net.zalralio.moon.ui.util.DateUtils;

public class SeasonHelper extends AbstractHelper {

  public enum Season {

    SUMMER(0),
    AUTUMN(1),
    WINTER(2),
    SPRING(3),
    Undefined(99);

    /**
     * Doubles as the index into images, so ids 0 to 3 must follow that array's order.
     */
    private final int id;
    Season(int i) {
      id = i;
    }

    public int getId() {
      return id;
    }
  }


  /**
   * Read once when the class loads, so the boundaries stay in that year for as long as the class
   * lives.
   */
  private static final int year  = GregorianCalendar.getInstance().get(Calendar.YEAR);

  /**
   * Months are zero-based: 2 is March, 5 June, 8 September and 11 December, so spring runs from
   * March 21 to June 20.
   */
  private static final GregorianCalendar springstart = new GregorianCalendar(year, 2,21);
  private static final GregorianCalendar springend = new GregorianCalendar(year, 5,20);

  private static final GregorianCalendar summerstart = new GregorianCalendar(year, 5,21);
  private static final GregorianCalendar summerend = new GregorianCalendar(year, 8,20);

  private static final GregorianCalendar fallstart = new GregorianCalendar(year, 8,21);
  private static final GregorianCalendar fallend = new GregorianCalendar(year, 11,20);

  private static final GregorianCalendar winterstart = new GregorianCalendar(year, 11,21);
  private static GregorianCalendar winterend = new GregorianCalendar(year, 2,20);

  private static final Integer[] images = {R.drawable.ic_twotone_summer,
                                           R.drawable.ic_twonone_autumn,
                                           R.drawable.ic_twotone_winter,
                                           R.drawable.ic_twotone_spring,
                                           R.drawable.ic_twotone_info_24};


  public static int getCurrentImage(Season season) {
    return (season.getId() == 99 ? images[4] : images[season.getId()]);
  }

  public static int daysToSummer() {
    return daysToSummer(getTodayNumber());
  }

  /**
   * In the southern hemisphere, summer starts on winterstart, December 21; the other daysTo
   * methods swap the same way.
   */
  public static int daysToSummer(int today) {
    return daysTo(SettingHelper.isSouthernHemisphere() ? winterstart : summerstart, today);
  }

  public static int daysToWinter() {
    return daysToWinter(getTodayNumber());
  }

  public static int daysToWinter(int today) {
    return daysTo(SettingHelper.isSouthernHemisphere() ? summerstart : winterstart, today);
  }

  public static int daysToSpring() {
    return daysToSpring(getTodayNumber());
  }

  public static int daysToSpring(int today) {
    return daysTo(SettingHelper.isSouthernHemisphere() ? fallstart : springstart, today);
  }

  public static int daysToFall() {
    return daysToFall(getTodayNumber());
  }

  public static int daysToFall(int today) {
    return daysTo(SettingHelper.isSouthernHemisphere() ? springstart : fallstart, today);
  }

  private static int getTodayNumber() {
    Calendar c = GregorianCalendar.getInstance();
    int today = c.get(Calendar.DAY_OF_YEAR);
    return today;
  }

  /**
   * Example in a common year: summerstart is day 172, and with today at 200 the difference is -28,
   * so it returns 365 - 28 = 337. When today equals the start, the difference is 0 and the full
   * year length comes back, not 0. The length is taken from the current date.
   */
  private static int daysTo(GregorianCalendar date, int today) {
    Calendar c = GregorianCalendar.getInstance();
    int difference = date.get(Calendar.DAY_OF_YEAR) - today;
    if(difference > 0)
      return difference;
    return c.getActualMaximum(Calendar.DAY_OF_YEAR) + difference;
  }

  public static Season getCurrent() {
    Calendar calendar = Calendar.getInstance();
    return getCurrent(calendar);
  }

  public static Season getCurrent(Calendar calendar) {
    int today = calendar.get(Calendar.DAY_OF_YEAR);

    // Each range is closed, both ends included. Example in a common year: day 100 lies between 80
    // and 171, so it is spring in the north and autumn in the south.
    if((today > springstart.get(Calendar.DAY_OF_YEAR)
        && today < springend.get(Calendar.DAY_OF_YEAR))
        || today == springstart.get(Calendar.DAY_OF_YEAR)
        || today == springend.get(Calendar.DAY_OF_YEAR)){
        return SettingHelper.isSouthernHemisphere() ? Season.AUTUMN : Season.SPRING;
    }

    if( (today > summerstart.get(Calendar.DAY_OF_YEAR)
            && today < summerend.get(Calendar.DAY_OF_YEAR))
            || today == summerstart.get(Calendar.DAY_OF_YEAR)
            || today == summerend.get(Calendar.DAY_OF_YEAR)) {
        return SettingHelper.isSouthernHemisphere() ? Season.WINTER : Season.SUMMER;
    }

    if( (today > fallstart.get(Calendar.DAY_OF_YEAR)
            && today < fallend.get(Calendar.DAY_OF_YEAR))
            || today == fallstart.get(Calendar.DAY_OF_YEAR)
            || today == fallend.get(Calendar.DAY_OF_YEAR)) {

        return SettingHelper.isSouthernHemisphere() ? Season.SPRING : Season.AUTUMN;
    }

    // Anything outside the three ranges, from December 21 across New Year to March 20, counts as
    // winter in the north.
    return SettingHelper.isSouthernHemisphere() ? Season.SUMMER : Season.WINTER;

  }


  /**
   * Day 172 is June 21 in a common year and June 20 in a leap year; 355 and 356 are each December
   * 21.
   */
  public static boolean isSolsticio(Calendar cal) {

    int day = cal.get(Calendar.DAY_OF_YEAR);

    if(DateUtils.isLeapYear(cal.get(Calendar.YEAR))) {
      return day == 172 || day == 356;
    } else {
      return day == 172 || day == 355;
    }

  }

  /**
   * Only compares the day number with 200, July 19 in a common year; the season boundaries and the
   * hemisphere play no part.
   */
  public static boolean isSummer(Calendar cal) {
    return cal.get(Calendar.DAY_OF_YEAR) < 200;

  }

  /**
   * These four checks compare with the northern start dates and ignore the hemisphere setting.
   */
  public static boolean isTodaySummer(Calendar cal) {
    return summerstart.get (Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
  }


  public static boolean isTodayWinter(Calendar cal) {
    return winterstart.get (Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
  }

  public static boolean isTodayFall(Calendar cal) {
    return fallstart.get (Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
  }


  public static boolean isTodaySpring(Calendar cal) {
    return springstart.get (Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
  }

  public static boolean isNewSeason(Calendar cal) {
    return isTodayFall(cal) || isTodaySpring(cal)  || isTodaySummer(cal) || isTodayWinter(cal);
  }

}
