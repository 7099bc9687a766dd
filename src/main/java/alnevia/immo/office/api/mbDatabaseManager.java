/*
 * Stores and reloads the app's local data in one SQLite database: application entries, menu items,
 * name/value properties such as account fields, and per-control form states. setDatabaseName must
 * be called with a non-empty name first, because it creates the helper and opens the writable
 * database that every other method uses. Table names come from tableObjects by the ordinal of
 * TableIdentifier, and createTablesIfNotExists pairs each name with a column list by the same
 * index. Form states move between the ProcessStates singleton and the formstates table, and
 * getAllMenuItems also reloads them. Most failures are logged through mbApi.logException and
 * reported as -1, false or an empty list.
 */
package alnevia.immo.office.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import alnevia.immo.office.objects.ControlState;
import alnevia.immo.office.objects.ProcessStates;
import alnevia.immo.office.objects.mbAccount;
import alnevia.immo.office.objects.mbApplicationItem;
import alnevia.immo.office.objects.mbApplicationItemList;
import alnevia.immo.office.objects.mbMenuItem;
import alnevia.immo.office.objects.mbMenuItemList;
import alnevia.immo.office.objects.mbProperty;
import alnevia.immo.office.objects.mbPropertyList;
import alnevia.immo.office.objects.mbStringList;

public class mbDatabaseManager {

    /**
     * Table names, indexed by TableIdentifier ordinal in getTableName and paired by position with
     * the column lists in createTablesIfNotExists, so inserting or reordering an entry shifts both
     * mappings.
     */
    public static String[] tableObjects = new String[]{
            "application",
            "menuitem",
            "properties",
            "formstates"
    };

    /**
     * Constant order must match tableObjects. APPLICATION is ordinal 0 and maps to "application",
     * PROPERTY is ordinal 2 and maps to "properties".
     */
    public enum TableIdentifier {
        APPLICATION,
        MENU_ITEM,
        PROPERTY,
        FORMSTATES
    }

    /**
     * Created by setDatabaseName. tableExists and emptyTableObjects ask it for the current table
     * list, and createTablesIfNotExists only runs while it is non-null.
     */
    public mbDatabaseHelper databaseHelper = null;
    /**
     * Writable handle from databaseHelper. It stays null until setDatabaseName accepts a name, so
     * methods that use it need that call first.
     */
    private SQLiteDatabase database = null;
    /**
     * Holds the last name accepted by setDatabaseName. It is used only for getDatabaseName and the
     * close log.
     */
    private String databaseName = null;

