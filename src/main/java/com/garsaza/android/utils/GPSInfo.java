package com.garsaza.android.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;

import com.garsaza.android.SerendipityApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide location source. The Handler binds to the Looper of the thread that first calls
 * getSingleInstance, and every listener callback runs on that thread. The check timer's thread
 * changes the request state only under this object's lock, as the calls on that thread do.
 */
public class GPSInfo {

	private static final String TAG = "GPSInfo";
	private boolean isLocationRequestOneTime = true;

	public static final int GPS_RECEIVE_TIME_INTERVAL = 0;

	public static final int GPS_RECEIVE_DISTANCE_INTERVAL = 0;

	/**
	 * 1000 * 60 * 2 = 120000 ms.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	private final LocationListener locationListener;
	private final LocationManager locationManager;
	private final Criteria criteria;
	private final Context mContext;
	public Location lastLocation;
	private Location lastKnownLocation;

	private Timer timer;
	private TimerTask timerTask;

	private final Handler handler = new Handler();
	private Runnable locationChangedRunnable;

	private static GPSInfo instance = null;

	public static GPSInfo getSingleInstance() {

		if (instance == null) {
			instance = new GPSInfo();
		}

		return instance;
	}

	// //////////////////////////
	// LISTENER FOR
	// LOCATION_CHANGE CALLBACK

	private final ArrayList<ILocationChangedListener> locationChangeListeners;

	public interface ILocationChangedListener {
		public void onLocationChanged(Location location);
	}

	/**
	 * A listener that is already registered is not added again.
	 */
	public void addLocationChangeListener(ILocationChangedListener listener) {
		if (locationChangeListeners.contains(listener) == false) {
			locationChangeListeners.add(listener);
		}
	}

	public void removeLocationChangeListener(ILocationChangedListener listener) {
		if (locationChangeListeners.size() != 0) {
			locationChangeListeners.remove(listener);
		}
	}

	// //////////////////////////

