/*
 * Passive holder for one weather reading or forecast day: a producer fills it through the setters,
 * readers take values through the getters, and getCurrentConditionIconId turns the stored
 * condition code into a drawable. Most values stay as the text they arrived in, while
 * temperatures, the condition code, sunrise and sunset are numeric. Nothing is checked or derived
 * between fields, so any field whose setter was never called keeps its Java default of null or 0.
 */
package net.zalralio.moon.model;

import androidx.annotation.DrawableRes;

import java.util.Date;

import net.zalralio.moon.R;

/**
 * Current condition or one forecast day, filled from WeatherLib by APIWeather. Temperatures are
 * whole numbers in the unit of getUnitTemperature(); sunrise and sunset are epoch milliseconds.
 */
public class Weather {

    /**
     * Values stored by the weather metric preference. Anything but Celsius means imperial units.
     */
    public enum Scale {
        /**
         * Only two constants exist, so the stored preference maps to exactly one of them; the enum
         * holds no unit symbols and does no conversion.
         */
        Celsius, Fahrenheit
    }

    private String description;
    private String language;
    private Date lastBuildDate;

    private String locationCity;
    private String locationRegion;
    private String locationCountry;

    /**
     * Free text labels; nothing here converts values between units, so each value stays in
     * whatever unit the producer used.
     */
    private String unitDistance;
    private String unitPressure;
    private String unitSpeed;
    private String unitTemperature;

    private String windChill;
    private String windDirection;
    private String windSpeed;

    private String atmosphereHumidity;
    private String atmosphereVisibility;
    private String atmospherePressure;
    private String atmosphereRising;
    private String atmosphereCloud;

    /**
     * 0 until set, which reads as the epoch instant rather than as missing.
     */
    private long astronomySunrise;
    private long astronomySunset;

    private String conditionTitle;
    /**
     * Coordinates kept as text, unlike the doubles in RiseAndSet; nothing here parses them.
     */
    private String conditionLat;
    private String conditionLon;

    /**
     * WeatherLib WeatherCode value; 1000 means not available.
     */
    private int currentCode;
    private String currentText;
    private int currentTemp;
    /**
     * getCurrentConditionDate returns this same Date object, so changing it through the getter
     * changes this Weather too.
     */
    private Date currentConditionDate;
    /**
     * No order between tempMin and tempMax is enforced; a producer may set the minimum above the
     * maximum.
     */
    private int tempMax;
    private int tempMin;

    /**
     * Four independent ints with no link to currentTemp or to the minimum and maximum.
     */
    private int day;
    private int eve;
    private int morning;
    private int night;

    public Weather() {
    }

    /**
     * This and the other setters store the argument as given, null included, with no check.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastBuildDate(Date lastBuildDate) {
        this.lastBuildDate = lastBuildDate;
    }

    public String getLocationCity() {
        return locationCity;
    }
    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public void setLocationRegion(String locationRegion) {
        this.locationRegion = locationRegion;
    }

    public String getLocationCountry() {
        return locationCountry;
    }
    public void setLocationCountry(String locationCountry) {
        this.locationCountry = locationCountry;
    }

    public void setUnitDistance(String unitDistance) {
        this.unitDistance = unitDistance;
    }

    public String getUnitPressure() {
        return unitPressure;
    }
    public void setUnitPressure(String unitPressure) {
        this.unitPressure = unitPressure;
    }

    public String getUnitSpeed() {
        return unitSpeed;
    }
    public void setUnitSpeed(String unitSpeed) {
        this.unitSpeed = unitSpeed;
    }

    public String getUnitTemperature() {
        return unitTemperature;
    }
    public void setUnitTemperature(String unitTemperature) {
        this.unitTemperature = unitTemperature;
    }

    public void setWindChill(String windChill) {
        this.windChill = windChill;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindSpeed() {
        return windSpeed;
    }
    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getAtmosphereHumidity() {
        return atmosphereHumidity;
    }
    public void setAtmosphereHumidity(String atmosphereHumidity) {
        this.atmosphereHumidity = atmosphereHumidity;
    }

    public void setAtmosphereVisibility(String atmosphereVisibility) {
        this.atmosphereVisibility = atmosphereVisibility;
    }

    public String getAtmospherePressure() {
        return atmospherePressure;
    }
    public void setAtmospherePressure(String atmospherePressure) {
        this.atmospherePressure = atmospherePressure;
    }

    public void setAtmosphereRising(String atmosphereRising) {
        this.atmosphereRising = atmosphereRising;
    }

    public String getAtmosphereCloud() {
        return atmosphereCloud;
    }
    public void setAtmosphereCloud(String atmosphereCloud) {
        this.atmosphereCloud = atmosphereCloud;
    }

    /**
     * Returned as set by setAstronomySunrise; nothing checks that it comes before the sunset.
     */
    public long getAstronomySunrise() {
        return astronomySunrise;
    }
    public void setAstronomySunrise(long astronomySunrise) {
        this.astronomySunrise = astronomySunrise;
    }

