/*
 * Records where the device is when a listed document event happens, and writes that to an XML file
 * in a given folder. createTrackingEvent checks the event against the lines of tracking.cfg.
 * startLocationManager, on the calling thread, then tries recent cached network and GPS fixes and,
 * if none is good enough, asks for one fresh fix. A worker thread running run checks the shared
 * volatile determineResult flag once a second until a fix arrives, the result is settled, or the
 * timeout passes. It then calls savePosition, which writes the event and may sync it at once. All
 * state is in instance fields, so a second call on the same instance overwrites what a running
 * worker reads.
 */
package alnevia.immo.office.objects;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.mbExchangeClient;

/**
 * Implements Runnable so the waiting and saving happen on their own thread instead of the
 * caller's.
 */
public class mbTracking implements Runnable {

    /**
     * Measured in seconds, since run sleeps one second per loop pass.
     */
    private static int LOCATION_FIX_TIMEOUT = 30;

    private File folder = null;

    private Thread thread = null;
    /**
     * Looper of the thread that called createTrackingEvent; the fresh fix is delivered on it, so
     * onGetLocation runs there and not on the worker thread.
     */
    private Looper looper = null;

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    private Location gpsLocation = null;
    private Location networkLocation = null;
    /**
     * The fix that savePosition writes; null when no cached fix qualified and no fresh fix
     * arrived.
     */
    private Location currentLocation = null;

    private mbLocationEvent locationEvent = null;
    private Boolean shouldSyncDataDirectly = null;
    /**
     * Volatile because the listener's looper thread and the worker thread both write it; true
     * means waiting is over.
     */
    private volatile boolean determineResult = false;
    /**
     * Either "Network", "GPS", or the provider name reported by a fresh fix.
     */
    private String locationSource = null;
    /**
     * Set when location services are off or the timeout expires, and copied into the event when
     * saved.
     */
    private String errorText = null;

    /**
     * Builds the "ClassName." prefix used in log tags, or an empty string if that fails.
     */
    private String GetClassName() {
        String sReturn = "";

        try {
            sReturn = this.getClass().getSimpleName() + ".";
        } catch (Exception ex) {
            mbApi.logException("mbTracking.getClassName", ex);
        }
        return sReturn;
    }

