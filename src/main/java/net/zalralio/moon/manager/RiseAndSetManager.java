/*
 * Builds the sun and moon rise and set times for a date at the last known location. The public
 * method reads the location. The private one turns the date into a day value, runs the RiseSet
 * search once for each body and formats the four times into a RiseAndSet. The static calendar is
 * shared and overwritten on every call.
 */
package net.zalralio.moon.manager;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.GregorianCalendar;

import net.zalralio.moon.helpers.LocationHelper;
import net.zalralio.moon.manager.astronomy.DateOps;
import net.zalralio.moon.manager.astronomy.Latitude;
import net.zalralio.moon.manager.astronomy.Longitude;
import net.zalralio.moon.manager.astronomy.ObsInfo;
import net.zalralio.moon.manager.astronomy.PlanetData;
import net.zalralio.moon.manager.astronomy.RiseSet;
import net.zalralio.moon.manager.astronomy.TimeOps;
import net.zalralio.moon.manager.astronomy.TimePair;
import net.zalralio.moon.model.util.RiseAndSet;

public class RiseAndSetManager {

    private static final GregorianCalendar now = new GregorianCalendar();

    public static RiseAndSet getRiseSet(Date today) {
        Location location = LocationHelper.getLocation();
        // A missing location passes a null LatLng, which selects the fallback branch.
        return getRiseSet(null != location ?
                new LatLng(location.getLatitude(), location.getLongitude()) : null, today);
    }

    private static RiseAndSet getRiseSet(LatLng latLng, Date today) {
        now.setTime(today);
        if (latLng != null) {

            // The local zone and daylight-saving offsets, in days, plus half a day are subtracted
            // from the date's day value; both searches start from this same jd0.
            double offset = TimeOps.tzOffsetInDays() + TimeOps.dstOffsetInDays(now) + 0.5;
            final double jd0 = DateOps.calendarToDay(now) - offset;

            double latitude = latLng.latitude;
            double longitude = latLng.longitude;


            // The two searches differ only in their first argument, the body: 1 = Moon (kept in
            // moonTimes), 0 = Sun (kept in sunTimes).
            TimePair moonTimes = RiseSet.getTimes(1, jd0,
                    new ObsInfo(
                            new Latitude(latitude),
                            new Longitude(longitude)
                    ),
                    new PlanetData());
            TimePair sunTimes = RiseSet.getTimes(0, jd0,
                    new ObsInfo(
                            new Latitude(latitude),
                            new Longitude(longitude)
                    ),
                    new PlanetData());

            // Arguments: Sun rise, Sun set, Moon rise, Moon set (first = rise, second = set). The
            // fifth argument is always 0.0.
            return new RiseAndSet(
                    TimeOps.formatTime(sunTimes.first),
                    TimeOps.formatTime(sunTimes.second),
                    TimeOps.formatTime(moonTimes.first),
                    TimeOps.formatTime(moonTimes.second),
                    0.0,
                    latitude,
                    longitude
            );
        } else {
            // Without a location, every time is formatted from -1.0 and both coordinates are 0.0.
            return new RiseAndSet(
                    TimeOps.formatTime(-1.0),
                    TimeOps.formatTime(-1.0),
                    TimeOps.formatTime(-1.0),
                    TimeOps.formatTime(-1.0),
                    0.0, 0.0, 0.0
            );
        }
    }
}
