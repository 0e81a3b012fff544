/*
 * Bundles what is shown for one day of lunar data: a Phase and Zodiac, the fishing, hunting,
 * haircut, sowing, pruning, ritual and diet values taken from that Phase, a date, and rise/set
 * data fetched for that date. The public constructors chain into the private one, which also fixes
 * the event and season flags once. Age, percentage, degree, distance and the next-phase times
 * start at zero and must be filled in through setters afterwards. Most getters delegate to the
 * held Phase, Zodiac, activity values or RiseAndSet, and SettingHelper's hemisphere setting picks
 * between mirrored resources.
 */
package net.zalralio.moon.model;

import android.content.Context;
import android.text.Spanned;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import net.zalralio.moon.R;
import net.zalralio.moon.helpers.DietHelper.Diet;
import net.zalralio.moon.helpers.FishingHelper.Fishing;
import net.zalralio.moon.helpers.HaircutHelper.HairCut;
import net.zalralio.moon.helpers.HuntingHelper.Hunting;
import net.zalralio.moon.helpers.LocationHelper;
import net.zalralio.moon.helpers.PhaseHelper.Phase;
import net.zalralio.moon.helpers.PruningHelper.Pruning;
import net.zalralio.moon.helpers.RitualHelper.Ritual;
import net.zalralio.moon.helpers.SeasonHelper;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.helpers.SowingHelper.Sowing;
import net.zalralio.moon.helpers.ZodiacHelper.Zodiac;
import net.zalralio.moon.manager.EventManager;
import net.zalralio.moon.manager.RiseAndSetManager;
import net.zalralio.moon.model.util.RiseAndSet;
import net.zalralio.moon.ui.util.StringUtils;

public class Moon {

    /**
     * Set from the system clock at construction and again in setPhaseDate only, so an object kept
     * past midnight still reports its old answer.
     */
    private boolean isToday = false;
    /**
     * Starts true and changes only through setEmpty.
     */
    private boolean empty = true;

    private final Phase mCurrentPhase;
    private final Fishing mCurrentFishing;
    private final Hunting mCurrentHunting;
    private final HairCut mCurrentHaircut;
    private final Sowing mCurrentSowing;
    private final Pruning mCurrentPruning;
    private final Zodiac mCurrentZodiac;
    private final Ritual mCurrentRitual;
    private final Diet mCurrentDiet;

    /**
     * Fetched once for the constructor's date; setPhaseDate refreshes neither this nor the five
     * final flags below.
     */
    private final RiseAndSet mRiseset;
    private final boolean isBlue;
    private final boolean isRed;
    private final boolean isSuperMoon;
    private final boolean isSolstice;
    private final boolean isNewSeason;

    private Calendar mCurrentDate;
    private int fullPercentage;
    private boolean waning;
    private double degree;
    private long nextFull;
    private long nextNew;
    private long firstQuarter;
    private long lastQuarter;
    private double age;
    private double moonDistance;

    private double gmt;

    public long getCurrentMillis() {
        return mCurrentDate.getTimeInMillis();
    }

    public Date getCurrentDate() {
        return mCurrentDate.getTime();
    }

    public Calendar getCurrentCalendar() {
        return mCurrentDate;
    }

    private Moon(Phase phase,
                 Fishing fish,
                 Hunting hunt,
                 HairCut haircut,
                 Sowing sow,
                 Pruning prune,
                 Zodiac zodiac,
                 Calendar date,
                 Ritual ritual,
                 Diet diet) {
        mCurrentPhase = phase;
        mCurrentFishing = fish;
        mCurrentHunting = hunt;
        mCurrentZodiac = zodiac;
        mCurrentDate = date;
        mCurrentHaircut = haircut;
        mCurrentSowing = sow;
        mCurrentRitual = ritual;
        mCurrentDiet = diet;
        mCurrentPruning = prune;

        // EventManager receives this before any setter has run, so age, percentage, degree and the
        // phase times still hold their zero defaults at this point.
        isToday = calcIsToday();
        mRiseset = RiseAndSetManager.getRiseSet(getCurrentDate());

        isBlue = EventManager.isBlueMoon(this);
        isRed = EventManager.isRedMoon(this);
        isSuperMoon = EventManager.isSuperMoon(this);
        isSolstice = SeasonHelper.isSolsticio(mCurrentDate);
        isNewSeason = SeasonHelper.isNewSeason(mCurrentDate);
    }

    public Moon(Calendar date) {
        // A bare date gets Phase.Undefined and Zodiac.Undefined, plus whatever activity values
        // Phase.Undefined supplies through the next constructor.
        this(Phase.Undefined, Zodiac.Undefined, date);
    }

