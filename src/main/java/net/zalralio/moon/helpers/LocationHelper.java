/*
 * Keeps the last device location in a static field shared by every caller and turns coordinates
 * into a readable place name. setLocation stores the value that the getters, notFound and the
 * no-coordinate getLocality read. Until it is called, the coordinate getters give 0.0, so notFound
 * is the way to tell a real position from none. Each getLocality overload ends in the one taking
 * latitude and longitude, which asks the platform Geocoder.
 */
package net.zalralio.moon.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.zalralio.moon.ui.util.LogHelper;

public class LocationHelper {

  private static final String TAG = LogHelper.makeLogTag(LocationHelper.class);

  private static Location location;
  /**
   * The location must not be null, since its toString is logged before it is stored.
   */
  public static void setLocation(Location location) {
    Log.d(TAG, location.toString());
    LocationHelper.location = location;
  }

  public static Location getLocation() {
    return location;
  }

  public static String getLocality(Context context, LatLng latLng) {
    if(latLng != null)
    return getLocality(context, latLng.latitude, latLng.longitude);
    return "";
  }

  public static String getLocality(Context context) {
    if(location != null)
    return getLocality(context, location.getLatitude(), location.getLongitude());
    return "";
  }

  public static double getLatitude() {
    if(location != null)
      return location.getLatitude();
    return 0.0;
  }

  public static double getLongitude() {
    if(location != null)
      return location.getLongitude();
    return 0.0;
  }

  /**
   * Joins locality, admin area and country from the first match. Returns an empty string when
   * nothing matches (a null or empty list) or the geocoder throws IOException.
   */
  public static String getLocality(Context context, double latitude, double longitude) {
    String locality = "";
    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
    try {
      // Asks for at most one address, so only the first match is ever used.
      List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
      if (addresses != null && !addresses.isEmpty()) {
        Address address  = addresses.get(0);
        // The result has the form "locality, admin area. country".
        if(address != null)
        locality = address.getLocality() + ", " + address.getAdminArea() + ". " + address.getCountryName();
      }
    } catch(IOException ex) {
      Log.e(TAG, ex.getMessage());
    }
    return locality;
  }

  public static boolean notFound() {
    return location == null;
  }

}
