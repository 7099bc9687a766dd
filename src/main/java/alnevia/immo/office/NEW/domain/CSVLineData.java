/*
 * Wraps one split CSV line and, when given the index of a location column, parses that cell as
 * "latitude:longitude" into an Android Location that it exposes through IMOLocation. Any failure
 * leaves the location null.
 */
package alnevia.immo.office.NEW.domain;

import android.location.Location;
import android.util.Log;

import welsavel.sorting.IMOLocation;

public class CSVLineData implements IMOLocation
{
    private String[] csvLineData;
    private Location locationOfLine;

    public CSVLineData(String[] d)
    {
        // -1 means the line has no location column.
        this(d, -1);
    }

    public CSVLineData (String[] csvLineData, int latLngColumnIndex)
    {
        this.csvLineData = csvLineData;

        if (csvLineData == null)
            return;

        String locStr = null;

        if (latLngColumnIndex == -1 || csvLineData.length <= latLngColumnIndex)
            locStr = null;
        else
            locStr = csvLineData[latLngColumnIndex];

        if (locStr == null)
            return;

        // "48.1:11.5" gives latitude 48.1 and longitude 11.5; "48.1" or "48.1:11.5:3" has the
        // wrong part count and leaves the location null.
        String[] locParts = locStr.split(":");

        if (locParts.length != 2)
            return;

        try
        {
            double lat = Double.parseDouble(locParts[0]);
            double lng = Double.parseDouble(locParts[1]);

            Location loc =  new Location("");
            loc.setLatitude(lat);
            loc.setLongitude(lng);
            locationOfLine = loc;
        }
        catch (Exception e)
        {
            // A non-numeric part is only logged; the line data is kept and the location stays
            // null.
            Log.w("ContentValues", "Failed to parse line data to double! CSVLineData: ", e);
        }
    }

    @Override
    public Location getLocation()
    {
        if (csvLineData == null)
            return null;
        return locationOfLine;
    }

    public String[] getCsvLineData() {
        return csvLineData;
    }
}