    public Moon(Phase phase, Zodiac zodiac, Calendar date) {
        // Every activity value is read from phase, so phase must not be null.
        this(phase,
                phase.getFishing(),
                phase.getHunting(),
                phase.getHairCut(),
                phase.getSowing(),
                phase.getPruning(),
                zodiac,
                date,
                phase.getRitual(),
                phase.getDiet());
    }

    /* Phase information queries */

    public int getPhaseImage() {
        // The southern hemisphere gets the rotated drawing; the day index and the three event
        // flags are passed along to choose the exact image.
        if (SettingHelper.isSouthernHemisphere())
            return mCurrentPhase.getRotatedImage(getDay(), isBlue(), isRed(), isSuperMoon());
        else
            return mCurrentPhase.getRegularImage(getDay(), isBlue(), isRed(), isSuperMoon());
    }

    /**
     * This getter and the three below it return the r-prefixed drawable in the southern hemisphere
     * and the plain one otherwise.
     */
    public int getLastQuarterPhaseImage() {
        if (SettingHelper.isSouthernHemisphere())
            return R.drawable.rmp23;
        else
            return R.drawable.mp23;
    }

    public int getFirstQuarterPhaseImage() {
        if (SettingHelper.isSouthernHemisphere())
            return R.drawable.rmp9;
        else
            return R.drawable.mp9;
    }

    public int getFullPhaseImage() {
        if (SettingHelper.isSouthernHemisphere())
            return R.drawable.rmp16;
        else
            return R.drawable.mp16;
    }

    public int getNewPhaseImage() {
        if (SettingHelper.isSouthernHemisphere())
            return R.drawable.rmp1;
        else
            return R.drawable.mp1;
    }

    public boolean isBlue() {
        return isBlue;
    }

    public boolean isRed() {
        return isRed;
    }

    public boolean isSuperMoon() {
        return isSuperMoon;
    }

    public boolean isSolstice() {
        return isSolstice;
    }

    public int getExtraDayInfoImage() {
        return SeasonHelper.getCurrentImage(SeasonHelper.getCurrent(mCurrentDate));
    }

    public int getSolsticeImage() {
        // The hemisphere setting swaps the icon for a summer date, so the same date shows opposite
        // icons in the north and the south.
        if (SettingHelper.isSouthernHemisphere()) {
            if (SeasonHelper.isSummer(mCurrentDate))
                return R.drawable.ic_twotone_brightness_low_24;
            else
                return R.drawable.ic_twotone_brightness_full_24;
        } else {
            if (SeasonHelper.isSummer(mCurrentDate))
                return R.drawable.ic_twotone_brightness_full_24;
            else
                return R.drawable.ic_twotone_brightness_low_24;
        }
    }

    public Spanned getRitualText(Context context) {
        return StringUtils.getHTML("ritual_description", context);
    }

    public Spanned getSolsticioText(Context context) {
        // Same swap as getSolsticeImage: a summer date gets the short-day text in the south and
        // the long-day text in the north.
        if (SettingHelper.isSouthernHemisphere()) {
            if (SeasonHelper.isSummer(getPhaseCalendar()))
                return StringUtils.getHTML("season_day_short", context);
            else
                return StringUtils.getHTML("season_day_long", context);
        } else {
            if (SeasonHelper.isSummer(getPhaseCalendar()))
                return StringUtils.getHTML("season_day_long", context);
            else
                return StringUtils.getHTML("season_day_short", context);
        }
    }

    public String getSeasonText(Context context) {
        String[] seasonNames = context.getResources().getStringArray(R.array.season_titles_array);
        // If none of the four checks match, the empty string is returned. If several match, the
        // last one wins, because each match overwrites season.
        String season = "";
        // Northern indices are summer 0, fall 1, winter 2 and spring 3, and the south shifts each
        // by two, so a southern summer date shows seasonNames[2]. The array needs at least four
        // entries.
        if (SeasonHelper.isTodaySummer(getPhaseCalendar()))
            season = String.format(context.getString(R.string.season_start_short),
                    SettingHelper.isSouthernHemisphere() ? seasonNames[2] : seasonNames[0]);
        if (SeasonHelper.isTodayFall(getPhaseCalendar()))
            season = String.format(context.getString(R.string.season_start_short),
                    SettingHelper.isSouthernHemisphere() ? seasonNames[3] : seasonNames[1]);
        if (SeasonHelper.isTodayWinter(getPhaseCalendar()))
            season = String.format(context.getString(R.string.season_start_short),
                    SettingHelper.isSouthernHemisphere() ? seasonNames[0] : seasonNames[2]);
        if (SeasonHelper.isTodaySpring(getPhaseCalendar()))
            season = String.format(context.getString(R.string.season_start_short),
                    SettingHelper.isSouthernHemisphere() ? seasonNames[1] : seasonNames[3]);
        return season;
    }

