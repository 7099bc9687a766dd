/*
 * Shared registry that maps table ids to mbTableGrid instances, so a column's values can be
 * fetched by table id. Registering an id again replaces the grid, and cleanUpTableValues drops all
 * entries at once.
 */
package alnevia.immo.office.NEW;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import alnevia.immo.office.vcl.controls.mbTableGrid;

public class ApplicationManager
{
    private static ApplicationManager ourInstance = new ApplicationManager();

    public Map<String,mbTableGrid> tableComponentData = new HashMap<String, mbTableGrid>();

    private ApplicationManager()
    {

    }

    public static ApplicationManager getInstance()
    {
        return ourInstance;
    }

    public void cleanUpTableValues()
    {
        tableComponentData.clear();
    }

    public void addTableData(mbTableGrid table, String tableId)
    {
        // A null grid or id is ignored, so lookups for that id keep returning the previous grid,
        // if any.
        if(table == null || tableId == null)
            return;
        tableComponentData.put(tableId, table);
    }

    /**
     * Returns null for an unregistered id, otherwise whatever the grid returns for that column
     * name.
     */
    public ArrayList<String> valuesOfColumnWithName(String name, String tableId)
    {
        mbTableGrid tableGrid = tableComponentData.get(tableId);
        if(tableGrid != null)
            return tableGrid.valuesOfColumnWithName(name);
        return null;
    }

}