    /**
     * Leaves the manager unusable until setDatabaseName supplies a name.
     */
    public mbDatabaseManager() {
        try {
            databaseName = null;
            databaseHelper = null;
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("constructor"), ex);
        }
    }

    /**
     * Initializes the Helper with an Database-Name
     */
    public void setDatabaseName(String name) {
        try {
            // A name that mbUtilis.hasContent rejects changes nothing, so any helper and database
            // from an earlier call stay in use.
            if (mbUtilis.hasContent(name)) {
                this.databaseName = name;
                // Each accepted name builds a fresh helper, replacing the previous one in both
                // fields.
                databaseHelper = new mbDatabaseHelper(name);
                // Opens the database, creating it if needed. From here on, the isOpen checks in
                // the other methods pass until close is called.
                database = databaseHelper.getWritableDatabase();
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("setDatabaseName"), ex);
        }
    }

    /**
     * gibt den Namen der Datenbank wieder
     *
     * @return String
     */
    public String getDatabaseName() {
        // Returns null until setDatabaseName has accepted a name.
        return databaseName;
    }

    /**
     * Get Classname
     */
    private String getClassName() {
        // Log tag prefix: the runtime simple class name plus a dot, giving tags such as
        // "mbDatabaseManager.insertObject". It falls back to an empty prefix if the lookup throws.
        String className = "";
        try {
            className = this.getClass().getSimpleName().concat(".");
        } catch (Exception ex) {

        }
        return className;
    }


    /**
     * Tabellen für die Anwendung erzeugen
     */
    public void createTablesIfNotExists() {
        try {
            mbApi.logMessage(getClassName().concat("createTableObjectsIfNotExists"), "");
            // Column definitions in the same order as tableObjects. The id primary key is
            // prepended per table when the statement is built.
            String[] tableObjectsColumns = new String[]{
                    // APPLICATION
                    "applicationID Text, version Text, webserviceUrl Text, sort INTEGER",
                    // MENU_ITEM
                    "node Text, parentNode Text, name TEXT, action TEXT, caption TEXT, description TEXT, enable NUMERIC, timetolife INTEGER, sortOrder INTEGER, syncAction TEXT, parameter TEXT, image TEXT, counts INTEGER, hasChilds NUMERIC, menuObject Text,latitude REAL,longitude REAL",
                    // PROPERTY
                    "name TEXT, value TEXT",
                    // FORMSTATES
                    "controlId TEXT, isVisible NUMERIC, isReadonly NUMERIC, isMandatory NUMERIC, type TEXT, nodeId TEXT"
            };
            // Guards on the helper rather than the database. A non-null helper means
            // setDatabaseName succeeded and database was opened with it.
            if (databaseHelper != null) {
                for (int i = 0; i < tableObjects.length; i++) {
                    // For "properties" this yields "CREATE TABLE IF NOT EXISTS properties ( id
                    // INTEGER PRIMARY KEY, name TEXT, value TEXT );". An existing table keeps its
                    // old columns, so a column added to these lists reaches only tables created
                    // afterwards, for example after emptyTableObjects.
                    String sql = createTableStatement(tableObjects[i], "id INTEGER PRIMARY KEY, ".concat(tableObjectsColumns[i]));
                    mbApi.logMessage(getClassName().concat("CreateTable"), sql);
                    database.execSQL(sql);
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("createTablesIfNotExists"), ex);
        }
    }

    /**
     * Erstellt einen SQL-Befehl zum Erstellen einer Tabelle
     */
    private String createTableStatement(String tableName, String columns) {
        String sql = "";
        // A null table name gives an empty string instead of a statement.
        if (tableName != null) {
            sql = "CREATE TABLE IF NOT EXISTS ".concat(tableName).concat(" ( ").concat(columns).concat(" );");
        }
        return sql;
    }

    /**
     * Fügt Werte in Tabelle ein
     */
    public long insertObject(TableIdentifier tableIdentifier, ContentValues cv) {
        // Returns the new row id from SQLiteDatabase.insert, or -1 when cv is null, the insert
        // fails, or an exception is logged. A null identifier maps to the empty table name.
        long result = -1;
        if (cv != null) {
            try {
                String tableName = getTableName(tableIdentifier);
                result = database.insert(tableName, null, cv);
            } catch (Exception ex) {
                mbApi.logException(getClassName().concat("insertObject"), ex);
            }
        }
        return result;
    }

    /**
     * Fügt ein Objekt vom Typ mbApplicationItem in Tabelle "APPLICATION" ein
     */
    public long insertApplication(mbApplicationItem application) {
        long result = -1;
        try {
            if (application != null) {
                ContentValues cv = new ContentValues();
                // Keys must match the APPLICATION column names in createTablesIfNotExists.
                // getAllApplications reads them back by the same names.
                cv.put("applicationID", application.ApplicationID);
                cv.put("version", application.Version);
                cv.put("webserviceUrl", application.WebserviceUrl);
                cv.put("sort", application.Sort);
                result = insertObject(TableIdentifier.APPLICATION, cv);
                // Any non-negative value is the new row id, so only -1 counts as not stored.
                if (result > -1) {
                    mbApi.logMessage(getClassName().concat("insertApplication"), "Application stored: \n" + application.getAttributes());
                } else {
                    mbApi.logMessage(getClassName().concat("insertApplication"), "Application not stored: \n" + application.getAttributes());
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("insertApplication"), ex);
        }
        return result;
    }

    /**
     * Fügt eine Liste vom Typ mbApplicationItemList in Tabelle "APPLICATION" ein
     */
    public long insertApplications(mbApplicationItemList applications) {
        // Per-item row ids are not collected, and the value returned is the initial -1. A null
        // list throws inside the try and is only logged.
        long result = -1;
        try {
            for (int i = 0; i < applications.size(); i++) {
                insertApplication(applications.get(i));
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("insertApplications"), ex);
        }
        return result;
    }

    /**
     * Formularstatus's in Datenbank speichern
     */
    public void insertFormStates() {
        // Appends one row per state held by ProcessStates without deleting earlier rows. Calling
        // it twice without deleteFormStateWithNodeId leaves duplicate rows for each control, and
        // reloadFormStates would then add each state twice.
        for (ControlState state : ProcessStates.getInstance().getAllStates()) {
            ContentValues cv = new ContentValues();
            cv.put("controlId", state.controlId);
            // reloadFormStates reads these flag columns back as text, treating "0" and "1" as
            // false and true.
            cv.put("isVisible", state.isVisible);
            cv.put("isReadonly", state.isReadonly);
            cv.put("isMandatory", state.isMandatory);
            cv.put("type", state.type);
            cv.put("nodeId", state.nodeId);
            database.insert("formstates", null, cv);
        }
    }

    /**
     * Formularstatus in Datenbank löschen
     */
    public void deleteFormStateWithNodeId(String nodeId) {
        // Removes every row for the node regardless of control. A null nodeId or a closed database
        // makes the call do nothing.
        if (database.isOpen() && nodeId != null) {
            String whereClause = "nodeId == ?";
            String[] whereArgs = new String[]{
                    nodeId
            };
            database.delete("formstates", whereClause, whereArgs);
        }
    }

    /**
     * Formularzustand in datenbank aktualisieren
     */
    public void updateFormStateWithNodeId(String nodeId,String controlId){
        // Copies the current in-memory state of one control into its stored rows, so ProcessStates
        // must already hold the changed values.
        if (database.isOpen() && nodeId != null) {
            String whereClause = "nodeId = ? AND controlId = ?";
            String[] whereArgs = new String[]{
                    nodeId,
                    controlId
            };
            ProcessStates processStates = ProcessStates.getInstance();
            ControlState state = null;
            ContentValues cv = new ContentValues();
            // If ProcessStates has no state for this control and node, no update is issued.
            state = processStates.getControlStateForControl(controlId, nodeId);
            if(state!=null) {
                // Only flags that are non-null in memory are written, and the other columns keep
                // their stored values. If all three are null, cv stays empty.
                if (state.isMandatory != null) {
                    cv.put("isMandatory", state.isMandatory);
                }
                if (state.isReadonly != null) {
                    cv.put("isReadonly", state.isReadonly);
                }
                if (state.isVisible != null) {
                    cv.put("isVisible", state.isVisible);
                }
                // Updates every row matching both ids, including duplicates left by repeated
                // insertFormStates calls. type is never changed here.
                database.update("formstates", cv, whereClause, whereArgs);
            }
        }
    }

    /**
     * Formularzustände aus Datenbank in Speicher wieder laden
     */
    public void reloadFormStates() {
        // Replaces the in-memory form states with the stored rows. When the table is missing,
        // closed or empty, ProcessStates is left untouched rather than cleared.
        Cursor c = null;
        try {
            String tableName = getTableName(TableIdentifier.FORMSTATES);
            ControlState rowItem = null;
            if (database.isOpen() && tableExists(tableName)) {
                c = database.query(tableName, null, null, null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    // Each index stays -1 if the column is absent, and the guarded assignments
                    // below then skip that field.
                    int controlId = c.getColumnIndex("controlId");
                    int isVisible = c.getColumnIndex("isVisible");
                    int isReadonly = c.getColumnIndex("isReadonly");
                    int isMandatory = c.getColumnIndex("isMandatory");
                    int type = c.getColumnIndex("type");
                    int nodeId = c.getColumnIndex("nodeId");
                    String value = null;


                    c.moveToFirst();
                    ProcessStates processStates = ProcessStates.getInstance();
                    // Clearing happens only after rows are known to exist, so stored rows fully
                    // replace what memory held.
                    processStates.clearAllStates();
                    for (int i = 0; i < c.getCount(); i++) {
                        rowItem = new ControlState();
                        if (controlId > -1) {
                            rowItem.controlId = c.getString(controlId);
                        }
                        if (isVisible > -1) {
                            value = c.getString(isVisible);
                            // Visibility defaults to true: NULL or any text other than "0" means
                            // visible. For example, a NULL column gives isVisible true.
                            rowItem.isVisible = value == null || !value.equalsIgnoreCase("0");
                        }
                        if (isReadonly > -1) {
                            value = c.getString(isReadonly);
                            // Readonly and mandatory default to false. Only the text "1" turns
                            // them on, so NULL gives false.
                            rowItem.isReadonly = value != null && value.equalsIgnoreCase("1");
                        }
                        if (isMandatory > -1) {
                            value = c.getString(isMandatory);
                            rowItem.isMandatory = value != null && value.equalsIgnoreCase("1");
                        }
                        if (type > -1) {
                            rowItem.type = c.getString(type);
                        }
                        if (nodeId > -1) {
                            rowItem.nodeId = c.getString(nodeId);
                        }
                        // Each state is re-registered under the nodeId read from its own row.
                        processStates.addControlStateToProcessWithNodeId(rowItem, rowItem.nodeId);
                        c.moveToNext();
                    }
                    c.close();
                }
            }
        } catch (Exception ex) {
            // Failures here are logged under the tag getAllMenuItems, not under this method's
            // name.
            mbApi.logException(getClassName().concat("getAllMenuItems"), ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * fügt eine Liste vom Typ mbMenuItemList in die Tabelle MENUITEM ein
     */
    public long insertMenuItems(mbMenuItemList menuItems) {
        // Inserts all items inside one transaction through a reusable InsertHelper statement. It
        // returns the number of rows inserted, or -1 for a null list or any exception.
        int insert = 0;
        long tempResult = -1;
        mbMenuItem item = null;
        try {
            mbTickCount t = new mbTickCount();
            if (menuItems == null) {
                return -1;
            }
            String tableName = getTableName(TableIdentifier.MENU_ITEM);
            mbApi.logMessage(getClassName().concat("insertMenuItems"), "Table: ".concat(tableName));
            int node;
            int parentNode;
            int name;
            int action;
            int caption;
            int description;
            int enable;
            int sortOrder;
            int syncAction;
            int image;
            int countIndex;
            int hasChilds;
            int param;
            int menuObject;
            int latitude;
            int longitude;
            // Column indexes are looked up once and then reused for every row of the loop.
            DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(database, tableName);
            node = ih.getColumnIndex("node");
            parentNode = ih.getColumnIndex("parentNode");
            name = ih.getColumnIndex("name");
            action = ih.getColumnIndex("action");
            caption = ih.getColumnIndex("caption");
            description = ih.getColumnIndex("description");
            enable = ih.getColumnIndex("enable");
            // timetolife is looked up but never bound, so rows written here leave that column
            // empty.
            ih.getColumnIndex("timetolife");
            sortOrder = ih.getColumnIndex("sortOrder");
            syncAction = ih.getColumnIndex("syncAction");
            image = ih.getColumnIndex("image");
            countIndex = ih.getColumnIndex("counts");
            hasChilds = ih.getColumnIndex("hasChilds");
            param = ih.getColumnIndex("parameter");
            menuObject = ih.getColumnIndex("menuObject");
            latitude = ih.getColumnIndex("latitude");
            longitude = ih.getColumnIndex("longitude");
            try {
                // Start Transaction
                database.beginTransaction();
                for (int i = 0; i < menuItems.size(); i++) {
                    item = menuItems.get(i);
                    // Prepare for Insert
                    ih.prepareForInsert();
                    // A node without content is stored as a single space rather than NULL.
                    // parentNode below gets the same treatment.
                    if (!mbUtilis.hasContent(item.node)) {
                        ih.bind(node, " ");
                    } else {
                        ih.bind(node, item.node);
                    }
                    if (!mbUtilis.hasContent(item.parentNode)) {
                        ih.bind(parentNode, " ");
                    }
                    else {
                        ih.bind(parentNode, item.parentNode);
                    }
                    // Null values are skipped by bindData and end up as NULL in the row.
                    bindData(ih, name, item.name);
                    bindData(ih, action, item.action);
                    bindData(ih, caption, item.caption);
                    bindData(ih, description, item.description);
                    bindData(ih, syncAction, item.syncAction);
                    bindData(ih, image, item.image);
                    bindData(ih, param, item.param);
                    bindData(ih, enable, item.enable);
                    bindData(ih, sortOrder, item.sortOrder);
                    bindData(ih, countIndex, item.counts);
                    bindData(ih, hasChilds, item.hasChilds);
                    bindData(ih, menuObject, item.menuObject);
                    bindData(ih, latitude, item.latitude);
                    bindData(ih, longitude, item.longitude);
                    // Returns the new row id, or -1 if this row failed. A failed row does not
                    // abort the loop.
                    tempResult = ih.execute();
                    if (tempResult > -1) {
                        // Writes the database id back into the caller's item, so the list passed
                        // in gets its ids updated.
                        item.id = tempResult;
                        insert += 1;
                    }
                }
                // End Transaction
                database.setTransactionSuccessful();
                mbApi.logMessage(getClassName().concat("insertMenuItems"), "Insert: " + insert
                        + "\nCount: " + menuItems.size()
                        + "\n" + t.getTime());
            } finally {
                // Closes the statement and ends the transaction on every path. The inTransaction
                // check avoids ending a transaction that was never begun.
                ih.close();
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
            return insert;
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("insertMenuItems"), ex);
        }
        return -1;
    }

    /**
     * Bindet Daten an das InsertHelper-Objekt
     */
    private boolean bindData(DatabaseUtils.InsertHelper ih, int index, Object data) {
        boolean result = false;
        try {
            if (ih != null && index > -1 && data != null) {
                if (data instanceof java.util.Date) {
                    ih.bind(index, ((Date) data).getTime());
                } else if (data instanceof Float) {
                    ih.bind(index, (Float) data);
                } else if (data instanceof Double) {
                    ih.bind(index, (Double) data);
                }  else if (data instanceof Boolean) {
                    ih.bind(index, (Boolean) data);
                } else if (data instanceof String) {
                    ih.bind(index, (String) data);
                } else if (data instanceof Integer) {
                    ih.bind(index, (Integer) data);
                } else if (data instanceof Long) {
                    ih.bind(index, (Long) data);
                }
                result = true;
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("bindData"), ex);
        }
        return result;
    }

    /**
     * Speichert die Daten eines Parameters in der Datenbank
     */
    public long insertProperty(mbProperty property) {
        long result = -1;
        try {
            if (property != null) {
                ContentValues cv = new ContentValues();
                cv.put("name", property.keyname);
                // The value is stored as text. A null value becomes the string "null".
                cv.put("value", String.valueOf(property.value));
                result = insertObject(TableIdentifier.PROPERTY, cv);
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("insertProperty"), ex);
        }
        return result;
    }

    /**
     * liefert den Namen der Tabelle unter dem übergebenen Index
     */
    public String getTableName(TableIdentifier index) {
        String result = "";
        try {
            if (index != null) {
                // Example: PROPERTY has ordinal 2 and yields "properties". A null identifier
                // yields the empty string.
                result = tableObjects[index.ordinal()];
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("getTableName"), ex);
        }
        return result;
    }

    /**
     * Speichert die Daten eines Accounts als Properties in der Datenbank
     */
    public boolean insertAccount(mbAccount account, boolean setAccountFirstSync) {
        // Writes eight Account.* rows into the properties table. Earlier rows are not removed, so
        // each call adds another set with the same names, and getAllProperties returns all of
        // them.
        boolean result = false;
        try {
            if (account != null) {
                mbApi.logMessage(getClassName().concat("insertAccount"), account.getAttributes());
                // When requested, lastSync is set to the current time in milliseconds on the
                // caller's account object before it is saved.
                if (setAccountFirstSync) {
                    account.lastSync = new Date().getTime();
                }
                mbPropertyList properties = new mbPropertyList();
                properties.add(new mbProperty("Account.ActivationKey", account.activationKey));
                properties.add(new mbProperty("Account.City", account.city));
                properties.add(new mbProperty("Account.Company", account.company));
                properties.add(new mbProperty("Account.Street", account.street));
                properties.add(new mbProperty("Account.UserName", account.userName));
                properties.add(new mbProperty("Account.UserToken", account.userToken));
                properties.add(new mbProperty("Account.ZipCode", account.zipCode));
                properties.add(new mbProperty("Account.LastSync", String.valueOf(account.lastSync)));
                // insertProperty catches its own errors and returns -1. A failed row therefore
                // does not stop the transaction, and the result is still true once it commits.
                if (database.isOpen()) {
                    database.beginTransaction();
                    for (int i = 0; i < properties.size(); i++) {
                        insertProperty(properties.get(i));
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                    result = true;
                } else {
                    // A closed database is reported only in the log, and the method returns false.
                    mbApi.logMessage(getClassName().concat("insertAccount"), "Database is locked.");
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("insertAccount"), ex);
        }
        return result;
    }

    /**
     * liest alle Properties aus der Datenbank
     */
    public mbPropertyList getAllProperties() {
        // Returns every stored property in query order, including repeated names. The list is
        // empty if the database is closed, the table is missing or it has no rows.
        mbPropertyList result = new mbPropertyList();
        mbProperty rowItem = null;
        Cursor c = null;
        try {
            String tableName = getTableName(TableIdentifier.PROPERTY);
            if (database.isOpen() && tableExists(tableName)) {
                c = database.query(tableName, null, null, null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    // These indexes are used without a -1 check, so a missing column throws and is
                    // logged, leaving the rows read so far in the result.
                    int id = c.getColumnIndex("id");
                    int name = c.getColumnIndex("name");
                    int value = c.getColumnIndex("value");
                    StringBuilder sb = new StringBuilder();
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        rowItem = new mbProperty();
                        rowItem.id = c.getInt(id);
                        rowItem.keyname = c.getString(name);
                        rowItem.value = c.getString(value);
                        // Collects every row's attributes into one log message, written after the
                        // loop.
                        sb.append(rowItem.getAttributes() + "\n");
                        result.add(rowItem);
                        c.moveToNext();
                    }
                    c.close();
                    mbApi.logMessage(getClassName().concat("getAllProperties"), sb.toString());
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("getAllProperties"), ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * liest alle Menuitems aus der Datenbank
     */
    public mbMenuItemList getAllMenuItems() {
        // Builds one mbMenuItem per stored row and then refreshes the in-memory form states.
        // Callers therefore get both menu data and control states from one call.
        mbMenuItemList result = new mbMenuItemList();
        mbMenuItem rowItem = null;
        Cursor c = null;
        try {
            mbTickCount t = new mbTickCount();
            String tableName = getTableName(TableIdentifier.MENU_ITEM);
            if (database.isOpen() && tableExists(tableName)) {
                c = database.query(tableName, null, null, null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    int action = c.getColumnIndex("action");
                    int caption = c.getColumnIndex("caption");
                    int countsIndex = c.getColumnIndex("counts");
                    int description = c.getColumnIndex("description");
                    int enable = c.getColumnIndex("enable");
                    int hasChildsIndex = c.getColumnIndex("hasChilds");
                    int id = c.getColumnIndex("id");
                    int name = c.getColumnIndex("name");
                    int node = c.getColumnIndex("node");
                    int param = c.getColumnIndex("parameter");
                    int parentNode = c.getColumnIndex("parentNode");
                    int sortOrder = c.getColumnIndex("sortOrder");
                    int syncAction = c.getColumnIndex("syncAction");
                    int image = c.getColumnIndex("image");
                    int menuObject = c.getColumnIndex("menuObject");
                    int latitude = c.getColumnIndex("latitude");
                    int longitude = c.getColumnIndex("longitude");
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        rowItem = new mbMenuItem();
                        // Node
                        if (node > -1) {
                            rowItem.setNode(c.getString(node));
                        }
                        // ParentNode
                        if (parentNode > -1) {
                            rowItem.setParentNode(c.getString(parentNode));
                        }
                        // Action
                        if (action > -1) {
                            rowItem.action = c.getString(action);
                        }
                        if (param > -1) {
                            rowItem.param = c.getString(param);
                        }
                        if (caption > -1) {
                            rowItem.caption = c.getString(caption);
                        }
                        if (countsIndex > -1) {
                            // Missing values arrive as the cursor's zero defaults. A NULL counts
                            // becomes 0, and NULL flags below become false.
                            rowItem.counts = c.getInt(countsIndex);
                        }
                        if (latitude > -1) {
                            rowItem.latitude = c.getDouble(latitude);
                        }
                        if (longitude > -1) {
                            rowItem.longitude = c.getDouble(longitude);
                        }
                        if (description > -1) {
                            rowItem.description = c.getString(description);
                        }
                        if (enable > -1) {
                            // Flags written by insertMenuItems as Boolean are stored as 1 or 0, so
                            // any positive value counts as true.
                            rowItem.enable = c.getInt(enable) > 0;
                        }
                        if (hasChildsIndex > -1) {
                            rowItem.hasChilds = c.getInt(hasChildsIndex) > 0;
                        }
                        if (id > -1) {
                            rowItem.id = c.getLong(id);
                        }
                        if (name > -1) {
                            rowItem.name = c.getString(name);
                        }
                        if (sortOrder > -1) {
                            rowItem.sortOrder = c.getLong(sortOrder);
                        }
                        if (syncAction > -1) {
                            rowItem.syncAction = c.getString(syncAction);
                        }
                        if (image > -1) {
                            rowItem.image = c.getString(image);
                        }
                        if (menuObject > -1) {
                            rowItem.menuObject = c.getString(menuObject);
                        }
                        // 0/0 coordinates mean "no position"
                        if(rowItem.latitude != null && rowItem.longitude != null) {
                            if (rowItem.latitude == 0.0 && rowItem.longitude == 0.0) {
                                rowItem.latitude = null;
                                rowItem.longitude = null;
                            }
                        }
                        result.add(rowItem);
                        c.moveToNext();
                    }
                    c.close();
                }
            }
            // Runs even when the menu table is missing or empty, so form states are refreshed on
            // every menu load.
            reloadFormStates();
            mbApi.logMessage(getClassName().concat("getAllMenuItems"), "Menu-Items: " + result.size() + "\n" + t.getTime());
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("getAllMenuItems"), ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * liefert true wenn Tabelle existiert
     */
    public boolean tableExists(String tableName) {
        // Asks the helper for the current table list on each call. A non-negative result from
        // isRowInList counts as present, and null or -1 gives false. Every check is logged.
        boolean result = false;
        try {
            mbStringList tables = databaseHelper.getTables();
            if (tables != null) {
                if (tables.isRowInList(tableName) > -1) {
                    result = true;
                }
            }
            mbApi.logMessage(getClassName().concat("tableExists"), "Table: " + tableName + "\nExists: " + result);
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("tableExists"), ex);
        }
        return result;
    }

    /**
     * liefert alle Anwendungen bzw. Screen-Clients der Datenbank
     */
    public mbApplicationItemList getAllApplications() {
        // Reads all application rows in query order without checking column indexes. Any error is
        // logged and whatever was read so far is returned.
        mbApplicationItemList result = new mbApplicationItemList();
        mbApplicationItem rowItem = null;
        Cursor c = null;
        try {
            String tableName = getTableName(TableIdentifier.APPLICATION);
            if (database.isOpen() && tableExists(tableName)) {
                c = database.query(tableName, null, null, null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    int applicationID = c.getColumnIndex("applicationID");
                    int version = c.getColumnIndex("version");
                    int webserviceUrl = c.getColumnIndex("webserviceUrl");
                    int sort = c.getColumnIndex("sort");
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        rowItem = new mbApplicationItem();
                        rowItem.ApplicationID = c.getString(applicationID);
                        // Sort is read as an int, matching the INTEGER column written by
                        // insertApplication.
                        rowItem.Sort = c.getInt(sort);
                        rowItem.Version = c.getString(version);
                        rowItem.WebserviceUrl = c.getString(webserviceUrl);
                        result.add(rowItem);
                        c.moveToNext();
                    }
                    c.close();
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("getAllApplications"), ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Datenbank Objekte löschen
     */
    public void emptyTableObjects() {
        // Drops the four tables together, including the account properties and form states, and
        // then recreates them empty. The drop happens only when the helper lists more than one
        // table; otherwise the create step alone runs and existing data stays.
        try {
            mbApi.logMessage(getClassName().concat("emptyTableObjects"), "");
            mbStringList tables = databaseHelper.getTables();
            if (tables != null && tables.size() > 1) {
                databaseHelper.dropTables(tableObjects);
            }
            createTablesIfNotExists();
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("emptyTableObjects"), ex);
        }
    }

    /**
     * Datenbankverbindung schliessen
     */
    public void close() {
        try {
            // Closes only an open database. databaseHelper is kept, and after this the methods
            // that check isOpen do nothing until setDatabaseName opens a new connection.
            if (database != null && database.isOpen()) {
                mbApi.logMessage(getClassName().concat("close"), "Database: " + getDatabaseName());
                database.close();
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName().concat("close"), ex);
        }
    }

}
