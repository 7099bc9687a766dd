/*
 * Holds a table whose row 0 is the header and whose later rows are content, and reads and writes
 * it as XML through Simple XML's Persister, with XStream annotations alongside. A table is built
 * from an XML file or string, from a semicolon-separated CSV whose first five lines describe the
 * columns, or from a list of files. Filtering keeps column-to-value pairs in activeFilters and
 * rebuilds filteredContentRows after every change. Sorting takes the header out, stores a key in
 * each row's sortObject, sorts, reverses for descending, puts the header back and clears the keys.
 * Many methods log exceptions through mbApi instead of throwing them.
 */
package alnevia.immo.office.objects;

import android.location.Location;

import com.thoughtworks.xstream.annotations.XStreamAliasType;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import welsavel.sorting.DistanceSorter;
import welsavel.sorting.IMOLocation;

import java.io.File;
import java.io.FileReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import alnevia.immo.office.NEW.domain.CSVLineData;
import alnevia.immo.office.NEW.ui.form.IMOFilter;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import au.com.bytecode.opencsv.CSVReader;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Persister;

@Root(name = "table")
@XStreamAliasType("table")
public class mbTable
{
    // Members
	@Attribute(required=false)
    public Boolean showColumnHeader;

    @Attribute(required=false)
    @XStreamAsAttribute
    public Integer textSize;

    @Attribute(required=false)
    @XStreamAsAttribute
    public String textColor;

    @Attribute(required=false)
    @XStreamAsAttribute
    public String rowBackground;

    @Attribute(required=false)
    @XStreamAsAttribute
    public String rowBackgroundPressed;

    /**
     * Each row is its own element with no wrapper element. Index 0 is treated as the header by
     * getHeaderRow, by the column getters and by sort.
     */
    @ElementList(data=false, inline=true, required=false)
    @XStreamImplicit(itemFieldName="tr")
    public ArrayList<mbTableRow> rows;

    /**
     * A comma-separated list that loadFromString splits into sumColumsAsArray, for example "2,4"
     * becomes ["2","4"].
     */
    @Attribute(required=false)
    @XStreamAsAttribute
    public String sumColumns;

    public String controlName;
    
    public ArrayList<String> sumColumsAsArray = new ArrayList<String>();
    
    /**
     * Despite its name, this holds the column indexes of header cells that are not visible.
     * determineInvisibleRows fills it and the width map, and it appends on each call without
     * clearing.
     */
    public ArrayList<Integer> invisibleRows = new ArrayList<Integer>(); 
    public java.util.HashMap<Integer, Integer> widthsOfColumns = new HashMap<Integer, Integer>();
    
    /**
     * Maps a column index to the one value required in that column. Rows must match every entry.
     */
    private HashMap<Integer, String> activeFilters = new HashMap<Integer, String>();
    private HashMap<String, IMOFilter> filters = new HashMap<String, IMOFilter>();
    /**
     * Stays null until a filter or row change first runs filterContentRows. Until then
     * getFilteredContentRows returns all content rows.
     */
    private ArrayList<mbTableRow> filteredContentRows;
    
    /**
     * Transient, so Persister neither writes nor reads it.
     */
    @Transient
    public boolean calculateColumnSize;
    @XStreamOmitField
    @Transient
    public String id;