	private GPSInfo() {

		locationChangeListeners = new ArrayList<ILocationChangedListener>();
		locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				lastLocation = location;
				handleLocationChanged(location);
			}
		};

		locationManager = (LocationManager) SerendipityApplication
				.getContext().getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setSpeedRequired(false);
		mContext = SerendipityApplication.getContext();
	}

	/**
	 * Get location Provider from criteria
	 */
	private String getBestProvider() {

		// Only enabled providers are considered. When none matches the criteria, GPS is used even
		// if it is disabled.
		String provider = locationManager.getBestProvider(criteria, true);
		if (TextUtils.isEmpty(provider)) {
			// MEMO: provider missing!!!! -> default
			provider = LocationManager.GPS_PROVIDER;
		}

		return provider;
	}

	public synchronized void requestLocationUpdate(boolean requestOneTime) {

		DebugLogger.i(TAG, "requestLocationUpdate");
		isLocationRequestOneTime = requestOneTime;

		// Dropping the previous registration first keeps only one request active.
		removeLocationUpdate();
		String provider = getBestProvider();

		// Refreshes the cached fix before updates start, so the check timer has something to
		// deliver.
		updateLastKnownLocation();

		locationManager.requestLocationUpdates(provider, GPS_RECEIVE_TIME_INTERVAL, GPS_RECEIVE_DISTANCE_INTERVAL,
				locationListener);

		startLocationRequestCheckTimer();
	}
	
	
	/**
	 * requestSingleUpdate exists only from API 9. On older versions this falls back to continuous
	 * updates, which one-time mode removes after the first delivery.
	 */
	public synchronized void requestSingleLocationUpdate(){
		DebugLogger.i(TAG, "requestSingleLocationUpdate");
		
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			DebugLogger.i(TAG, "requestSingleLocationUpdate VERSION.SDK_INT <= VERSION_CODES.FROYO");
			requestLocationUpdate(true);
		}else {
	
			isLocationRequestOneTime = true;
			removeLocationUpdate();
	
			updateLastKnownLocation();
	
			requestLocationWithIntent();
			
			startLocationRequestCheckTimer();
		}
	}

	private PendingIntent pIntent;
	private BroadcastReceiver gpsLocationReceiver;
	private static final String SINGLE_UPDATE_ACTION = "singleUpdateAction"; 
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void requestLocationWithIntent(){
		DebugLogger.i(TAG, "requestSingleLocationUpdate broadcast");
		String provider = getBestProvider();
		// The same request code and action with FLAG_UPDATE_CURRENT reuse one PendingIntent across
		// calls.
		pIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(SINGLE_UPDATE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
		IntentFilter iFilter =  new IntentFilter(SINGLE_UPDATE_ACTION);
		gpsLocationReceiver =  new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				DebugLogger.i(TAG, "requestSingleLocationUpdate onReceive");
				Location gpsLocation = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
				lastLocation = gpsLocation;
				handleLocationChanged(gpsLocation);
			}

		};
		// A new receiver is registered on each call. The previous one is unregistered by
		// removeLocationUpdate beforehand.
		mContext.registerReceiver(gpsLocationReceiver, iFilter);
		locationManager.requestSingleUpdate(provider, pIntent);
	}
	
	/**
	 * Prefers the most accurate fix from the last 15 minutes (900000 ms). Failing that, it takes
	 * the newest older fix. Failing that, and only if nothing is cached, it takes any non-null
	 * fix. Exceptions keep the previous value.
	 */
	private void updateLastKnownLocation() {

		DebugLogger.i(TAG, "updateLastKnownLocation");

		try {
			Location location = locationManager
					.getLastKnownLocation(getBestProvider());
			// last non-null location reported by any provider
			Location tempLocation = null;

			if (location != null) {
				lastKnownLocation = location;
			}

			long minTime = System.currentTimeMillis() - 1000 * 60 * 15;
			float bestAccuracy = Float.MAX_VALUE;
			long bestTime = Long.MIN_VALUE;
			Location bestResult = null;

			List<String> matchingProviders = locationManager
					.getAllProviders();
			for (String provider : matchingProviders) {

				location = locationManager.getLastKnownLocation(provider);
				DebugLogger.i(TAG, "updateLastKnownLocation provider : " + provider
							+ " , location : " + location);

				if (location != null) {
					tempLocation = location;
					float accuracy = location.getAccuracy();
					long time = location.getTime();

					// A 5-minute-old fix at 30 m beats a 1-minute-old fix at 100 m. Older fixes
					// are considered only while no recent one has been found.
					if (time > minTime && accuracy < bestAccuracy) {
						bestResult = location;
						bestAccuracy = accuracy;
						bestTime = time;
					} else if (time < minTime && bestAccuracy == Float.MAX_VALUE
							&& time > bestTime) {
						bestResult = location;
						bestTime = time;
					}
				}
			}

			if (bestResult != null) {
				lastKnownLocation = bestResult;
			} else if (lastKnownLocation == null) {
				lastKnownLocation = tempLocation;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Ticks every 5 s, or every 10 s when no fix is cached. Each request stops the old timer
	 * through removeLocationUpdate first, so the delay is chosen anew.
	 */
	private void startLocationRequestCheckTimer() {

		int timeDelay = 5 * 1000;

		if (lastKnownLocation == null && lastLocation == null) {

			timeDelay *= 2;
		}

		DebugLogger.i(TAG, "startLocationRequestCheckTimer timeDelay : "
					+ timeDelay);

		if (timerTask == null) {
			timerTask = new TimerTask() {

				public void run() {
					DebugLogger.i(TAG, "startLocationRequestCheckTimer timer tick");
					// Runs on the Timer thread and may pass null. handleLocationChanged moves
					// delivery onto the handler's thread.
					Location location = getLastLocation();
					handleLocationChanged(location);
				}
			};
		}

		if (timer == null) {

			timer = new Timer();

			try {
				timer.schedule(timerTask, timeDelay, timeDelay);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Both are cancelled and nulled because a cancelled TimerTask or Timer can't be scheduled
	 * again.
	 */
	private void stopLocationRequestCheckTimer() {

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Remove location update
	 */
	public synchronized void removeLocationUpdate() {
		stopLocationRequestCheckTimer();
		// A throw from any call here, e.g. when nothing was registered, skips the calls after it
		// and is only logged.
		try {
			locationManager.removeUpdates(locationListener);
			locationManager.removeUpdates(pIntent);
			mContext.unregisterReceiver(gpsLocationReceiver);
		} catch (Exception e) {
			DebugLogger.e(TAG, "removeLocationUpdate e : " + e.getMessage());
		}
	}

	/**
	 * A live fix wins over the cached one. Returns null when neither exists.
	 */
	public Location getLastLocation() {
		return lastLocation != null ? lastLocation : lastKnownLocation;
	}

	/**
	 * Only the latest posted delivery stays pending, and an earlier one not yet run is dropped. In
	 * one-time mode the first delivery, even a null one from the timer, stops the timer and all
	 * updates.
	 */
	private synchronized void handleLocationChanged(final Location location) {
		DebugLogger.i(TAG, "handleLocationChanged");

		if (locationChangedRunnable != null) {

			handler.removeCallbacks(locationChangedRunnable);
			locationChangedRunnable = null;
		}

		locationChangedRunnable = new Runnable() {
			public void run() {
				try {
					if (locationChangeListeners == null
							|| locationChangeListeners.size() == 0) {
						return;
					}

					// An exception from one listener ends this round for the remaining listeners.
					// A copy is walked, so a listener may remove itself from inside its callback.
					for (ILocationChangedListener listener : new ArrayList<ILocationChangedListener>(locationChangeListeners)) {
						listener.onLocationChanged(location);
					}
				} catch (Exception e) {
				}
			}
		};

		handler.post(locationChangedRunnable);

		if (isLocationRequestOneTime) {
			stopLocationRequestCheckTimer();
			removeLocationUpdate();
		}
	}

	/**
	 * Convert a latitude ,longitude into GeoPoint
	 * 
	 * @param lati
	 * @param longi
	 */
	public GeoPoint getGeoPoint(double lati,
			double longi) {

		// Microdegrees: 37.5665 * 1E6 = 37566500. The cast truncates toward zero.
		return new GeoPoint((int) (lati * 1E6), (int) (longi * 1E6));
	}

	/**
	 * Returns true if GPS or network location is enabled on the device.
	 */
	public boolean checkUserLocationOnOff() {
		DebugLogger.i(TAG, "checkUserLocationOnOff");
		boolean isGPS = false;
		boolean isNetwork = false;
		boolean isAvailability = false;

		isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		isNetwork = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (isGPS || isNetwork) {
			isAvailability = true;
		}

		return isAvailability;
	}

	public String getCountryCode() {
		TelephonyManager tm = (TelephonyManager) SerendipityApplication
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// ISO code of the registered network, which may be empty when no network is registered.
		return tm.getNetworkCountryIso();
	}

	public Locale getLocale() {
		return SerendipityApplication.getContext().getResources().getConfiguration().locale;
	}

	/**
	 * Blocking Geocoder lookup. Returns the first match, or null on IO failure or when there are
	 * no results.
	 */
	public Address getAddress(Double latitude, Double longitude) {
		Geocoder geoCoder = new Geocoder(SerendipityApplication.getContext(), getLocale());
		List<Address> addresses = null;
		try {
			addresses = geoCoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addresses != null && addresses.size() > 0 ? addresses.get(0) : null;
	}

	/**
	 * Distance in metres. Returns 0 on any failure, including null arguments, which can't be told
	 * apart from two equal points.
	 */
	public float getDistance(Double currentLati, Double currentLongi,
			Double goalLati, Double goalLongi) {
		float distance = 0;

		try {

			float[] results = new float[3];

			Location.distanceBetween(currentLati, currentLongi, goalLati,
					goalLongi, results);

			distance = results[0];
		} catch (Exception e) {
		}
		return distance;
	}
	
	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	  protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	  	boolean isBetterLocation = false; 
	      if (currentBestLocation == null) {
	          // A new location is always better than no location
	    	  isBetterLocation = true;
	      }else {
	    	  
	    	  // Check whether the new location fix is newer or older
	          long timeDelta = location.getTime() - currentBestLocation.getTime();
	          boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	          boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	          boolean isNewer = timeDelta > 0;
	
	          // If it's been more than two minutes since the current location, use the new location
	          // because the user has likely moved
	          if (isSignificantlyNewer) {
	        	  isBetterLocation = true;
	          // If the new location is more than two minutes older, it must be worse
	          } else if (isSignificantlyOlder) {
	        	  isBetterLocation = false;
	          }else {
		          // Check whether the new location fix is more or less accurate
		          int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		          boolean isLessAccurate = accuracyDelta > 0;
		          boolean isMoreAccurate = accuracyDelta < 0;
		          boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
		          // Check if the old and new location are from the same provider
		          boolean isFromSameProvider = isSameProvider(location.getProvider(),
		                  currentBestLocation.getProvider());
		
		          // Determine location quality using a combination of timeliness and accuracy
		          if (isMoreAccurate) {
		        	  isBetterLocation = true;
		          } else if (isNewer && !isLessAccurate) {
		        	  isBetterLocation = true;
		          } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		        	  isBetterLocation = true;
		          }
	          }
	      }
	      
	      return isBetterLocation;
	  }
	  
	  /** Checks whether two providers are the same */
	  private boolean isSameProvider(String provider1, String provider2) {
	      // Two null providers count as the same.
	      if (provider1 == null) {
	        return provider2 == null;
	      }
	      return provider1.equals(provider2);
	  }
}
