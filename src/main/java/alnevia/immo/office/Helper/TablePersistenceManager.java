/*
 * Collects edited table rows in memory and later merges them into the XML form-value files on
 * disk. addModifiedTableRow queues rows by row id. persistRows groups them by tableId and loads
 * each table's form-value list. It finds the value whose control id equals the tableId and parses
 * it into an mbTable, where it replaces rows in place or appends them. It then writes the table
 * back as XML into the form-value file and, when that path resolves, merges it into the revision
 * file. Paths come from the current user's directories with the id lowercased, and the pending
 * rows are emptied after each persist call.
 */
package alnevia.immo.office.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.objects.mbUserDataObject;
import alnevia.immo.office.vcl.mbFormValue;
import alnevia.immo.office.vcl.mbFormValueList;

public class TablePersistenceManager
{
    private static final TablePersistenceManager ourInstance = new TablePersistenceManager();

    private HashMap<String, FormDataHolder> tableFormData = new HashMap<>();
    /**
     * Pending rows keyed by row id, so a later edit of the same row replaces the earlier queued
     * copy.
     */
    private HashMap<String, mbTableRow> modifiedTableRows = new HashMap<>();

    public static TablePersistenceManager getInstance()
    {
        return ourInstance;
    }

    private TablePersistenceManager()
    {
    }

    /**
     * Returns the holder stored for the id, or a new holder carrying the id that is not put into
     * the map; a null id gives null.
     */
    private FormDataHolder getFormDataForFormValueId(String formValueId)
    {
        if (formValueId == null)
        {
            return null;
        }
        FormDataHolder formData = tableFormData.get(formValueId);
        if (formData == null)
        {
            formData = new FormDataHolder();
            formData.formValueId = formValueId;
        }
        return formData;
    }

    /*
     * Simply adds the new or updated row to the list of changed rows to be persisted
    */
    public void addModifiedTableRow(mbTableRow newlyModifiedTableRow)
    {
        // Rows without an id are dropped, since the id is both the queue key and the key used to
        // find the stored row when merging.
        if (newlyModifiedTableRow.id != null)
        {
            modifiedTableRows.put(newlyModifiedTableRow.id, newlyModifiedTableRow);
        }
    }

