/*
 * Orders IMOLocation entries by straight-line distance to a fixed target. sort groups entries with
 * exactly equal coordinates, quicksorts the groups by the distance of their shared location, then
 * flattens them, so entries at one spot stay together in input order. Entries with no location
 * come last. Groups at equal distance follow the HashMap's iteration order, not input order.
 */
package welsavel.sorting;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DistanceSorter {
    /**
     * Target that every distance is measured to; the constructor keeps it non-null.
     */
    private Location location = null;

    public DistanceSorter(Location location) {
        if (location != null) {
            this.location = location;
        } else {
            throw new IllegalArgumentException("Target location cannot be null!");
        }
    }

    /**
     * Example with groups A at 5 m, B at 2 m and C at 5 m from the target: the result lists B's
     * entries, then those of A and C in map order. The input list is only read.
     */
    public List<IMOLocation> sort(List<IMOLocation> list) {
        HashMap<String, LocationGroup> groups = groupListByLocation(list);
        // Entries without a location are collected under the empty key and appended last
        LocationGroup noLocationGroup = groups.get("");
        groups.remove("");
        // Raw list holding LocationGroup objects, which are cast back when flattened below.
        ArrayList groupList = new ArrayList();
        groupList.addAll(groups.values());
        groups.clear();
        ArrayList result = new ArrayList();
        Iterator<IMOLocation> iterator = sortLocations(groupList).iterator();
        while (iterator.hasNext()) {
            result.addAll(((LocationGroup) iterator.next()).getLocations());
        }
        if (noLocationGroup != null) {
            result.addAll(noLocationGroup.getLocations());
        }
        return result;
    }

    // Quicksort by distance to the target location
    private List<IMOLocation> sortLocations(List<IMOLocation> list) {
        if (list.size() <= 1) {
            return list;
        }
        // The middle element is the pivot. Elements at the pivot's distance, the pivot included,
        // are not recursed on, so each recursion works on a smaller list. Trace for [A 5 m, B 2 m,
        // C 5 m]: pivot B gives closer [], equal [B], farther [A,C]. On [A,C] the pivot C matches
        // A's distance, so the result is [B,A,C].
        IMOLocation pivot = list.get(list.size() / 2);
        List<IMOLocation> locationsCloserThanLocation = getLocationsCloserThanLocation(list, pivot);
        List<IMOLocation> locationsWithDistanceEqualAsLocation = getLocationsWithDistanceEqualAsLocation(list, pivot);
        List<IMOLocation> locationsFartherAwayThanLocation = getLocationsFartherAwayThanLocation(list, pivot);
        ArrayList sorted = new ArrayList();
        sorted.addAll(sortLocations(locationsCloserThanLocation));
        sorted.addAll(locationsWithDistanceEqualAsLocation);
        sorted.addAll(sortLocations(locationsFartherAwayThanLocation));
        return sorted;
    }

    /**
     * The key joins latitude and longitude with ";", so only identical coordinates share a group;
     * all null locations share the "" key.
     */
    private HashMap<String, LocationGroup> groupListByLocation(List<IMOLocation> list) {
        HashMap<String, LocationGroup> map = new HashMap<>();
        new ArrayList();
        for (IMOLocation entry : list) {
            String key = entry.getLocation() != null ? entry.getLocation().getLatitude() + ";" + entry.getLocation().getLongitude() : "";
            LocationGroup existingGroup = map.get(key);
            if (existingGroup != null) {
                existingGroup.addLocation(entry);
            } else {
                LocationGroup newGroup = new LocationGroup(entry.getLocation());
                newGroup.addLocation(entry);
                map.put(key, newGroup);
            }
        }
        return map;
    }

    private List<IMOLocation> getLocationsCloserThanLocation(List<IMOLocation> list, IMOLocation reference) {
        ArrayList result = new ArrayList();
        for (IMOLocation candidate : list) {
            // Every group reaching here has a location, because sort removed the "" group.
            // Distances are recomputed for each comparison.
            if (candidate.getLocation().distanceTo(this.location) < reference.getLocation().distanceTo(this.location)) {
                result.add(candidate);
            }
        }
        return result;
    }

    private List<IMOLocation> getLocationsFartherAwayThanLocation(List<IMOLocation> list, IMOLocation reference) {
        ArrayList result = new ArrayList();
        for (IMOLocation candidate : list) {
            if (candidate.getLocation().distanceTo(this.location) > reference.getLocation().distanceTo(this.location)) {
                result.add(candidate);
            }
        }
        return result;
    }

    private List<IMOLocation> getLocationsWithDistanceEqualAsLocation(List<IMOLocation> list, IMOLocation reference) {
        ArrayList result = new ArrayList();
        for (IMOLocation candidate : list) {
            if (candidate.getLocation().distanceTo(this.location) == reference.getLocation().distanceTo(this.location)) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * Implements IMOLocation so groups can pass through sortLocations, which reads only
     * getLocation.
     */
    private class LocationGroup implements IMOLocation {
        private ArrayList<IMOLocation> locations = new ArrayList<>();
        private Location groupLocation = null;

        LocationGroup(Location location) {
            this.groupLocation = location;
        }

        /**
         * Accepts an entry only when both locations are null or latitude and longitude are exactly
         * equal; otherwise it returns false. groupListByLocation ignores the result, since it adds
         * only entries whose key matched.
         */
        boolean addLocation(IMOLocation entry) {
            if (this.groupLocation == null && entry.getLocation() == null) {
                this.locations.add(entry);
                return true;
            }
            if (entry.getLocation() == null || this.groupLocation.getLatitude() != entry.getLocation().getLatitude() || this.groupLocation.getLongitude() != entry.getLocation().getLongitude()) {
                return false;
            }
            this.locations.add(entry);
            return true;
        }

        List<IMOLocation> getLocations() {
            return this.locations;
        }

        @Override
        public Location getLocation() {
            return this.groupLocation;
        }
    }
}