    /*
        Starts a thread that waits for a position and saves the tracking event
        if the event is listed in tracking.cfg
     */
    public void createTrackingEvent(mbLocationEvent locationEvent, File folder, Boolean shouldSyncDataDirectly) {
        // If any guard fails, nothing happens. The event needs event, documentId and userTokenId,
        // and folder/tracking.cfg must load with a line matching the event name. Example: a file
        // with lines "open" and "sign" accepts event "sign" but silently drops "print".
        try {
            if (locationEvent != null) {

                if (folder != null) {
                    if (mbUtilis.hasContent(locationEvent.event)) {
                        if (mbUtilis.hasContent(locationEvent.documentId)) {
                            if (mbUtilis.hasContent(locationEvent.userTokenId)) {

                                File inputFile = new File(folder.getAbsolutePath() + "/tracking.cfg");
                                if (inputFile.exists()) {

                                    mbStringList trackingEvents = new mbStringList();
                                    if (trackingEvents.loadFromFile(inputFile.getAbsolutePath())) {

                                        if (trackingEvents.size() > 0) {
                                            if (trackingEvents.isRowInList(locationEvent.event) > -1) {

                                                // These fields are set before startLocationManager
                                                // because it checks locationEvent and folder, and
                                                // before the thread starts because run reads
                                                // determineResult.
                                                this.locationEvent = locationEvent;
                                                this.locationEvent.timestamp = mbUtilis.getMsStringDate(new Date());
                                                this.determineResult = false;
                                                this.shouldSyncDataDirectly = shouldSyncDataDirectly;

                                                this.folder = folder;
                                                // Called on the caller's thread so the update
                                                // request binds to that thread's looper. It may
                                                // already set determineResult, in which case the
                                                // worker saves after its first one-second sleep.
                                                startLocationManager();

                                                thread = new Thread(this);

                                                // Non-daemon so a pending save keeps the process
                                                // alive; minimum priority because the thread mostly
                                                // sleeps.
                                                thread.setDaemon(false);
                                                thread.setPriority(Thread.MIN_PRIORITY);
                                                thread.start();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            mbApi.logException(GetClassName() + "createTrackingEvent", ex);
        }
    }

    /**
     * Overload that never syncs immediately, so only the file is written.
     */
    public void createTrackingEvent(mbLocationEvent locationEvent, File folder) {
        this.createTrackingEvent(locationEvent, folder, false);
    }

    /**
     * Chooses between cached fixes and a fresh request. Trace: a network fix at 80 m plus a GPS
     * fix 2 minutes old gives GPS. A network fix at 900 m with no recent GPS fix and GPS enabled
     * requests one update. The same case with GPS disabled settles at once with no location.
     */
    private void startLocationManager() {
        try {

            if (locationEvent != null) {
                if (folder != null) {

                    Context context = mbApp.getContext();
                    if (context != null) {

                        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        boolean hasGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean hasNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        // With both providers off no fix can come, so waiting is skipped and
                        // savePosition records the error.
                        if (!hasGPS && !hasNetwork) {
                            determineResult = true;

                            errorText = "Location-Services are disabled.";
                            return;
                        }

                        Criteria criteria = new Criteria();
                        criteria.setAccuracy(Criteria.ACCURACY_FINE);
                        criteria.setAltitudeRequired(true);
                        criteria.setCostAllowed(true);
                        criteria.setBearingRequired(false);
                        criteria.setSpeedRequired(true);
                        criteria.setPowerRequirement(Criteria.POWER_HIGH);

                        boolean checkForNewPosition = false;

                        String locationProvider = LocationManager.NETWORK_PROVIDER;
                        mbApi.logMessage("mbTracking.LocationProvider", locationProvider);

                        networkLocation = getLocation(locationProvider);
                        if (networkLocation != null) {
                            // Accuracy is the estimated radius in meters, so a network fix counts
                            // only within 500 m. A larger radius leaves currentLocation unset and
                            // asks for a fresh fix.
                            if (networkLocation.getAccuracy() <= 500) {
                                locationSource = "Network";
                                currentLocation = networkLocation;
                            } else {
                                checkForNewPosition = true;
                                mbApi.logMessage("NetworkLocation.Accuracy", String.valueOf(networkLocation.getAccuracy()));
                            }
                        } else {
                            checkForNewPosition = true;
                        }

                        locationProvider = LocationManager.GPS_PROVIDER;

                        // A GPS fix from the last five minutes replaces any network fix and
                        // cancels the fresh request, whatever the network accuracy was.
                        gpsLocation = getLocation(locationProvider);
                        if (gpsLocation != null) {
                            locationSource = "GPS";
                            currentLocation = gpsLocation;
                            checkForNewPosition = false;
                        }

                        mbApi.logMessage("mbTracking.checkForNewPosition", String.valueOf(checkForNewPosition));
                        // A fresh fix is requested only with GPS enabled, although the criteria
                        // choose the provider. Without GPS the result is settled with whatever
                        // cached fix exists, possibly none.
                        if (checkForNewPosition && hasGPS) {

                            locationListener = new LocationListener() {

                                @Override
                                public void onLocationChanged(Location location) {
                                    onGetLocation(location);
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle extras) {
                                }

                                @Override
                                public void onProviderEnabled(String provider) {
                                }

                                @Override
                                public void onProviderDisabled(String provider) {
                                }
                            };
                            looper = Looper.myLooper();
                            // A single update means onGetLocation fires at most once;
                            // stopLocationManager still removes the listener if the timeout comes
                            // first.
                            locationManager.requestSingleUpdate(criteria, locationListener, looper);

                        } else {
                            determineResult = true;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            mbApi.logException(GetClassName() + "startLocationManager", ex);
        }
    }

    /**
     * Checks determineResult once per second, and on timeout onUnknownLocation marks the failure.
     * In both cases savePosition then runs with whatever currentLocation holds.
     */
    @Override
    public void run() {
        int timeCounter = 0;
        try {

            while (!determineResult) {

                Thread.sleep(1000);
                timeCounter++;

                // The counter reaches 31 on the 31st pass, so the fix window is about 31 seconds.
                if (timeCounter == (LOCATION_FIX_TIMEOUT + 1)) {
                    onUnknownLocation();
                    break;
                }

                // Rechecked after sleeping because the listener may have set the flag during the
                // sleep; breaking here skips the log line.
                if (!determineResult) {
                    mbApi.logMessage("mbTracking.sleep", String.valueOf(timeCounter));
                } else {
                    break;
                }
            }

            savePosition(currentLocation);

        } catch (Exception ex) {
            mbApi.logException(GetClassName() + "run", ex);
        }
    }

    /**
     * Returns the provider's last known fix, or null if there is none. A GPS fix counts only if it
     * is at most five minutes old. A network fix is returned at any age, and the caller judges its
     * accuracy.
     */
    private Location getLocation(String locationProvider) {
        Location location = null;
        try {
            if (mbUtilis.hasContent(locationProvider)) {

                Location possibleLocation = locationManager.getLastKnownLocation(locationProvider);
                if (possibleLocation != null) {

                    // Epoch milliseconds do not depend on the time zone, so this equals the
                    // current time and compares directly with Location.getTime, which is also
                    // epoch milliseconds.
                    long nowUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                    long posUTC = possibleLocation.getTime();

                    mbApi.logMessage("mbGPSTracking.getLocation", "LAT: " + possibleLocation.getLatitude() + "\nLON: " + possibleLocation.getLongitude() + "\nACC: " + possibleLocation.getAccuracy() + "\nNOW-UTC: " + mbUtilis.getDateStringMilliseconds(new Date(nowUTC)) + "\nPOS-UTC: " + mbUtilis.getDateStringMilliseconds(new Date(posUTC)) + "\nPROVIDER: " + locationProvider);

                    // 5 minutes = 5 min * 60 sec * 1000 ms
                    if ((posUTC + (5 * 60 * 1000)) >= nowUTC) {
                        // Example: a GPS fix taken at 10:00:00 is kept until 10:05:00 inclusive
                        // and dropped at 10:05:01.
                        location = possibleLocation;
                    }

                    // network positions are used regardless of their age
                    if (mbUtilis.isEqual(locationProvider, LocationManager.NETWORK_PROVIDER))
                        location = possibleLocation;
                }
            }

        } catch (Exception ex) {
            mbApi.logException(GetClassName() + "getLocation", ex);
        }
        return location;
    }

    /**
     * Removes the listener only when one was registered, which happens only when a fresh fix was
     * requested.
     */
    private void stopLocationManager() {
        try {
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception ex) {
            mbApi.logException(GetClassName() + "stopLocationManager", ex);
        }
    }

    /**
     * Called by the worker thread on timeout; it cancels the pending request so the listener no
     * longer receives a late fix.
     */
    private void onUnknownLocation() {
        try {
            mbApi.logMessage("mbGPSTracking.onUnknownLocation", "");

            stopLocationManager();

            errorText = "Location could not determine. Location fix timeout expired.";
            determineResult = true;

        } catch (Exception ex) {
            mbApi.logException(GetClassName() + "onUnknownLocation", ex);
        }
    }

    /**
     * Runs on the looper thread. currentLocation is written before the volatile flag, so the
     * worker, which reads the flag first, sees the new fix.
     */
    private void onGetLocation(Location location) {
        try {
            mbApi.logMessage("mbGPSTracking.onGetLocation", "");

            stopLocationManager();

            locationSource = location.getProvider();
            currentLocation = location;

            determineResult = true;

        } catch (Exception ex) {
            mbApi.logException(GetClassName() + "onGetLocation", ex);
        }
    }

    /**
     * Writes the event as documentId, an underscore, getFolderDateString of now, and ".xml" in the
     * folder, creating the folder if needed.
     */
    private void savePosition(Location location) {
        try {
            if (this.folder != null) {

                File folder = this.folder;
                mbUtilis.createDirectoryIfNotExists(folder);

                String date = mbUtilis.getFolderDateString(new Date());
                String name = locationEvent.documentId + "_" + date + ".xml";

                File file = new File(folder.getAbsolutePath() + "/" + name);

                mbApi.logMessage("mbGPSTracking.savePosition", file.getAbsolutePath());

                // When location is null, the assignment below runs after this one, so the event
                // carries the generic message.
                if (mbUtilis.hasContent(errorText))
                    locationEvent.errorText = errorText;

                if (location != null) {
                    locationEvent.locationSource = locationSource;
                    locationEvent.latitude = location.getLatitude();
                    locationEvent.longitude = location.getLongitude();
                    locationEvent.altitude = location.getAltitude();
                    locationEvent.accuracy = location.getAccuracy();
                } else {
                    locationEvent.errorText = "Location could not determine.";
                }
                locationEvent.saveToFile(file);

                // Syncs only when requested and some connection exists; otherwise only the file is
                // written.
                if (shouldSyncDataDirectly && mbApi.getConnectionState() != mbApi.ConnectionState.NONE) {

                    mbExchangeClient exchangeClient = new mbExchangeClient();
                    exchangeClient.data = new mbUserDataObject();

                    if (mbApp.user != null) {
                        // The request carries a copy of the user's account, and the upload covers
                        // the events stored for this documentId.
                        exchangeClient.data.setAccount(mbApp.user.account.cloneObject());
                        mbApp.user.getAccount();

                        mbApi.getMobileDeviceInformation();
                        exchangeClient.setWebserviceUrl(mbExchangeClient.webserviceUri("https://ws.tracking-service.example/service2/mobile.asmx"));

                        exchangeClient.processTrackingEvents(locationEvent.documentId);
                    }
                }
            }

            // Set again so the flag ends true whether the save followed a fix, a timeout or a
            // settled result.
            determineResult = true;


        } catch (Exception ex) {
            mbApi.logException(GetClassName() + "savePosition", ex);
        }
    }
}