    public long getAstronomySunset() {
        return astronomySunset;
    }
    public void setAstronomySunset(long astronomySunset) {
        this.astronomySunset = astronomySunset;
    }

    public void setConditionTitle(String conditionTitle) {
        this.conditionTitle = conditionTitle;
    }

    public void setConditionLat(String conditionLat) {
        this.conditionLat = conditionLat;
    }

    public void setConditionLon(String conditionLon) {
        this.conditionLon = conditionLon;
    }

    /**
     * Raw code, including 1000 and any negative value; getCurrentConditionIconId gives the display
     * form.
     */
    public int getCurrentCode() {
        return currentCode;
    }
    public void setCurrentCode(int currentCode) {
        this.currentCode = currentCode;
    }

    public void setCurrentText(String currentText) {
        this.currentText = currentText;
    }

    public int getCurrentTemp() {
        return currentTemp;
    }
    public void setCurrentTemp(int currentTemp) {
        this.currentTemp = currentTemp;
    }

    public Date getCurrentConditionDate() {
        return currentConditionDate;
    }
    public void setCurrentConditionDate(Date currentConditionDate) {
        this.currentConditionDate = currentConditionDate;
    }

    public int getTempMax() {
        return tempMax;
    }
    public void setTempMax(int tempMax) {
        this.tempMax = tempMax;
    }

    public int getTempMin() {
        return tempMin;
    }
    public void setTempMin(int tempMin) {
        this.tempMin = tempMin;
    }

    public int getDay() {
        return day;
    }
    public void setDay(int day) {
        this.day = day;
    }

    public int getEve() {
        return eve;
    }
    public void setEve(int eve) {
        this.eve = eve;
    }

    public int getMorning() {
        return morning;
    }
    public void setMorning(int morning) {
        this.morning = morning;
    }

    public int getNight() {
        return night;
    }
    public void setNight(int night) {
        this.night = night;
    }

    /**
     * Icon for the WeatherLib condition code. Codes outside the table (43, 1000 for not
     * available, negative values) get the unknown icon.
     */
    @DrawableRes
    public int getCurrentConditionIconId() {
        // Each code sits in exactly one group, and every code from 0 to 47 except 43 has one; for
        // example 44 gives partly cloudy while 43 drops to the unknown icon.
        switch (currentCode) {
            // 0 is also the value of a Weather whose code was never set, so an unfilled reading
            // shows the storm icon rather than the unknown one.
            case 0: case 1: case 2: case 3: case 4:
            case 37: case 38: case 39: case 45: case 47:
                return R.drawable.ic_weather_storm;
            case 5: case 6: case 7: case 8: case 10:
            case 13: case 14: case 15: case 16: case 17: case 18:
            case 35: case 41: case 42: case 46:
                return R.drawable.ic_weather_snow;
            case 9: case 11: case 12: case 40:
                return R.drawable.ic_weather_rain;
            case 19: case 20: case 21: case 22:
                return R.drawable.ic_weather_fog;
            case 23: case 24: case 25:
                return R.drawable.ic_weather_wind;
            case 26: case 27: case 28:
                // 26 to 28 give cloudy while 29, 30 and 44 give partly cloudy, so neighbouring
                // codes can land in different groups.
                return R.drawable.ic_weather_cloudy;
            case 29: case 30: case 44:
                return R.drawable.ic_weather_partly_cloudy;
            // Clear codes are split: 31 and 33 map to the night icon, 32, 34 and 36 to the sunny
            // one.
            case 31: case 33:
                return R.drawable.ic_weather_clear_night;
            case 32: case 34: case 36:
                return R.drawable.ic_weather_sunny;
            // Also reached by any code above 47.
            default:
                return R.drawable.ic_weather_unknown;
        }
    }
}
