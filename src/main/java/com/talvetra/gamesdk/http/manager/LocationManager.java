package com.talvetra.gamesdk.http.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Process;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.log.Log4Android;

import java.util.HashMap;
import java.util.Map;

/**
 * While started, uploads the device's last known location every intervalSeconds (the first time
 * at once). Skipped without a token, without a location permission, or when no provider knows a
 * location; failures are only logged.
 */
public class LocationManager extends RepeatingUpload {

	/** Seconds between two uploads; read when the uploads start. */
	public static long intervalSeconds = 300;

	private static final LocationManager instance = new LocationManager();

	private Log4Android log = new Log4Android(LocationManager.class.getSimpleName());
	private Context context = null;

	private LocationManager() {
	}

	public static LocationManager defaultLocationManager(Context context) {
		instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return instance;
	}

	public void startAutoLoc() {
		start(intervalSeconds, "mdk-location");
	}

	public void stopAutoLoc() {
		stop();
	}

	@Override
	protected void upload() {
		try {
			if (!MDKAuthentication.defaultAuthentication().isAuthorized()) {
				return;
			}
			Location location = lastKnownLocation();
			if (location == null) {
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("lat", String.valueOf(location.getLatitude()));
			map.put("lng", String.valueOf(location.getLongitude()));
			doPostWithToken(GAMEAPIURL + "/2/location", map);
		} catch (Exception e) {
			log.e(e);
		}
	}

	/** The newest last known location of any provider, or null without permission or fix. */
	private Location lastKnownLocation() {
		if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return null;
		}
		android.location.LocationManager manager = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	private boolean granted(String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
