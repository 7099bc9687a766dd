package alnevia.immo.office.objects;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import au.com.bytecode.opencsv.CSVReader;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Rows of a semicolon-separated CSV file, one mbKeyValue per data row, with cells assigned by
 * header column name rather than by position.
 */
public class mbKeyValueList extends ArrayList<mbKeyValue>
{


//region PRIVATE GETTERS



private String getClassName()
{
    String result = "";
    try
    {
        result = this.getClass().getSimpleName() + ".";
    } catch (Exception e)
    {
        mbApi.logException("mbKeyValueList.getClassName", e);
    }
    return result;
}



//endregion




//region PUBLIC METHODS




/**
 * Loads the key/values from file (csv semicolon separated)
 *
 * @param file
 * the file
 * @return
 * true if the header contains the primary key and value columns
 */
public boolean loadFormFile(File file)
{
    boolean result = false;
    try
    {
        if (file != null)
        {
            if (file.exists())
            {
                // Semicolon separates cells and double quotes enclose cells that contain a
                // separator. A null or missing file leaves the current items untouched and returns
                // false.
                CSVReader reader = new CSVReader(new FileReader(file), ';', '"');

                // Read CSV file:
                List<String[]> rowsList;
                try
                {
                    rowsList = reader.readAll();
                } finally
                {
                    reader.close();
                }

                // Convert to array:
                if (rowsList != null)
                {
                    // Remove old items:
                    this.clear();

                    // Loop through all rows and fill list:
                    if (rowsList.size() > 0)
                    {
                        // Get header row:
                        String[] header = rowsList.get(0);

                        // The list has already been cleared at this point, so a file without the
                        // required header columns leaves it empty and returns false.
                        if (header != null)
                        {
                            mbStringList headerList = new mbStringList();
                            headerList.appendList(header);

                            String pKeyCol  = "PrimaryKey";
                            String fKeyCol  = "ForeignKey";
                            String valueCol = "Value";
                            String longValueCol = "LongValue";
                            String typeCol = "Type";
                            // Columns are found by header name, so their order in the file does
                            // not matter. Example: header "Value;PrimaryKey" gives valueColIdx 0
                            // and pKeyColIdx 1. A negative index means the column is absent. Only
                            // PrimaryKey and Value are required; when ForeignKey, LongValue or
                            // Type is missing, that field stays null in every item.
                            int pKeyColIdx  = headerList.isRowInList(pKeyCol);
                            int fKeyColIdx  = headerList.isRowInList(fKeyCol);
                            int valueColIdx = headerList.isRowInList(valueCol);
                            int longValueColIdx = headerList.isRowInList(longValueCol);
                            int typeColIdx = headerList.isRowInList(typeCol);

                            // Check if the important cols available:
                            if (pKeyColIdx > -1 && valueColIdx > -1)
                            {
                                // True as soon as the header is valid, even if no data rows
                                // follow.
                                result = true;

                                // Start loop by ignoring the first header row:
                                for (int i = 1; i < rowsList.size(); i++)
                                {
                                    // Get row:
                                    String[] row = rowsList.get(i);

                                    // Rows with fewer than two cells are skipped silently. An
                                    // exception in a later row stops loading and leaves the rows
                                    // read so far in the list.
                                    if (row != null && row.length >= 2)
                                    {
                                        // This list will abort if the cols are wrong, that is
                                        // wanted because no wrong file should be accepted.

                                        mbKeyValue item = new mbKeyValue();

                                        if (pKeyColIdx > -1 && pKeyColIdx <= row.length)
                                        {
                                            item.pKey = row[pKeyColIdx];
                                        } // if (pKeyColIdx > -1 && pKeyColIdx <= row.length)

                                        if (fKeyColIdx > -1 && fKeyColIdx <= row.length)
                                        {
                                            item.fKey = row[fKeyColIdx];
                                        } // if (fKeyColIdx > -1 && fKeyColIdx <= row.length)

                                        if (valueColIdx > -1 && valueColIdx <= row.length)
                                        {
                                            // Only the value is HTML-unescaped, e.g. "Tom &amp;
                                            // Jerry" becomes "Tom & Jerry"; longValue and the
                                            // other cells are kept exactly as read.
                                            item.value = row[valueColIdx];


                                            // Unescape values:
                                            item.value = StringEscapeUtils.unescapeHtml4(item.value);
                                        } // if (valueColIdx > -1 && valueColIdx <= row.length)

                                        if (longValueColIdx > -1
                                                && longValueColIdx <= row.length)
                                        {
                                            item.longValue = row[longValueColIdx];
                                        } // if (longValueColIdx > -1 && longValueColIdx <= row.length)

                                        if (typeColIdx > -1 && typeColIdx <= row.length)
                                        {
                                            item.type = row[typeColIdx];
                                        } // if (typeColIdx > -1 && typeColIdx <= row.length)

                                        // Add to list:
                                        this.add(item);

                                    } // if (row != null && row.length>=2)

                                } // for (int i=1;i<rowsList.size();i++)

                            } // if (pKeyColIdx > -1 && valueColIdx > -1)

                        } // if (header != null)

                    } // if (rowsList.size() > 0)

                } // if (rowsList != null) {

            } // if (file.exists())

        } // if (file != null)

    } catch (Exception e)
    {
        mbApi.logException(getClassName() + "loadFromFile", e);
    }
    return result;
} // public boolean loadFormFile(File file)




/**
 * Returns all values whose foreign key equals the given key.
 *
 * @param pKey
 * key
 * @return
 * values
 */
public mbKeyValueList getValuesByPrimaryKey(String pKey)
{
    // Always returns a new list, empty when the key has no content or nothing matches. The items
    // themselves are shared with this list, not copied.
    mbKeyValueList result = new mbKeyValueList();
    try
    {
        if (mbUtilis.hasContent(pKey))
        {
            // Loop through values:
            for (int i = 0; i < this.size(); i++)
            {
                // Null items are skipped; the given key is compared with item.fKey, not with
                // item.pKey.
                mbKeyValue item = this.get(i);

                if (item != null)
                {
                    // Check for the same key and add to result:
                    if (mbUtilis.isEqual(item.fKey, pKey) == true)
                    {
                        result.add(item);
                    } // if (mbUtilis.isEqual(item.fKey, pKey) == true)

                } // if (item != null)

            } // for (int i=0;i<this.size();i++)

        } // if (mbUtilis.hasContent(pKey))

    } catch (Exception e)
    {
        mbApi.logException(getClassName() + "getValuesByPrimaryKey", e);
    }
    return result;
} // public mbKeyValueList getValuesByPrimaryKey(String pKey)




//endregion




} //END: public class mbKeyValueList
