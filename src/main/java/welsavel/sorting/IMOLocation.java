/*
 * Anything DistanceSorter can order; its location may be null.
 */
package welsavel.sorting;

import android.location.Location;

public interface IMOLocation {
    Location getLocation();
}
