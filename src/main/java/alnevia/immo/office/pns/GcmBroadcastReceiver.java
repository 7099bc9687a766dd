package alnevia.immo.office.pns;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import alnevia.immo.office.api.mbApi;

/**
 * Receives a push intent and hands it on to GcmIntentService. A partial wake lock keeps the device
 * awake until the service calls completeWakefulIntent with that intent (or one minute passed).
 * Needs the WAKE_LOCK permission.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "alnevia.immo.office.pns.wakeLockId";

    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();

    private static int nextWakeLockId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent service = new Intent(intent);
            service.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));

            synchronized (wakeLocks) {
                int id = nextWakeLockId++;
                service.putExtra(EXTRA_WAKE_LOCK_ID, id);

                if (context.startService(service) != null) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "immo-office:push");
                    wakeLock.setReferenceCounted(false);
                    wakeLock.acquire(60 * 1000);
                    wakeLocks.put(id, wakeLock);
                }
            }
            setResultCode(Activity.RESULT_OK);
        } catch (Exception ex) {
            mbApi.logException("GcmBroadcastReceiver.onReceive", ex);
        }
    }

    /**
     * Releases the wake lock taken for an intent that onReceive handed on. False when the intent
     * carries none or its lock is already released.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        boolean result = false;
        try {
            int id = (intent != null) ? intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0) : 0;
            if (id != 0) {
                synchronized (wakeLocks) {
                    PowerManager.WakeLock wakeLock = wakeLocks.get(id);
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLocks.remove(id);
                        result = true;
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException("GcmBroadcastReceiver.completeWakefulIntent", ex);
        }
        return result;
    }
}
