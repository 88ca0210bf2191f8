/*
 * A Service that cannot be bound (onBind returns null) and keeps the latest device coordinates in
 * the MobileTimeTec SharedPreferences under current_lat and current_lng. onCreate gets the
 * LocationManager and stores the last known GPS fix, or failing that the last network fix. It then
 * registers a GPS listener and, if the network provider is enabled, a network listener, each with
 * at least 10000 ms and 10 m between updates. GPS fixes are always stored; network fixes are
 * stored only when GPS was off at start. Requests run only on API levels below 23, or when fine or
 * coarse location permission is granted.
 */
package com.pelvedor.timetecandroid.object;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

public class LocationService extends Service {

    private LocationManager locationManager;
    /**
     * Set true when network updates are requested, and false when the network provider is found
     * off or is turned off.
     */
    boolean networkActive = false;
    /**
     * Chosen once in startLocationUpdates: GPS if that provider was enabled then, otherwise
     * network. Later provider changes do not update it.
     */
    String provider;

    /**
     * Used only to store a starting position. Later fixes go straight to saveLocation without
     * updating this field.
     */
    Location lastLocation;

    /**
     * Stores every fix delivered by the GPS provider.
     */
    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Registered only when the network provider was enabled at start, or again when that provider
     * is turned back on.
     */
    private final LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // While GPS was enabled at start, network fixes are ignored, so only GPS fixes are
            // stored.
            if(!provider.equals(LocationManager.GPS_PROVIDER))
                saveLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        // When the network provider is turned back on, network updates are requested again, under
        // the same permission check as at start.
        @Override
        public void onProviderEnabled(String provider) {
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                if (Build.VERSION.SDK_INT < 23 || (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    networkActive = true;
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, networkListener);
                }
            }
            else
                networkActive = false;
        }

        // Only marks network updates as inactive; the listener is not removed from LocationManager
        // here.
        @Override
        public void onProviderDisabled(String provider) {
            if (Build.VERSION.SDK_INT < 23 || (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                networkActive = false;
            }
        }
    };

    private void startLocationUpdates(){
        if (Build.VERSION.SDK_INT < 23 || (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                // Seeding order: the last known GPS fix first, then the network fix if GPS had
                // none.
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(lastLocation == null)
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    provider = LocationManager.GPS_PROVIDER;
                else
                    provider = LocationManager.NETWORK_PROVIDER;
                // The GPS request is made whether or not the GPS provider is enabled at this
                // moment.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, gpsListener);
                if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {
                    networkActive = true;
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, networkListener);
                }
                else
                    networkActive = false;

                // If neither provider had a last known fix, the stored coordinates are left as
                // they were.
                if(lastLocation != null){
                    saveLocation(lastLocation);

                }
                boolean networkState = networkActive;
        }
    }

    /**
     * Writes latitude and longitude as decimal strings; for example, a latitude of 3.139 is stored
     * as "3.139". loc must be non-null.
     */
    private void saveLocation(Location loc){
        SharedPreferences prefs = getSharedPreferences("MobileTimeTec",MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("current_lat",String.valueOf(loc.getLatitude()));
        edit.putString("current_lng",String.valueOf(loc.getLongitude()));
        // commit writes synchronously and returns only after the values are stored, unlike apply.
        edit.commit();
        String coord = "("+loc.getLatitude()+","+loc.getLongitude()+")";

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // locationManager must be assigned before startLocationUpdates, which uses it straight
        // away.
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        startLocationUpdates();
    }

    /**
     * Unregisters both listeners under the same permission check used to register them.
     */
    @Override
    public void onDestroy(){
        if(Build.VERSION.SDK_INT < 23 || (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            super.onDestroy();
        }
    }

}