    // Constructor
    public mbTable()
    {
    	try
    	{
	    	// Only this constructor sets calculateColumnSize. The varargs constructor leaves it
	    	// false.
	    	this.calculateColumnSize = true;
	        this.rows = new ArrayList<mbTableRow>();
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"constructor", e);
    	}
    	
    }

    public mbTable(Boolean showColumnHeader, String textColor, Integer textSize, String rowBackground, String rowBackgroundPressed, mbTableRow... rows)
    {
    	try
    	{
	        // Copies into a resizable ArrayList because Arrays.asList is fixed-size, and sort
	        // removes and re-inserts the header. With no rows, later header lookups throw.
	        this.rows = new ArrayList<mbTableRow>(Arrays.asList(rows));
	        this.showColumnHeader = showColumnHeader;
	        this.textColor = textColor;
	        this.textSize = textSize;
	        this.rowBackground = rowBackground;
	        this.rowBackgroundPressed = rowBackgroundPressed;
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"constructor", e);
    	}
    	
    }
    
    //region Filter
    public void determineInvisibleRows()
    {
    	// Needs at least a header row: getHeaderRow throws on an empty table and nothing here
    	// catches it.
    	int colIndex = 0;
    	
    	for (mbTableCell headerCell : getHeaderRow().cells)
		{
			widthsOfColumns.put(colIndex, headerCell.getCellWidth());
			
			if (headerCell.isVisible() == false)
				invisibleRows.add(colIndex);
				
			colIndex++;
		}
    }

    public void addRow(mbTableRow row)
    {
        this.rows.add(row);

        // Re-filtering here lets the new row appear in the filtered view if it matches the active
        // filters.
        filterContentRows();
    }

    public void removeFilterAtColumn(int columnIndex)
    {
        // Removing a column that has no filter is harmless and still rebuilds the view.
        this.activeFilters.remove(columnIndex);

        filterContentRows();
    }

    public void removeAllFilters()
    {
        this.activeFilters.clear();

        filterContentRows();
    }

    public void addFilter(int columnIndex, String filterValue)
    {
        // Because this is a put, a second filter on the same column replaces the first, so each
        // column has at most one value.
        this.activeFilters.put(columnIndex, filterValue);

        filterContentRows();
    }

    public HashMap<String, String> getCurrentFilterSelection()
    {
        HashMap<String,String> currentFilters = new HashMap<String,String>();

        for ( Map.Entry<Integer,String> entry : activeFilters.entrySet() )
        {
            Integer key = entry.getKey();
            String value = entry.getValue();
            // Each key must be a valid header index, otherwise get throws. The result is keyed by
            // the header cell's id, not by the index.
            mbTableCell c = getHeaderRow().cells.get(key);

            currentFilters.put(c.id, value);
        }

        return currentFilters;
    }

    public ArrayList<String> getFilterListForColumn(int columnIndex)
    {
        // LinkedHashSet drops repeated values and keeps first-seen order, with "-" always first.
        // Values come from the already filtered rows, so the choices narrow as other filters are
        // added. For example, values "A","B","A" give ["-","A","B"].
        Set<String> rc = new LinkedHashSet<>();

        rc.add("-");

        for (mbTableRow row : getFilteredContentRows())
        {
            // Rows with too few cells are skipped here, and null or empty values are never
            // offered.
            if (row.cells.size() > columnIndex)
            {
                mbTableCell cell = row.cells.get(columnIndex);

                if (cell.value != null && cell.value.length() > 0)
                    rc.add(cell.value);
            }
        }

        return new ArrayList<String>(rc);
    }

    private void filterContentRows()
    {
        // Always starts again from a fresh copy of all content rows, then narrows it once per
        // filter. With {0:"Berlin", 2:"yes"}, a row survives only if column 0 equals Berlin and
        // column 2 equals yes, ignoring case. The order of the map does not change the result.
        ArrayList<mbTableRow> filteredRows = new ArrayList(getContentRows());

        for (Map.Entry<Integer,String> filterPair : activeFilters.entrySet())
            filteredRows = filterTableRowsBy(filterPair.getKey(), filterPair.getValue(), filteredRows);

        this.filteredContentRows = filteredRows;
    }

    public ArrayList<mbTableRow> getFilteredContentRows()
    {
        if (filteredContentRows != null)
            return filteredContentRows;
        else
            return getContentRows();
    }

    private ArrayList<mbTableRow> filterTableRowsBy(Integer columnIndex, String filterValue, ArrayList<mbTableRow> content)
    {
        ArrayList<mbTableRow> filteredList = new ArrayList<mbTableRow>();

        for (mbTableRow row : content)
        {
            // Unlike getFilterListForColumn there is no size check, so every row given must have a
            // cell at columnIndex, otherwise get throws.
            mbTableCell cell = row.cells.get(columnIndex);

            // The match is exact apart from case, and a null cell value never matches.
            if (cell.value != null && cell.value.equalsIgnoreCase(filterValue))
                filteredList.add(row);
        }

        return filteredList;
    }
    //endregion Filter
    
    public mbTableRow getHeaderRow()
    {
    	return rows.get(0);
    }
    
    public ArrayList<mbTableRow> getContentRows()
    {
    	// Returns a copy, so callers may change it without touching rows. On an empty table
    	// subList(1, 0) throws.
    	return new ArrayList<mbTableRow>(rows.subList(1, rows.size()));
    }
    
    //region Functions
    private String getClassName()
    {
    	String name = "";
    	
    	try
    	{
    		// Produces a log prefix such as "mbTable.", which the callers extend to tags like
    		// "mbTable.sort".
    		name = this.getClass().getSimpleName()+ ".";
    	}
    	catch (Exception e)
    	{
    		mbApi.logException("mbTable.getClassName", e);
    	}
    	
    	return name;
    }
    
    public mbTableRow getRowById(String Id)
    {
    	mbTableRow rc = null;
    	
    	try
    	{
    		// The header row is searched too. The first row whose id matches wins, and null is
    		// returned when there is no match or the id is empty.
    		if (rows != null && mbUtilis.hasContent(Id)) 
			{
				for (int i=0; i < rows.size(); i++)
				{
					mbTableRow row = rows.get(i);
					
					if (mbUtilis.isEqual(row.id, Id))
					{
						rc = row;
						break;
					}
				}
			}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"getRowById", e);
    	}
    	
    	return rc;
    }
    
    public ArrayList<Integer> getColumnAlignments()
    {
    	ArrayList<Integer> rc = new ArrayList<Integer>();
    	
    	try
    	{
	    	// Alignments, like sizes and visibilities below, are read only from the header row. An
	    	// empty list is returned when there are no rows.
	    	if (rows != null && rows.size() > 0)
			{
				mbTableRow headerRow = rows.get(0);
				
				if (headerRow != null)
					rc = headerRow.getColumnAlignments();
			}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"getColumnAlignments", e);
    	}
    	
    	return rc;
    }
    
    public ArrayList<Integer> getColumnSizes()
    {
    	ArrayList<Integer> columnSizes = new ArrayList<Integer>();
    	
    	try
    	{
	    	if (rows != null && rows.size() > 0)
			{
				mbTableRow headerRow = rows.get(0);
				
				if (headerRow != null)
					columnSizes = headerRow.getColumnSizes();
			}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"getColumnSizes", e);
    	}
    	
    	return columnSizes;
    }
    
    public ArrayList<Boolean> getColumnVisibilities()
    {
    	ArrayList<Boolean> rc = new ArrayList<Boolean>();
    	
    	try
    	{
    		if (this.hasRows())
    		{
    			mbTableRow row = this.rows.get(0);
    			
    			if (row != null)
    				rc = row.getColumnVisibilities();
    		}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"getColumnVisibilities", e);
    	}
    	
    	return rc;
    }
    
    public boolean hasRows()
    {
    	boolean rc = false;
    	
    	try
    	{
    		
    		// Also true when the table holds only a header row.
    		if (rows != null && rows.size() > 0)
    			rc = true;
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"hasRows", e);
    	}
    	
    	return rc;
    }
    
   
    
    /**
     * Toggles the sort on the clicked header cell: no direction becomes ASC, ASC becomes DESC, and
     * DESC becomes ASC again, so clicks go ASC, DESC, ASC. It needs more than two rows, a header
     * plus at least two content rows. It returns true only when the cell's column index was found.
     * A -1 index leaves the table unchanged.
     */
    public boolean sort(mbTableCell cell)
    {
    	boolean rc = false;
    	
    	try
    	{
			if (rows != null && cell != null && rows.size() > 2)
			{
				mbTableRow headerRow = rows.get(0);
				
				if (headerRow != null)
				{
					//Finde merk-/und aufrufwürdige Zelle
					int cellType = cell.getColumnType();
					int colIndex = headerRow.getColumnIndex(cell);
					
					if (colIndex > -1)
					{
						//Nächste Sortierrichtung bestimmen
						Integer direction = cell.getSortDirection();
						
						if (direction == null)
							direction = mbTableCell.ORDER_ASC;
						else if(direction.intValue() == mbTableCell.ORDER_ASC)
							direction = mbTableCell.ORDER_DESC;
						else
							direction = mbTableCell.ORDER_ASC;
						
						//Sortier-Richtungen setzen/resetten
						headerRow.clearSortDirections();
						// The header's directions are cleared first so that only this cell carries
						// a direction. The state lives on the cell that was passed in.
						cell.setSortDirection(direction);
						
						//Headerzeile entfernen
						rows.remove(headerRow);
						
						//Sortierobject vorbereiten
						prepareSortValues(cellType, colIndex);
						
						//Sortieren
						if (cellType == mbUtilis.COLUMN_TYPE_STRING) 
							sortStrings();
						else if (cellType == mbUtilis.COLUMN_TYPE_DATE
								|| cellType == mbUtilis.COLUMN_TYPE_TIME 
								|| cellType == mbUtilis.COLUMN_TYPE_BOOLEAN
								|| cellType == mbUtilis.COLUMN_TYPE_FILE_SIZE
								|| cellType == mbUtilis.COLUMN_TYPE_LONG)
							sortIntegers();
						
						// Types outside the three groups are not sorted at all, but a DESC request
						// still reverses the current order.
						if (cellType == mbUtilis.COLUMN_TYPE_DOUBLE || cellType == mbUtilis.COLUMN_TYPE_EURO) 
							sortDecimals();
						
						// Descending is the ascending result reversed, which also moves rows with
						// unusable keys from the end to the front.
						if (direction.intValue() == mbTableCell.ORDER_DESC) 
						{
							ArrayList<mbTableRow> invertedRows = invertRowOrder();
							
							if (invertedRows != null) 
							{
								mbApi.logMessage(getClassName()+"sort", "Sort-Direction: DESC\nOld-Size: "+ rows.size() + "\nNew-Size: "+invertedRows.size() +"\n");
								
								// The reversed list replaces rows only when both lists hold the
								// same number of rows.
								if (invertedRows.size() == rows.size()) 
									rows = invertedRows;
							}
						}
						
						//Header wieder hinzufügen
						rows.add(0, headerRow);
						
						//Sortierobject wieder clearen
						clearSortValues();
						
						rc = true;
					}
				}
			}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"sort", e);
    	}
    	
    	return rc;
    }
    
    private ArrayList<mbTableRow> invertRowOrder()
    {
    	// Builds a new list from the last row to the first. It is empty when rows is null.
    	ArrayList<mbTableRow> rc = new ArrayList<mbTableRow>();
    	
    	try
    	{
    		if (rows != null) 
    		{
    			for (int i = rows.size() -1; i >= 0; i--)
    				rc.add(rows.get(i));
    		}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"invertRowOrder", e);
    	}
    	
    	return rc;
    }
    
    private void sortStrings()
    {
    	try
    	{
	    	if (rows != null)
	    	{
	    		// Collections.sort is stable, so rows with equal keys or unusable keys keep their
	    		// earlier relative order.
	    		Collections.sort(rows, new Comparator<mbTableRow>()
	    		{
	    			public int compare(mbTableRow rowOne, mbTableRow rowTwo) 
	    			{	    				
	    				// Only when both keys are Strings are they compared ignoring case. Any
	    				// other pair goes to compareUnsortable.
	    				if (rowOne != null && rowTwo != null && rowOne.sortObject != null && rowOne.sortObject != null && 
	    				    rowOne.sortObject instanceof String && rowTwo.sortObject instanceof String)
	    					return ((String)rowOne.sortObject).compareToIgnoreCase((String)rowTwo.sortObject);	    				
	    				else
	    					return compareUnsortable(rowOne, rowTwo, String.class);
	    			}
	    		});
	    	}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"sortStrings", e);
    	}
    }
    
    private void sortIntegers()
    {
    	try
    	{
	    	if (rows != null)
	    	{
	    		mbApi.logMessage(mbApi.getClassName()+"SortIntegers", "-");
	    		
	    		Collections.sort(rows, new Comparator<mbTableRow>()
	    		{
	    			public int compare(mbTableRow rowOne, mbTableRow rowTwo) 
	    			{	    				
	    				// Date, time, boolean, file-size and long columns all need a Long key from
	    				// getColumnValue to be ordered here.
	    				if (rowOne != null && rowTwo != null && rowOne.sortObject != null && rowOne.sortObject != null && 
	    				    rowOne.sortObject instanceof Long && rowTwo.sortObject instanceof Long)
	    					return ((Long)rowOne.sortObject).compareTo((Long)rowTwo.sortObject);	    				
	    				else
	    					return compareUnsortable(rowOne, rowTwo, Long.class);
	    			}
	    		});
	    	}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"sortIntegers", e);
    	}
    }
    
    private void sortDecimals()
    {
    	try
    	{
	    	if (rows != null)
	    	{
	    		mbApi.logMessage(mbApi.getClassName()+"sortDecimals", "-");
	    		
	    		Collections.sort(rows, new Comparator<mbTableRow>()
	    		{
	    			public int compare(mbTableRow rowOne, mbTableRow rowTwo) 
	    			{	    				
	    				// Double and euro columns need Double keys. Any other key counts as
	    				// unsortable.
	    				if (rowOne != null && rowTwo != null && rowOne.sortObject != null && rowOne.sortObject != null && 
	    				    rowOne.sortObject instanceof Double && rowTwo.sortObject instanceof Double)
	    					return ((Double)rowOne.sortObject).compareTo((Double)rowTwo.sortObject);	    				
	    				else
	    					return compareUnsortable(rowOne, rowTwo, Double.class);
	    			}
	    		});
	    	}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"sortIntegers", e);
    	}
    }
    
    /**
     * Puts rows whose key has the expected type before rows whose key does not. For a valid key
     * against a null key it returns -1, the reverse pair gives 1, and two invalid keys give 0.
     * Because the first branch handles two valid keys, the 0 result is only used for two invalid
     * ones.
     */
    private static int compareUnsortable(mbTableRow rowOne, mbTableRow rowTwo, Class<?> type)
    {
    	boolean oneValid = rowOne != null && type.isInstance(rowOne.sortObject);
    	boolean twoValid = rowTwo != null && type.isInstance(rowTwo.sortObject);
    	return (oneValid == twoValid) ? 0 : (oneValid ? -1 : 1);
    }
    
    /**
     * Runs after the header is back at index 0, so every row, the header included, loses its
     * temporary sort key.
     */
    private void clearSortValues()
    {
    	try
    	{
	    	if (rows != null)
	    	{
	    		for (int i=0; i < rows.size(); i++)
	    		{
	    			mbTableRow row = rows.get(i);
	    			
	    			if (row != null)
	    				row.sortObject = null;
	    		}
	    	}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"clearSortValues", e);
    	}
    }
    
    /**
     * Runs while the header is removed, so only content rows get keys. The type of each key
     * decides which comparator branch applies to that row.
     */
    private void prepareSortValues(int cellType, int colIndex)
    {
    	try
    	{
	    	if (rows != null && rows.size() > 0)
	    	{
	    		for (int i=0; i < rows.size(); i++)
	    		{
	    			mbTableRow row = rows.get(i);
	    			
	    			if (row != null)
	    				row.sortObject = row.getColumnValue(cellType, colIndex);
	    		}
	    	}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"prepareSortValues", e);
    	}
    }
    //endregion
    
    //region Speichern/Laden
    public void saveToFile(File file)
    {
    	// A null file is ignored silently, and write errors are only logged.
    	if (file == null)
    		return;
    	
    	try
    	{
    		Persister serializer = new Persister(); 
    		serializer.write(this, file);
    		
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"saveToFile", e);
    	}
    }
    
    /**
     * Returns null for an empty name, a file that does not exist, or a failed read. The false flag
     * makes the read non-strict, so XML content without a matching field does not stop the load.
     * Unlike loadFromString, it does not set formValueId or fill sumColumsAsArray.
     */
    public static mbTable loadFromFile(String filename)
    {
    	mbTable table = null;
    	
    	try
    	{
    		mbApi.logMessage("mbTable.loadFromFile", filename);
    
    		if (mbUtilis.hasContent(filename) == false)
    			return null;
    		
    		File file = new File(filename);
    		
    		if (file.exists() == false)
    			return null;
    		
    		Persister serializer = new Persister();
    		table = serializer.read(mbTable.class, file, false);
    		
    		if (table == null)
    			return null;

    		// If this throws, the exception is logged and the table that was already read is still
    		// returned.
    		table.determineInvisibleRows();
    	}
    	catch (Exception e)
    	{
    		mbApi.logException("mbTable.loadFromFile", e);
    	}
    	
    	return table;
    }
    
    public static mbTable loadFromCSV(String filename, Location currentLocation, String locationColumnName, String filterColumnName, String filterValue)
    {
    	mbTable table = null;
    	
    	try
    	{
    		if (mbUtilis.hasContent(filename) == false)
    			return null;

    		File file = new File(filename);
    		
    		if (file.exists() == false)
    			return null;
    		
    		mbApi.logMessage("mbTable.loadFromCSV", filename);
    		
    		// Fields are split on ';' and quoted with '"'. The finally block closes the reader
    		// even when readAll fails.
    		CSVReader reader = new CSVReader(new FileReader(file), ';', '"');

    		List<String[]> allElements;
    		try
    		{
    			allElements = reader.readAll();
    		}
    		finally
    		{
    			reader.close();
    		}
	
			if (allElements != null)
			{
				// the first five lines hold the column meta data
				List<String[]> metaData = new ArrayList<String[]>(allElements.subList(0, 5));
				// Five removals at index 0 drop exactly the metadata lines, leaving only data
				// lines.
				allElements.remove(0);
				allElements.remove(0);
				allElements.remove(0);
				allElements.remove(0);
				allElements.remove(0);
				
				String[] columnValues = metaData.get(1);

				
				int locationColumnNum = -1;
				
		        for (int i = 0; i < columnValues.length; i++) {
		            // Matching ignores case. A null or unknown name leaves -1, and then the
		            // distance sort is skipped.
		            if (columnValues[i].equalsIgnoreCase(locationColumnName))
		            {
		                locationColumnNum = i;
		                break;
		            }
		        }

				List<IMOLocation> locationDataAsList = new ArrayList<IMOLocation>();



				// wrap each data line as location data
				int currentLine =0;
				for (String[] nextLine : allElements)
				{
					System.out.println("Line no.1 -> "+currentLine );
					// Each data line is wrapped with the location column index so DistanceSorter
					// can order the lines.
					locationDataAsList.add(new CSVLineData(nextLine, locationColumnNum));
					currentLine++;
				}

				//Liste nach Entfernung zur aktuellen Position sortieren
				if (currentLocation != null && locationColumnName != null && locationColumnNum != -1)
				{
					DistanceSorter sorter = new DistanceSorter(currentLocation);
					locationDataAsList = sorter.sort(locationDataAsList);
				}

				table = new mbTable();

				if (metaData.size() == 5)
				{
					String[] columnIds = metaData.get(0);
					String[] columnTypes = metaData.get(4);
					String[] columnVisibilities = metaData.get(3);
					String[] columnWidths = metaData.get(2);

					ArrayList<Integer> orderedColumnSizes = new ArrayList();

					mbTableRow headerRow = new mbTableRow();
					int filterColumnNum = -1;
				
					for (int i = 0; i < columnValues.length; i++)
					{
						// 130 is given as the fallback width. The same width goes into
						// orderedColumnSizes so the data cells below reuse it.
						Integer cellWidth = mbUtilis.getIntegerEx(columnWidths[i], 130);
						orderedColumnSizes.add(cellWidth);
						
						mbTableCell mbCell = new mbTableCell();
						mbCell.value = columnValues[i];
						mbCell.type = columnTypes[i];
						mbCell.id = columnIds[i];
						
						// There is no break, so when several headers match the filter name, the
						// last one is used.
						if (filterColumnName != null && mbCell.value != null && mbCell.value.equalsIgnoreCase(filterColumnName))
							filterColumnNum = i;

						mbCell.size = cellWidth;
						mbCell.visible = mbUtilis.getBoolean(columnVisibilities[i]);					
						headerRow.cells.add(mbCell);
					}
	
					table.rows.add(headerRow);
					
					for (int i=0; i < locationDataAsList.size(); i++)
					{
						mbTableRow row = new mbTableRow();
						CSVLineData lineData = (CSVLineData)locationDataAsList.get(i);
						String[] lineCellValues = lineData.getCsvLineData();
						String filterCellValue = null;
						
						if (filterColumnNum > -1)
						{
							filterCellValue = lineCellValues[filterColumnNum];
						}
						

						// A row is kept when there is no filter column, no filter value, or a
						// non-empty cell equal to the value ignoring case. For example, with
						// filterValue "Sold", a cell "sold" is kept and an empty cell is dropped.
						if (filterColumnNum == -1 || filterValue == null || filterValue.length() == 0 || (filterCellValue != null && filterCellValue.length() > 0 && filterCellValue.equalsIgnoreCase(filterValue)))
						{
							for (int n=0; n < lineCellValues.length; n++)
							{
								mbTableCell mbCell = new mbTableCell();
								mbCell.value = lineCellValues[n];
								// Cells are indexed by the data line's length, so a line longer
								// than the metadata throws here.
								mbCell.type = columnTypes[n];
								mbCell.id = columnIds[n];
								mbCell.size = orderedColumnSizes.get(n);
								mbCell.visible = mbUtilis.getBoolean(columnVisibilities[n]);
								row.cells.add(mbCell);
							}
							
							table.rows.add(row);
						}
					}
				}
			}
			else
				table = null;
			
    	}
    	catch (Exception e)
    	{
    		mbApi.logException("mbTable.loadFromCSV", e);
    	}
    	
    	return table;
    }
    
    public static mbTable loadFromCSV(String filename, Location currentLocation)
    {
    	// Sorts by distance with no location column name, so locationColumnNum stays -1 and no
    	// distance sort actually happens.
    	return loadFromCSV(filename, currentLocation, null, null, null);
    }
    
    public static mbTable loadFromCSV(String filename, String filterColumnName, String filterValue)
    {
    	return loadFromCSV(filename, null, null, filterColumnName, filterValue);
    }

    public static mbTable loadFromString(String data, String formValueId)
	{
		mbTable table = null;

		try
		{
			if (mbUtilis.hasContent(data) == false)
				return null;

			Persister serializer = new Persister();
			table = serializer.read(mbTable.class, data, false);
			

			if (table == null)
				return null;

			table.determineInvisibleRows();

			// Stamps formValueId on every row, the header included.
			table.addFormValueToRows(formValueId);
			
			if (table.sumColumns == null || table.sumColumns.length() <= 0)
				return table;

			try
			{
				// Values are not trimmed, so "2, 4" gives "2" and " 4". Failures during the split
				// are ignored.
				String[] sums = table.sumColumns.split(",");
				java.util.Collections.addAll(table.sumColumsAsArray, sums);
			}
			catch (Exception ex)
			{
			}
		}
		catch (Exception e)
		{
			mbApi.logException("mbTable.loadFromString", e);
		}

		return table;
	}

	private void addFormValueToRows(String formValueId)
	{
		// Needs rows to be non-null, which holds after a successful read or construction.
		Iterator iterator = this.rows.iterator();

		while (iterator.hasNext())
		{
			mbTableRow row = (mbTableRow)iterator.next();
			row.formValueId = formValueId;
		}
	}
    //endregion
    
    //region Helpers
    public String toXML()
    {
    	String xml = "";
    	
    	try
    	{
    		StringWriter w = new StringWriter();
    		Persister serializer = new Persister();
    		serializer.write(this, w);
    			
    		// Returns an empty string when writing fails.
    		xml = w.toString();
    	}
    	catch (Exception e)
    	{
    		mbApi.logException(getClassName()+"toXML", e);
    	}
    	
    	return xml;
    }
    //endregion
    
    //Erzeugt eine Tabelle, die die Datei einer Dateiliste als Inhalt hat
    public static mbTable getFilesAsTable(mbFileList files, String folderName) 
	{
    	mbTable table = null;
    	
    	try
    	{
        	// A null list gives null. Otherwise the table has no header row, so the first file row
        	// sits at index 0, where the header getters look.
        	if (files != null)
        	{
        		String path = "";
        		
        		if (mbUtilis.hasContent(folderName))
        			path = folderName + "/";
        		
        		table = new mbTable();
        		table.rows = new ArrayList<mbTableRow>();
        		
        		for (int i=0; i < files.size(); i++)
        		{
        			File file = files.get(i);

					String fileExtension = mbUtilis.getFileExtension(file);

					// Files with no extension are left out.
					if (mbUtilis.hasContent(fileExtension)) {
						mbTableRow row = new mbTableRow();
						row.action = "OpenAttachment";
						// The parameter is "folder/name", or just the name when no folder is
						// given.
						row.param = path + file.getName();
						row.cells = new ArrayList<mbTableCell>();

						// Drops the extension's first character, so ".pdf" becomes "pdf" for the
						// image cell.
						fileExtension = fileExtension.substring(1,fileExtension.length());
						mbTableCell mbImageCell = new mbTableCell();
						mbImageCell.type = "image";
						mbImageCell.value = fileExtension;
						mbImageCell.size = 55;


						mbTableCell mbFilenameCell = new mbTableCell();
						mbFilenameCell.value = file.getName();
						mbFilenameCell.size = 400;

						mbTableCell mbFileSizeCell = new mbTableCell();
						mbFileSizeCell.value = String.valueOf(file.length());
						mbFileSizeCell.size = 130;
						// The value is file.length() in bytes, typed "FileSize", which sort maps
						// to Long comparison.
						mbFileSizeCell.type = "FileSize";

						row.cells.add(mbImageCell);
						row.cells.add(mbFilenameCell);
						row.cells.add(mbFileSizeCell);

						table.rows.add(row);
					}
        		}
        	}
    	}
    	catch (Exception e)
    	{
    		mbApi.logException("mbTable.getFilesAsTable", e);
    	}
    	
    	return table;
    }
}
