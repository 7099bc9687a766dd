/*
 * Represents one tr row of a table as an ordered list of mbTableCell objects, serialized by both
 * XStream and Simple XML. Column helpers project per-cell alignment, width and visibility in cell
 * order. getColumnValue turns a cell's text into a comparable value for sorting.
 * saveTableRowToDisk replaces the row with the same id inside the table stored in a form-value
 * file, then calls markTableRowAsUpdate. That method records an Insert or Update entry for the row
 * in the grid's form-revision file, and uses createTableRowUpdateCommand when the revision data
 * lacks the table. Every method catches and logs exceptions and returns its default result.
 */
package alnevia.immo.office.objects;

import com.thoughtworks.xstream.annotations.XStreamAliasType;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.vcl.controls.mbTableGrid;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormValue;
import alnevia.immo.office.vcl.mbFormValueList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Only id and syncAction go out as XStream attributes, and the cells go out as implicit td
 * children. Simple XML also reads and writes the other attributed fields.
 */
@XStreamAliasType("tr")
@Root(name = "tr")
public class mbTableRow {

    // Attributes
    @XStreamAsAttribute
    @Attribute(required = false)
    public String id;                       // TableRow-ID

    /**
     * When this holds "AddTableRow", markTableRowAsUpdate and createTableRowUpdateCommand record
     * the row as an Insert instead of an Update.
     */
    @XStreamOmitField
    @Attribute(required = false)
    public String action;                   // Example: "OpenAttachment" || "ShowForm"

    @XStreamOmitField
    @Attribute(required = false)
    public String param;

    @XStreamOmitField
    @Attribute(required = false)
    public String secondParam;

    @XStreamOmitField
    @Attribute(required = false)
    public String background;               // Hintergrundfarbe

    @XStreamOmitField
    @Attribute(required = false)
    public String backgroundPressed;        // Hintergrundfarbe, wenn die Zelle markiert wird

    /**
     * Set to "Update" or "Insert" on the row copies written to the revision file; the live row
     * itself is not changed.
     */
    @XStreamAsAttribute 
    @Attribute(required = false)
    public String syncAction;

    
    // Publics
    @XStreamOmitField
    @Transient
    public String tableId;                        // Control-ID der Tabelle, zu der die Zeile gehört

    /**
     * Every cell becomes a td element placed directly under tr, with no wrapper element. List
     * order is column order, and the column helpers and getColumnValue index into it.
     */
    @XStreamImplicit(itemFieldName = "td")
    @ElementList(data=false, inline=true, required = false)
    public ArrayList<mbTableCell> cells;
  
    @XStreamOmitField
    @Attribute(required = false)
    public String textColor;                // Schriftfarbe

    /**
     * Not serialized by either library; holds data for sorting.
     */
    @XStreamOmitField
    @Transient
    public Object sortObject;               // Platz für Daten zum Sortieren

    /**
     * When set, saveTableRowToDisk and the revision methods take the file locations and form ids
     * from this grid. When null, saveTableRowToDisk uses builder instead.
     */
    public mbTableGrid tableGrid;           // Handle zur enthaltenen TableGrid

    public File formRevisionFile;           // Handle zur FormRevision-Datei

    public String formValueId;              // Formular-ID

    
    // Privates
    private ArrayList<mbTableCell> cachedVisibleCells;
    /**
     * Used by saveTableRowToDisk only when tableGrid is null.
     */
    public mbFormBuilder builder;
    