    private int getDay() {
        // Takes age modulo 29.5305882 and rounds it, giving 0 to 30. Age 30.0 gives 0.469 and then
        // 0; age 29.5 stays 29.5 and rounds up to 30.
        return (int) Math.round(age % 29.5305882);
    }

    public int getPhaseName() {

        // Blue takes precedence over red, red over super moon, and the plain name is used only
        // when none of the three flags is set.
        if (isBlue())
            return mCurrentPhase.getBlueName();

        if (isRed())
            return mCurrentPhase.getRedName();

        if (isSuperMoon())
            return mCurrentPhase.getSuperMoonName();

        return mCurrentPhase.getName();
    }

    public Spanned getPhaseDesc(Context context) {

        // Same precedence as getPhaseName: blue, then red, then super moon, then the plain
        // description.
        if (isBlue())
            return mCurrentPhase.getBlueDescription(context);

        if (isRed())
            return mCurrentPhase.getRedMoonDesc(context);

        if (isSuperMoon())
            return mCurrentPhase.getSuperMoonDescription(context);

        return mCurrentPhase.getDescription(context);
    }

    public String getPhaseKey() {
        return mCurrentPhase.getKey();
    }

    /* Date day, month, year */

    public long getPhaseMillis() {
        // The phase-date getters are aliases that read the same mCurrentDate as the current-date
        // getters.
        return getCurrentMillis();
    }

    public void setPhaseDate(Calendar date) {
        // The Calendar is stored as given, so later changes by the caller show through here. Only
        // isToday is recomputed; rise/set data and the event and season flags keep the values from
        // the original date.
        this.mCurrentDate = date;
        this.isToday = calcIsToday();
    }

    public Date getPhaseDate() {
        return getCurrentDate();
    }

    public Calendar getPhaseCalendar() {
        return getCurrentCalendar();
    }

    /* Moon information data */
    public void setEmpty(boolean val) {
        this.empty = val;
    }

    public boolean isEmpty() {
        return empty;
    }

    public int getPercentage() {
        return fullPercentage;
    }

    public void setPercentage(int value) {
        this.fullPercentage = value;
    }

    public boolean isWaning() {
        return waning;
    }

    public void setWaning(boolean waning) {
        this.waning = waning;
    }

    /* Moon phase degree */

    public int getDegree() {
        // Truncates toward zero, so 89.9 reads as 89.
        return (int) degree;
    }

    public void setDegree(double value) {
        // Folds angles above 180 down by 360 and then drops the sign, giving 0..180 for inputs in
        // 0..360. For example, 270 becomes -90 and then 90, 90 stays 90, and -30 becomes 30.
        this.degree = Math.abs(value > 180 ? value - 360 : value);
    }

    /* Moon next phase date */

    public long getNextFull() {
        return nextFull;
    }

    public void setNextFull(long next) {
        this.nextFull = next;
    }

    public long getNextNew() {
        return nextNew;
    }

    public void setNextNew(long next) {
        this.nextNew = next;
    }

    /* Moon age and distance */

