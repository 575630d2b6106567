/*
 * Receives location results broadcast with the LOCATION_UPDATES action and stores each reported
 * point through LocationRepository. When AppUtils.sdkVersion is at least Android O, it also passes
 * the newest point, formatted by AppHelper, to LocationNotifier. The repository is fetched on
 * first use and kept in the field, and lastLocation holds the final point of the previous batch so
 * a repeated single fix can be skipped.
 */
package dk.garnonor.navidocmileage.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.LocationResult;

import app.network.AppHelper;

import app.location.db.LocationPoint;
import app.ui2.AppUtils;
import app.ui2.LocationNotifier;
import app.location.LocationRepository;

import java.util.List;

public class LocationReceiver extends BroadcastReceiver {

    public LocationRepository repository = null;
    public Location lastLocation = null;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Any other action, or an intent without a LocationResult extra, is ignored.
            if ("services.LocationReceiver.LOCATION_UPDATES".equals(action)) {
                LocationResult result = intent.hasExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT")
                        ? intent.getParcelableExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT")
                        : null;
                if (result != null) {
                    List<Location> locations = result.getLocations();
                    if (repository == null) {
                        repository = LocationRepository.getInstance(context.getApplicationContext(), null);
                    }
                    if (locations != null && locations.size() > 0) {
                        // A lone fix with exactly the same latitude and longitude as lastLocation
                        // is dropped without storing or notifying; batches of two or more are
                        // stored in full.
                        if(locations.size() == 1 && lastLocation!= null){
                            // check if new location matches the last one
                            if(lastLocation.getLatitude() == locations.get(0).getLatitude() && lastLocation.getLongitude()== locations.get(0).getLongitude()){
                                return;
                            }
                        }
                        for (int i = 0; i < locations.size(); i++) {
                            // lastLocation becomes the batch's final point, which is what the
                            // notification below shows.
                            if(i == locations.size() - 1){
                                lastLocation = locations.get(i);
                            }
                            Location location = locations.get(i);
                            repository.insertPoint(new LocationPoint(location.getLatitude(), location.getLongitude()));
                        }

                        if(AppUtils.sdkVersion>=Build.VERSION_CODES.O) {
                            String msg = AppHelper.formatLocation(lastLocation);
                            LocationNotifier.getInstance(context).notifyLocation(msg);
                        }
                    }
                }
            }
        }
    }
}