    /**
     * Groups pending rows by tableId and replaces the matching rows, or appends new ones, in the
     * stored table XML.
     * Pending rows are cleared after writing.
     */
    public void persistRows()
    {
        // Groups modified rows by their table-id, then persist them
        Collection<mbTableRow> modifiedRows = modifiedTableRows.values();
        HashMap<String, ModifiedRowsOfTable> groupedTables = new HashMap<>();

        if (modifiedRows.size() > 0)
        {
            for (mbTableRow currentRow : modifiedRows)
            {
                // All rows with the same tableId share one group, which takes its formValueId and
                // file from whichever row created it; HashMap iteration order decides which row
                // that is.
                ModifiedRowsOfTable table = groupedTables.get(currentRow.tableId);
                if (table == null)
                {
                    table = new ModifiedRowsOfTable();
                    groupedTables.put(currentRow.tableId, table);
                    table.tableId = currentRow.tableId;
                    table.formValueId = currentRow.formValueId;
                    table.formValueFile = getFormValueFileForId(table.formValueId);
                    if (table.formValueFile != null && table.formValueFile.exists())
                    {
                        table.currentFormFileValues = mbFormValueList.loadFromFile(table.formValueFile);
                    }
                }
                table.rows.add(currentRow);
            }
            // Set all modified or updated rows!
            File formValueRevisionFile = null;
            // This list is loaded from each table's own file, together with that table's revision
            // file.
            mbFormValueList currentFormFileValues = null;

            // The form file is reloaded for each table just before it is edited and saved, so two
            // tables stored in the same form file both keep their changes.
            for (Map.Entry<String, ModifiedRowsOfTable> tableData : groupedTables.entrySet())
            {
                ModifiedRowsOfTable currentModifiedTable = tableData.getValue();
                Iterator<mbTableRow> rowsIterator = currentModifiedTable.rows.iterator();

                // Init values for current table
                currentFormFileValues = null;
                // Reset per table so a previous table's list or revision file is never written for
                // this one.
                formValueRevisionFile = null;
                if (currentModifiedTable.formValueFile != null && currentModifiedTable.formValueFile.exists())
                {
                    currentFormFileValues = mbFormValueList.loadFromFile(currentModifiedTable.formValueFile);
                    formValueRevisionFile = getFormValueRevisionFile(currentModifiedTable.formValueId);
                    // The list's nodeId and formId are set like mbTableRow sets them before saving.
                    mbTableRow firstRow = currentModifiedTable.rows.get(0);
                    if (currentFormFileValues != null)
                    {
                        currentFormFileValues.nodeId = currentModifiedTable.formValueId;
                        // The list's formId comes from the first row's grid when it has one,
                        // otherwise from that row's builder.
                        currentFormFileValues.formId = firstRow.tableGrid != null ? firstRow.tableGrid.formId : firstRow.builder.getFormId();
                    }
                }
                // Tables whose form file is missing or unreadable are skipped, and their rows are
                // not kept for a later call.
                if (currentFormFileValues == null)
                {
                    continue;
                }
                // If the form file has no value whose control id is this tableId, nothing is
                // written for this table.
                currentModifiedTable.currentTableValuesInFormFile = currentFormFileValues.getByControlId(currentModifiedTable.tableId);
                if (currentModifiedTable.currentTableValuesInFormFile == null)
                {
                    continue;
                }
                currentModifiedTable.currentTableValuesAsTable = mbTable.loadFromString(currentModifiedTable.currentTableValuesInFormFile.value, currentModifiedTable.formValueId);

                // Setting changes on table value
                while (rowsIterator.hasNext())
                {
                    mbTableRow currentRow = rowsIterator.next();
                    // Without a parsed table or row list, every row is skipped, but the form file
                    // is still saved below with its content unchanged.
                    if (currentModifiedTable.currentTableValuesAsTable == null || currentModifiedTable.currentTableValuesAsTable.rows == null)
                    {
                        continue;
                    }
                    // Check if row is update or new
                    mbTableRow oldRow = currentModifiedTable.currentTableValuesAsTable.getRowById(currentRow.id);
                    // Get the idx of oldRow to insert the new row at the same position
                    int idx = currentModifiedTable.currentTableValuesAsTable.rows.indexOf(oldRow);
                    // If there is a old row then remove the old row and add the new one
                    if (idx > -1)
                    {
                        // Row ids decide update versus insert. With stored rows [a, b, c] and a
                        // modified row carrying b's id, idx is 1, so b is removed and the new row
                        // inserted at 1, giving [a, new, c]. The table is serialized again after
                        // each row, so the value always holds the latest XML.
                        currentModifiedTable.currentTableValuesInFormFile.action = "Update";
                        currentModifiedTable.currentTableValuesAsTable.rows.remove(oldRow);
                        // Only rows that replace an existing one get syncAction "Update"; appended
                        // rows keep their own syncAction.
                        currentRow.syncAction = "Update";
                        currentModifiedTable.currentTableValuesAsTable.rows.add(idx, currentRow);
                        // The new version of the table will be saved
                        currentModifiedTable.currentTableValuesInFormFile.value = currentModifiedTable.currentTableValuesAsTable.toXML();
                        currentModifiedTable.currentTableValuesInFormFile.type = "Table";
                    }
                    else
                    {
                        // An id not found gives idx -1, so the row is appended, e.g. [a, b, c]
                        // becomes [a, b, c, d]; the form value's action is "Update" in both
                        // branches.
                        currentModifiedTable.currentTableValuesInFormFile.action = "Update";
                        currentModifiedTable.currentTableValuesAsTable.rows.add(currentRow);
                        currentModifiedTable.currentTableValuesInFormFile.value = currentModifiedTable.currentTableValuesAsTable.toXML();
                        currentModifiedTable.currentTableValuesInFormFile.type = "Table";
                    }
                }
                // Saves the new values for a table in the filesystem
                currentFormFileValues.saveToFile(currentModifiedTable.formValueFile);
                if (formValueRevisionFile != null)
                {
                    mbFormValueList.saveOrUpdateValues(formValueRevisionFile, currentFormFileValues);
                }
            }
        }
        // The queue is cleared whether or not any table could be written.
        modifiedTableRows.clear();
    }

    /**
     * Builds <user form-values directory>/<id lowercased in the German locale>.xml. Returns null
     * when the id has no content, no user is set, or any exception occurs.
     */
    private File getFormValueFileForId(String formValueId)
    {
        File formValueFile = null;
        try
        {
            if (mbUtilis.hasContent(formValueId))
            {
                // Get UserData
                mbUserDataObject userData = mbApp.user;
                if (userData != null)
                {
                    formValueId = formValueId.toLowerCase(Locale.GERMAN);
                    File folder = userData.getDirectoryFormValues();
                    formValueFile = new File(folder.getAbsolutePath() + "/" + formValueId + ".xml");
                }
            }
        }
        catch (Exception ignored)
        {
        }
        return formValueFile;
    }

    /**
     * Same path rule but in the revisions directory; a null directory yields null instead of a
     * path.
     */
    private File getFormValueRevisionFile(String formValueId)
    {
        File formValueFile = null;
        try
        {
            if (mbUtilis.hasContent(formValueId))
            {
                // Get UserData
                mbUserDataObject userData = mbApp.user;
                if (userData != null)
                {
                    formValueId = formValueId.toLowerCase(Locale.GERMAN);
                    File folder = userData.getDirectoryFormValueRevisions();
                    if (folder != null)
                    {
                        formValueFile = new File(folder.getAbsolutePath() + "/" + formValueId + ".xml");
                    }
                }
            }
        }
        catch (Exception ignored)
        {
        }
        return formValueFile;
    }

    /**
     * Working state for one table during persistRows: its ids, form file, the stored form value,
     * the parsed table and the queued rows to merge.
     */
    class ModifiedRowsOfTable
    {
        public String tableId = null;
        public String formValueId = null;
        public mbFormValueList currentFormFileValues = null;
        public File formValueFile = null;
        public mbFormValue currentTableValuesInFormFile = null;
        public ArrayList<mbTableRow> rows = new ArrayList<>();

        // Calculated values for ease of use
        mbTable currentTableValuesAsTable = null;
    }
}