    // Erzeugt eine mbTableRow mit einem leeren Stamm
    public mbTableRow() {
        // Starts with an empty cell list so addCell and the column helpers work at once.
        this.tableGrid = null;
        this.cachedVisibleCells = null;
        this.formRevisionFile = null;
        this.formValueId = null;
        
        
        try {
            this.cells = new ArrayList<mbTableCell>();

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "constructor", ex);
        }
    }

    // Erzeugt eine mbTableRow mit vorgefertigten Zellen   
    public mbTableRow(mbTableCell... columnValues) {
        try {
            // Copies the arguments into a new ArrayList, because the list from Arrays.asList is
            // fixed-size and addCell must be able to append. Calling with no arguments gives an
            // empty list.
            this.cells = new ArrayList<mbTableCell>(Arrays.asList(columnValues));

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "constructor", ex);
        }
    }

    private String getClassName() {
        String res = "";
        try {
            res = this.getClass().getSimpleName() + ".";
        } catch (Exception ex) {
            mbApi.logException("mbTableRow.getClassName", ex);
        }
        return res;
    }

    /**
     * Returns one CELL_ALIGN value per cell, in cell order, and an empty list when cells is null
     * or empty. If a cell throws, the exception is logged and the entries gathered so far are
     * returned.
     */
    public ArrayList<Integer> getColumnAlignments() {
        ArrayList<Integer> res = new ArrayList<Integer>();
        try {
            if (this.cells != null && this.cells.size() > 0) {
                for (int i = 0; i < this.cells.size(); i++) {
                    res.add(this.cells.get(i).getCellAlignment());
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getColumnAlignments", ex);
        }
        return res;
    }

    /**
     * Returns one width per cell, each from getCellWidth, so a missing or out-of-range size
     * appears as 130.
     */
    public ArrayList<Integer> getColumnSizes() {
        ArrayList<Integer> res = new ArrayList<Integer>();
        try {
            if (this.cells != null && this.cells.size() > 0) {
                for (int i = 0; i < this.cells.size(); i++) {
                    res.add(this.cells.get(i).getCellWidth());
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getColumnSizes", ex);
        }

        return res;
    }

    /**
     * Returns one flag per cell. A cell with no visible attribute counts as visible.
     */
    public ArrayList<Boolean> getColumnVisibilities() {
        ArrayList<Boolean> res = new ArrayList<Boolean>();

        try {
            if (this.cells != null && this.cells.size() > 0) {
                for (int i = 0; i < this.cells.size(); i++) {
                    res.add(this.cells.get(i).isVisible());
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getColumnVisibilities", ex);
        }

        return res;
    }

    
    /**
     * True when action has content, whatever the action is.
     */
    public boolean isEvent() {
        boolean res = false;
        try {
            res = mbUtilis.hasContent(this.action);
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "isEvent", ex);
        }
        return res;
    }

    /**
     * True only when both action and eventName have content and mbUtilis.isEqual matches them.
     */
    public boolean isEvent(String eventName) {
        boolean res = false;
        try {
            if (mbUtilis.hasContent(this.action) && mbUtilis.hasContent(eventName)) {
                if (mbUtilis.isEqual(this.action, eventName)) {
                    res = true;
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "isEvent", ex);
        }
        return res;
    }

    public boolean isEventOpenAttachment() {
        return isEvent("OpenAttachment");
    }

    public boolean isEventShowForm() {
        return isEvent("ShowForm");
    }

    public boolean isEventShowPopup() {
        return isEvent("ShowPopup");
    }

    public boolean isEventCallPhoneNumber() {
        return isEvent("CallPhoneNumber");
    }

    public boolean isEventOpenMail() {
        return isEvent("OpenMail");
    }

    /**
     * Appends a new cell with the given text and width, so its column index is the old cell count.
     * Returns null and adds nothing when cells is null.
     */
    public mbTableCell addCell(String value, Integer size) {
        mbTableCell res = null;
        try {
            if (this.cells != null) {
                res = new mbTableCell();
                res.size = size;
                res.value = value;
                this.cells.add(res);
            }

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "addCell", ex);
        }
        return res;
    }

    /**
     * Resets the direction of every non-null cell so that only a column set afterwards carries
     * one.
     */
    public void clearSortDirections() {
        try {
            if (this.cells != null) {
                for (int i = 0; i < this.cells.size(); i++) {
                    mbTableCell currentCell = this.cells.get(i);
                    if (currentCell != null) {
                        currentCell.setSortDirection(null);
                    }
                }

            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "clearSortDirections", ex);
        }
    }

    /**
     * mbTableCell does not override equals, so indexOf matches by reference and finds only this
     * exact cell object. Returns -1 for null, an empty row or a cell not found.
     */
    public int getColumnIndex(mbTableCell tableCell) {
        int res = -1;
        if (tableCell != null) {
            try {               
                if (this.cells != null && this.cells.size() > 0) {
                    res = this.cells.indexOf(tableCell);
                }

            } catch (Exception ex) {
                mbApi.logException(getClassName() + "getColumnIndex", ex);
            }
        }
        return res;
    }
    
    
    /**
     * Converts the cell text at columnIndex into a value keyed by columnType. String columns give
     * the text, or "" when empty. Date and time columns give epoch milliseconds as a Long, or 0L.
     * Double and euro columns give a Double, or 0.0 when the text is empty or not a number; for
     * example "12.5" gives 12.5 and "abc" gives 0.0. Long and file-size columns give a Long, or
     * 0L. Boolean columns give 1L only for "true", otherwise 0L. An unknown type, a negative or
     * out-of-range index, or a null cell returns null.
     */
    public Object getColumnValue(int columnType, int columnIndex) {

        Object res = null;
        
        if (columnIndex > -1) {
            try {
                if (this.cells != null && this.cells.size() > 0 && columnIndex < this.cells.size()) {
                    mbTableCell currentCell = this.cells.get(columnIndex);
                    if (currentCell != null) {
                        if (columnType == mbUtilis.COLUMN_TYPE_STRING) {
                            // Text
                            if (mbUtilis.hasContent(currentCell.value)) {
                                res = currentCell.value;
                            } else {
                                res = "";
                            }
                        } else if (columnType == mbUtilis.COLUMN_TYPE_DATE || columnType == mbUtilis.COLUMN_TYPE_TIME) {
                            // Datum als Millisekunden
                            if (mbUtilis.hasContent(currentCell.value)) {
                                // A date string that cannot be parsed gives 0L, the same value as
                                // an empty date.
                                Date tmpDate = mbUtilis.isoDateStringToDate(currentCell.value);
                                if (tmpDate != null) {
                                    res = tmpDate.getTime();
                                } else {
                                    res = (long) 0;
                                }
                            } else {
                                res = (long) 0;
                            }
                        } else if (columnType == mbUtilis.COLUMN_TYPE_DOUBLE || columnType == mbUtilis.COLUMN_TYPE_EURO) {
                            // Dezimalzahl
                            if (mbUtilis.hasContent(currentCell.value)) {
                                if (mbUtilis.isNumber(currentCell.value)) {
                                    res = Double.parseDouble(currentCell.value);
                                    if (res == null) {
                                        res = 0.0;
                                    }
                                } else {
                                    res = 0.0;
                                }
                            } else {
                                res = 0.0;
                            }
                        } else if (columnType == mbUtilis.COLUMN_TYPE_LONG || columnType == mbUtilis.COLUMN_TYPE_FILE_SIZE) {
                            // Ganzzahl
                            if (mbUtilis.hasContent(currentCell.value)) {
                                if (mbUtilis.isNumber(currentCell.value)) {
                                    res = Long.parseLong(currentCell.value);
                                    if (res == null) {
                                        res = 0L;
                                    }
                                } else {
                                    res = 0L;
                                }
                            } else {
                                res = 0L;
                            }

                        } else if (columnType == mbUtilis.COLUMN_TYPE_BOOLEAN) {
                            // Boolean als 1 / 0
                            if (mbUtilis.hasContent(currentCell.value)) {
                                if (mbUtilis.isEqual(currentCell.value, "true")) {
                                    res = 1L;
                                } else {
                                    res = 0L;
                                }
                            } else {
                                res = 0L;
                            }
                        }

                    }
                }
            } catch (Exception ex) {
                mbApi.logException(getClassName() + "getColumnValue", ex);
            }
        }
        return res;
    }

    
    
    // Konvertiert die aktive Reihe in eine temporäre mbFormValueList
    public mbFormValueList toFormValues() {    
        // Builds one mbFormValue per non-null cell, copying only value, type and id. The other
        // cell attributes are not carried over. An empty row gives an empty list.
        mbFormValueList res = new mbFormValueList();

        try {
            if (this.cells != null && this.cells.size() > 0) {
                for (int i = 0; i < this.cells.size(); i++) {
                    mbTableCell currentCell = this.cells.get(i);
                    if (currentCell != null) {
                        mbFormValue currentValue = new mbFormValue();
                        currentValue.value = currentCell.value;
                        currentValue.type = currentCell.type;
                        currentValue.id = currentCell.id;
                        res.add(currentValue);
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "toFormValues", ex);
        }
        return res;
    }


    /**
     * Writes this row back into stored form data and returns true only when that file was saved.
     * With tableGrid set, it parses the table XML from the grid's form-value file. Without
     * tableGrid but with builder, it takes the table from the builder's first fixed table header,
     * and the form value for tableId must still exist in the file. In both cases the row with the
     * same id is swapped for this object at the same index, the table XML is stored back in the
     * form value, and the list is saved. A missing file, form value, table or row leaves res
     * false.
     */
    public boolean saveTableRowToDisk() {
        
        boolean res = false; 
        try {

            if (this.tableGrid != null) {
                                
                // Timer whose elapsed time goes into the success log message.
                mbTickCount performanceCheck = new mbTickCount();
                
                if (this.tableGrid.formValueFile != null && this.tableGrid.formValueFile.exists()) {
                    // Load FormValues from disk
                    mbFormValueList formValues = mbFormValueList.loadFromFile(this.tableGrid.formValueFile);
                    if (formValues != null) {
                        // Table-Formvalue
                        mbFormValue tmpTableFormValue = formValues.getByControlId(this.tableId);
                        if (tmpTableFormValue != null) {
                            // Load Table from formValue
                            mbTable tBackup = mbTable.loadFromString(tmpTableFormValue.value, this.tableGrid.formValueId);
                            if (tBackup != null) {
                                if (tBackup.rows != null) {
                                    // Update TableRow
                                    mbTableRow xRow = tBackup.getRowById(this.id);
                                    if (xRow != null) {                                        
                                        // Removing the old row and inserting this object at the
                                        // same index keeps the row order. It also places this row
                                        // object itself, not a copy, into the loaded table.
                                        int iIndex = tBackup.rows.indexOf(xRow);
                                        if (iIndex > -1) {
                                            tBackup.rows.remove(xRow);
                                            tBackup.rows.add(iIndex, this);
                                            // Save table to formValue
                                            tmpTableFormValue.value = tBackup.toXML();
                                            tmpTableFormValue.type = "Table";
                                            // Stamps the grid's node and form ids on the list
                                            // before it is written.
                                            formValues.nodeId = this.tableGrid.formValueId;
                                            formValues.formId = this.tableGrid.formId;
                                            // Save formValues
                                            res = formValues.saveToFile(this.tableGrid.formValueFile);
                                            if (res) {
                                                mbApi.logMessage(getClassName() + "saveTableRowToDisk", "Table-ID: " + this.tableId + "\nTable-Row: " + this.id + "\n" + performanceCheck.getTime());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (this.builder != null) {
                    
                    String formId = this.builder.getFormId();
                    String formValueId = this.builder.getFormValueId();
                    File formValueFile = this.builder.getFormValueFile(formValueId);
                    
                    if (formValueFile != null && formValueFile.exists()) {
                        // Load FormValues from disk
                        mbFormValueList formValues = mbFormValueList.loadFromFile(formValueFile);
                        if (formValues != null) {
                            // Table-Formvalue
                            mbFormValue formValue = formValues.getByControlId(this.tableId);
                            if (formValue != null) {
                                // Load Table from formValue
                                mbTable tBackup = null;
                                // Only the first fixed table header is used; when there are none,
                                // tBackup stays null and nothing is saved.
                                if (this.builder.fixedTableHeaders.size() > 0) {
                                    tBackup = this.builder.fixedTableHeaders.get(0).filterTableData; 
                                }           

                                if (tBackup != null) {
                                    if (tBackup.rows != null) {
                                        // Update TableRow
                                        mbTableRow xRow = tBackup.getRowById(this.id);
                                        if (xRow != null) {                                        
                                            int iIndex = tBackup.rows.indexOf(xRow);
                                            if (iIndex > -1) {
                                                tBackup.rows.remove(xRow);
                                                tBackup.rows.add(iIndex, this);
                                                // Save table to formValue
                                                formValue.value = tBackup.toXML();
                                                formValue.type = "Table";
                                                formValues.nodeId = formValueId;
                                                formValues.formId = formId;
                                                // Save formValues
                                                res = formValues.saveToFile(formValueFile);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }                
            }

            // Runs after either path, whether or not the save succeeded, and its result does not
            // change res. It acts only when tableGrid is set, so the builder path adds no revision
            // entry.
            markTableRowAsUpdate(this);            
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "saveTableRowToDisk", ex);
        }
        return res;
    }

    
    /**
     * Records this row in the grid's form-revision file and returns whether that file was saved.
     * There are three cases. If the file exists and holds a form value for tableId, the row with
     * the same id is updated in its table, or appended if absent. If the file exists without that
     * form value, createTableRowUpdateCommand adds one to the loaded list. If the file does not
     * exist, createTableRowUpdateCommand starts from an empty list, and saving creates the file.
     */
    private boolean markTableRowAsUpdate(mbTableRow tableRow) {
        // Markiere Form-Zeile als modifiziert
        boolean res = false;
        try {
            mbTickCount performanceCheck = new mbTickCount();

            // Prüfe ob Zeile und mbTableGrid vorhanden sind
            if (tableRow != null && this.tableGrid != null && this.tableGrid.formRevisionFile != null) {
                if (this.tableGrid.formRevisionFile.exists()) {
                    // Load FormRevision
                    mbFormValueList formRevisions = mbFormValueList.loadFromFile(this.tableGrid.formRevisionFile);
                    if (formRevisions != null) {
                        // Table-Formvalue
                        mbFormValue tmpTableFormValue = formRevisions.getByControlId(tableRow.tableId);
                        // Prüfe ob aktuelle Tabelle in mbFormRevision vorhanden ist
                        if (tmpTableFormValue != null) {
                            // The sync action depends on this row's action even though the data is
                            // copied from tableRow; saveTableRowToDisk passes this, so both refer
                            // to the same row.
                            String syncAction = "Update";
                            if (mbUtilis.isEqual(this.action, "AddTableRow")) {
                                syncAction = "Insert";
                            }
                            // Table
                            mbTable tmt = mbTable.loadFromString(tmpTableFormValue.value, this.tableGrid.formValueId);
                            if (tmt != null) {
                                mbTableRow updateableRow = tmt.getRowById(tableRow.id);
                                // Prüfe ob bereits ein TableRowUpdate Info enthalten ist
                                if (updateableRow != null) {
                                    // Ersetze TableRow-Daten
                                    int index = tmt.rows.indexOf(updateableRow);
                                    if (index > -1) {
                                        updateableRow.syncAction = syncAction;
                                        updateableRow.id = tableRow.id;
                                        updateableRow.cells = tableRow.cells;
                                        updateableRow.action = tableRow.action;
                                        updateableRow.param = tableRow.param;
                                        updateableRow.secondParam = tableRow.secondParam;
                                    }
                                } else {
                                    // Create neues Element
                                    mbTableRow neueZeile = new mbTableRow();
                                    neueZeile.syncAction = syncAction;
                                    neueZeile.id = tableRow.id;
                                    neueZeile.cells = tableRow.cells;
                                    neueZeile.action = tableRow.action;
                                    neueZeile.param = tableRow.param;
                                    neueZeile.secondParam = tableRow.secondParam;
                                    tmt.rows.add(neueZeile);
                                }
                                // Modifizierte Table in Revisionsdatei speichern
                                tmpTableFormValue.value = tmt.toXML();
                                tmpTableFormValue.type = "Table";
                                formRevisions.nodeId = this.tableGrid.formValueId;
                                formRevisions.formId = this.tableGrid.formId;
                                res = formRevisions.saveToFile(this.tableGrid.formRevisionFile);
                                if (res) {
                                    mbApi.logMessage(getClassName() + "markTableRowAsUpdate", "Table-ID: " + tableRow.tableId + "\nTable-Row: " + tableRow.id + "\n" + performanceCheck.getTime());
                                }
                            }
                        } else {
                            // FormValue nicht vorhanden
                            // Create mbFormValue im vorhandenen FormRevision-Objekt
                            res = createTableRowUpdateCommand(this, formRevisions);
                        }
                    }
                } else {
                    // FormRevision existiert nicht
                    // Erzeuge FormRevision-Objekt
                    res = createTableRowUpdateCommand(this, new mbFormValueList());
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "markTableRowAsUpdate", ex);
        }
        return res;
    }
    
    
    // Erzeugt ein neuen FormValue in der mbFormValueList und persistiert diese in der FormRevisionsDatei
    private boolean createTableRowUpdateCommand(mbTableRow tableRow, mbFormValueList formRevisions) {
        boolean res = false;

        try {
            if (formRevisions != null && tableRow != null) {
                if (this.tableGrid.formRevisionFile != null) {
                    // SyncAction bestimmen
                    String syncAction = "Update";
                    // Same rule as in markTableRowAsUpdate: "AddTableRow" gives Insert, and any
                    // other action, or none, gives Update.
                    if (mbUtilis.isEqual(this.action, "AddTableRow")) {
                        syncAction = "Insert";
                    }
                    // Aktualisierte Tabellenzeile erzeugen
                    mbTableRow neueTableRow = new mbTableRow();
                    neueTableRow.syncAction = syncAction;
                    neueTableRow.id = tableRow.id;
                    neueTableRow.action = tableRow.action;
                    neueTableRow.param = tableRow.param;
                    neueTableRow.secondParam = tableRow.secondParam;
                    neueTableRow.cells = tableRow.cells;
                    // Aktualisierte Tabelle mit der Zeile erzeugen
                    mbTable tmt = new mbTable();
                    tmt.rows.add(neueTableRow);
                    // FormValue
                    mbFormValue formValue = new mbFormValue();
                    formValue.id = tableRow.tableId;
                    formValue.type = "Table";
                    formValue.value = tmt.toXML();
                    // formValue an formRevisions anhängen
                    formRevisions.nodeId = this.tableGrid.formValueId;
                    formRevisions.formId = this.tableGrid.formId;
                    formRevisions.add(formValue);
                    res = formRevisions.saveToFile(this.tableGrid.formRevisionFile);
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "createTableRowUpdateCommand", ex);
        }

        return res;
    }
}