    public double getAge() {
        return age;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public long getMoonDistance() {
        // Truncates the stored double toward zero.
        return (long) moonDistance;
    }

    public void setMoonDistance(double distance) {
        this.moonDistance = distance;
    }

    /* Day of the year & state flags */

    private boolean calcIsToday() {
        return sameDayOf(System.currentTimeMillis());
    }

    /* Location info */

    public double getGmt() {
        return gmt;
    }

    public void setGmt(double value) {
        this.gmt = value;
    }

    public double getAltitude() {
        return mRiseset.getAltitude();
    }

    public String getDecimalLatitude() {
        // The pattern pads to at least two integer digits and four decimals, so 5.1 prints as
        // 05.1000 and -3.5 as -03.5000. Longitudes of 100 or more keep all their digits. The
        // decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("00.0000");
        return df.format(getLatitude());
    }

    public String getDecimalLongitude() {
        DecimalFormat df = new DecimalFormat("00.0000");
        return df.format(getLongitude());
    }

    public String getDecimalMoonAge() {
        // One decimal with at least two integer digits: age 7.3 prints as 07.3.
        DecimalFormat df = new DecimalFormat("00.0");
        return df.format(getAge());
    }

    public double getLatitude() {
        // A location from LocationHelper wins, and the rise/set data's stored coordinates are used
        // only when it returns null. getLongitude follows the same rule.
        if (LocationHelper.getLocation() != null)
            return LocationHelper.getLocation().getLatitude();
        else
            return mRiseset.getLatitude();
    }

    public double getLongitude() {
        if (LocationHelper.getLocation() != null)
            return LocationHelper.getLocation().getLongitude();
        else
            return mRiseset.getLongitude();
    }

    /* Hunting Phase Information */

    public int getHuntingName() {
        return mCurrentHunting.getName();
    }

    public int getHuntingColor() {
        return mCurrentHunting.getColor();
    }

    public int getPhaseColor() {
        return mCurrentPhase.getColor();
    }

    /* Fishing Phase Information */

    public int getFishingName() {
        return mCurrentFishing.getName();
    }

    public int getFishingColor() {
        return mCurrentFishing.getColor();
    }

    /* HairCut Phase information */

    public int getHaircutColor() {
        return mCurrentHaircut.getColor();
    }

    public int getHaircutName() {
        return mCurrentHaircut.getName();
    }

    public String getHaircutKey() {
        return mCurrentHaircut.getKey();
    }

    /* Ritual Phase information */

    public String getRitualKey() {
        return mCurrentRitual.getKey();
    }

    /* Diet Phase information */

    public String getDietKey() {
        return mCurrentDiet.getKey();
    }

    /* Fishing Phase Information */

    public String getFishingKey() {
        return mCurrentFishing.getKey();
    }

    /* Sowing Phase information */

    public String getSowingKey() { return mCurrentSowing.getKey(); }

    /* Pruning Phase Information */

    public String getPruningKey() {
        return mCurrentPruning.getKey();
    }

    /* Hunting Phase Information */

    public String getHuntingKey() {
        return mCurrentHunting.getKey();
    }

    /* Sowing Phase information */

    public int getSowingColor() {
        return mCurrentSowing.getColor();
    }

    public int getSowingName() {
        return mCurrentSowing.getName();
    }

    /* Ritual Phase information */

    public int getRitualColor() {
        return mCurrentRitual.getColor();
    }

    public int getRitualName() {
        return mCurrentRitual.getName();
    }

    /* Pruning Phase Information */

    public int getPruningColor() {
        return mCurrentPruning.getColor();
    }

    public int getPruningName() {
        return mCurrentPruning.getName();
    }


    /* Begin Zodiac methods */

    public int getZodiacName() {
        return mCurrentZodiac.getName();
    }

    public int getZodiacImage() {
        return mCurrentZodiac.getImage();
    }

    /* general moon info */

    public boolean isInNewPhase() {
        // True on the full, new, first-quarter and last-quarter phases; isRitualDay gives the same
        // answer.
        return (isFull() || isNew() || isFirstQuarter() || isLastQuarter());
    }

    public boolean isFull() {
        return mCurrentPhase.equals(Phase.LunaLlena);
    }

    public boolean isNew() {
        return mCurrentPhase.equals(Phase.LunaNueva);
    }

    public boolean isToday() {
        return isToday;
    }

    private boolean sameDayOf(long date) {

        // A zero timestamp or a missing date never matches. A match needs both the day of year and
        // the year to be equal, so the same day number in another year does not count.
        if (date != 0 && mCurrentDate != null) {
            // temp uses the default time zone, while mCurrentDate keeps its own, so each side is
            // compared by its own local fields.
            Calendar temp = Calendar.getInstance();
            temp.setTimeInMillis(date);

            return (mCurrentDate.get(Calendar.DAY_OF_YEAR) == temp.get(Calendar.DAY_OF_YEAR)
                && mCurrentDate.get(Calendar.YEAR) == temp.get(Calendar.YEAR));
        }
        return false;
    }

    public long getFirstQuarter() {
        return firstQuarter;
    }

    public void setFirstQuarter(long firstQuarter) {
        this.firstQuarter = firstQuarter;
    }

    public boolean isFirstQuarter() {
        return mCurrentPhase.equals(Phase.CuartoCreciente);
    }

    public long getLastQuarter() {
        return lastQuarter;
    }

    public void setLastQuarter(long lastQuarter) {
        this.lastQuarter = lastQuarter;
    }

    public boolean isLastQuarter() {
        return mCurrentPhase.equals(Phase.CuartoMenguante);
    }

    /* MoonRise and MoonSet */

    public String getMoonRise() {
        return mRiseset.getDateMoonrise();
    }

    public String getMoonSet() {
        return mRiseset.getDateMoonset();
    }

    public String getSunRise() {
        return mRiseset.getDateSunrise();
    }

    public String getSunSet() {
        return mRiseset.getDateSunset();
    }

    /* Diet Phase information */

    public int getDietName() {
        return mCurrentDiet.getName();
    }

    public int getDietColor() {
        return mCurrentDiet.getColor();
    }

    /* Misc. */

    public boolean isRitualDay() {
        return (isInNewPhase());
    }

    public boolean isSeasonChanged() {
        return isNewSeason;
    }

    public int getDayNumber() {
        return mCurrentDate.get(Calendar.DAY_OF_YEAR);
    }

    public int getYearNumber() {
        return mCurrentDate.get(Calendar.YEAR);
    }

    public String getZodiacKey() { return mCurrentZodiac.getKey(); }

    public boolean isEventMoon() {
        // True when any of the three construction-time event flags is set.
        return (isBlue() || isRed() || isSuperMoon());
    }
}
