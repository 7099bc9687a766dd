/*
 * Holds one user's session data: the account, applications, menu tree, favorites, properties and
 * the database handle, plus the backend configuration read from disk. loadFromDatabase points the
 * database at the token's file and getAllData fills the lists from it in a set order, while
 * storeToDatabase merges a freshly loaded menu with the stored one and rewrites the tables.
 * Favorites travel between the menu and a file as node strings, and most file and directory
 * getters delegate to the account, giving null when it is missing. Nearly every method catches its
 * exceptions and logs them under a "ClassName.method" tag rather than throwing.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import alnevia.immo.office.AppManager;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbDatabaseManager;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.config.mbBackendConfig;

/**
 *
 * @brief    This class contains all the user data (login data)
 */
public class mbUserDataObject {
    /**
     * Replaced, not edited, by getAllProperties and clearData, so references taken before those
     * calls go stale; its userToken names the database file and its directories root every path
     * getter.
     */
    public mbAccount account;
    public mbApplicationItemList applications;
    public mbMenuItemList favorites;
    public mbMenuItemList menu;
    public mbPropertyList properties;
    /**
     * Set once here, but storeToDatabase swaps in a new manager on each call.
     */
    public mbDatabaseManager database;
    /**
     * Stays null until the first successful read; its modifiedDate records the file time so
     * unchanged files are not parsed again.
     */
    public mbBackendConfig backendConfiguration;

    /**
     * Each field is built in turn; if one constructor throws, the exception is logged, fields
     * built before it stay set and later ones stay null.
     */
    public mbUserDataObject()
    {
        try {
            account = new mbAccount();
            applications =  new mbApplicationItemList();
            favorites = new mbMenuItemList();
            menu = new mbMenuItemList();
            properties = new mbPropertyList();

            database = new mbDatabaseManager();
        }
        catch (Exception e) {
            mbApi.logException(getClassName()+"constructor", e);
        }
    }

    /**
     * Re-reads the configuration only when none is loaded yet or the file's last-modified time
     * differs from the stamp kept on the loaded object, so repeated calls with an untouched file
     * do no parsing.
     */
    public boolean loadBackendConfiguration()
    {
        try {
            File file = getBackendConfiguration();
            if(file != null && file.exists())
            {
                if(backendConfiguration == null)
                    readBackendConfiguration(file);
                else
                if(backendConfiguration.modifiedDate != file.lastModified())
                    readBackendConfiguration(file);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"loadBackendConfiguration", e);
        }
        return false;
    }

    /**
     * Parses the file, stamps it with its modification time, and then syncs tracking.cfg in the
     * tracking directory from the GPS settings.
     */
    private void readBackendConfiguration(File file)
    {
        try {
            backendConfiguration = mbBackendConfig.loadFromFile(file.getAbsolutePath());
            if(backendConfiguration != null)
            {
                // The stamp is set only after a successful parse, so a failed load leaves the
                // field null and the next loadBackendConfiguration tries again.
                backendConfiguration.modifiedDate = file.lastModified();
                mbApi.logMessage(getClassName()+"readBackendConfiguration",backendConfiguration.getAttributes());

               /*
                 tracking settings
                */
                File trackingDirectory = getDirectoryTracking();
                if(trackingDirectory != null)
                {
                    File fileTracking = new File( trackingDirectory.getAbsolutePath() + "/tracking.cfg");
                    mbUtilis.createDirectoryIfNotExists(trackingDirectory);

                    // GpsTracking is a nullable flag: null and false both delete tracking.cfg,
                    // while true rewrites it only when events are given, leaving any older file in
                    // place if the event text is empty.
                    if(backendConfiguration.GpsTracking != null)
                    {
                        if(backendConfiguration.GpsTracking)
                        {
                            String trackingEvents = backendConfiguration.GpsTrackingEvents;
                            if(mbUtilis.hasContent(trackingEvents))
                            {
                                mbStringList list = new mbStringList();
                                // Turns the comma list into one event per line and removes spaces,
                                // so "start, stop" becomes "start\nstop"; the whole text goes in
                                // as a single list entry.
                                trackingEvents = mbUtilis.stringReplace(trackingEvents,",","\n");
                                trackingEvents = mbUtilis.stringReplace(trackingEvents," ","");
                                list.add(trackingEvents );
                                list.saveToFile(fileTracking.getAbsolutePath());

                            }
                        }
                        else
                            fileTracking.delete();
                    }
                    else
                        fileTracking.delete();
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"readBackendConfiguration", e);
        }
    }

    /**
     * Produces the prefix for every log tag here, such as "mbUserDataObject." followed by the
     * method name; a subclass would log under its own simple name.
     */
    private String getClassName()
    {
        try
        {
            return this.getClass().getSimpleName() +".";
        }
        catch (Exception e)
        {
           mbApi.logException("mbUserDataObject.getClassName", e);
        }
        return "";
    }

    /**
     * Returns an empty string, never null, when there is no account or the name has no content.
     */
    public String getUserName()
    {
        try {
            if(account != null)
                if(mbUtilis.hasContent(account.userName))
                    return account.userName;
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getUserName", e);
        }
        return "";
    }

    /**
     * The token becomes the database file name, e.g. "abc" gives "abc.db", the same pattern
     * getDatabaseName builds from the account. An empty token does nothing. Synchronized with
     * storeToDatabase so a load and a store never work on the shared database handle at the same
     * time.
     */
    public synchronized void loadFromDatabase( String token)
    {
        try {
            if(mbUtilis.hasContent(token))
            {
                String databaseName = token + ".db";
                mbApi.logMessage(getClassName()+"loadFromDatabase",  databaseName);
                database.setDatabaseName(databaseName);

                // Replaces account, applications, menu and favorites from this database before it
                // is closed.
                getAllData();
                database.close();
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"loadFromDatabase", e);
        }
    }

    /**
     * True only for an activated account with at least one application; the menu just has to exist
     * and may be empty.
     */
    public boolean hasValidData()
    {
        boolean result = false;
        try {
            if(account != null && applications != null && menu != null)
                if(account.isActivate() && applications.size() > 0 )
                    result = true;
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"hasValidData", e);
        }
        return result;
    }

    /**
     * Adds to hasValidData the need for at least one menu item.
     */
    public boolean hasMenu()
    {
        boolean result = false;
        try {
            if (hasValidData())
                if(menu.size() > 0)
                    result = true;
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"hasMenu", e);
        }
        return result;
    }

    /**
     * Gives null both when there is no account and when the account carries no token.
     */
    public String getUserToken()
    {
        if(account != null)
            return account.userToken;
        return null;
    }

    public mbAccount getAccount() {
        return account;
    }

    public void setAccount(mbAccount account) {
        this.account = account;
    }

    public mbApplicationItemList getApplications() {
        return applications;
    }

    public void setApplications(mbApplicationItemList applications) {
        this.applications = applications;
    }

    public mbMenuItemList getFavorites() {
        return favorites;
    }

    public void setFavorites(mbMenuItemList favorites) {
        this.favorites = favorites;
    }

    public mbMenuItemList getMenu() {
        return menu;
    }

    public void setMenu(mbMenuItemList menu) {
        this.menu = menu;
    }

    public mbPropertyList getProperties() {
        return properties;
    }

    public void setProperties(mbPropertyList properties) {
        this.properties = properties;
    }

    /**
     * Uses the database named after the current account token, not the one loadFromDatabase last
     * set. Returns true after all writes and the close succeed; on any exception it logs, tries to
     * close the handle and returns false. The flag is passed on unchanged to insertAccount.
     */
    public synchronized boolean storeToDatabase( mbMenuItemList loadedMenuItems, boolean writeNewAppButtons)
    {
        try
        {

            // instantiate our database
            String databaseName = this.getDatabaseName();
            this.database = new mbDatabaseManager();
            database.setDatabaseName(databaseName);

            /*
                first get the menu from the database and compare it with the loaded items
            */
            mbMenuItemList storedItems = database.getAllMenuItems();
            // The merged list replaces the in-memory menu and is the list written below, so memory
            // and database agree afterwards.
            menu = mbMenuItemList.compareAndUpdate(storedItems,loadedMenuItems);

            /*
                insert the items in the database
            */
            database.emptyTableObjects();
            this.database.insertMenuItems( menu );
            this.database.insertApplications( applications);

            // write the account
            this.database.insertAccount(account, writeNewAppButtons);

            // insert the form states
            this.database.insertFormStates();

            // close the database
            database.close();

            return true;
        }
        catch (Exception e) {
            mbApi.logException(getClassName()+"storeToDatabase", e);
            try {
                // A second try keeps a failing close from hiding the first exception or stopping
                // the false result.
                if(database != null)
                    database.close();
            }
            catch (Exception closeException) {
                mbApi.logException(getClassName()+"storeToDatabase", closeException);
            }
            return false;
        }
    }

    // empty all data
    public void clearData()
    {
        // The account is replaced with a fresh object, while the lists are emptied in place, so
        // any other holder of the same list object also sees it empty.
        try {
            account = new mbAccount();

            if(applications != null)
                applications.clear();

            if(favorites != null)
                favorites.clear();

            if(menu != null)
                menu.clear();

            if(properties != null)
                properties.clear();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"clearData", e);
        }
    }

    // read all data from the database
    public void getAllData()
    {
        // Order matters: getAllProperties also rebuilds the account, and readFavorites resolves
        // stored nodes against the menu, so it must run after getAllMenuItems.
        try {
            getAllProperties();
            getAllApplications();
            getAllMenuItems();
            readFavorites();

            // Relies on getAllProperties having set an account; if it came back null this throws
            // and the summary log below is skipped.
            account.printAttributes();


            String text =
                    "Applications: " + mbUtilis.formatInteger(applications.size())
                    +"\nMenu: " + mbUtilis.formatInteger(menu.size())
                    +"\nFavorites: " + mbUtilis.formatInteger(favorites.size())
                    +"\nProperties: " + mbUtilis.formatInteger(properties.size())
                    +"\n";

            mbApi.logMessage("User-Data",text);
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getAllData", e);
        }
    }

    /**
     * Both fields come from the same property list: the account is derived from it instead of
     * being read separately.
     */
    public void getAllProperties()
    {
        try {
            // reading a list of all properties
            this.properties = database.getAllProperties();

            // mbAccount initialisieren
            this.account = properties.getAccountInformation();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getAllProperties", e);
        }
    }
    public void getAllMenuItems()
    {
        try {
            // reading a list of all items in the menu tree
            this.menu = database.getAllMenuItems();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getAllMenuItems", e);
        }
    }
    public void getAllApplications()
    {
        try {
            // get all available applications from the database
            this.applications = database.getAllApplications();
            // An exception here is caught like a failed read, but the new list has already been
            // assigned.
            this.applications.printAttributes();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getAllApplications", e);
        }
    }

    /**
     * Saves an empty list to a file named after the user inside the user directory, so the file's
     * name alone records the username. Returns the save result, or false when there is no account,
     * directory or name.
     */
    public boolean saveUsername()
    {
        try
        {
            if(account != null)
            {
                File dirUser = account.getDirectoryUser();
                if(dirUser != null)
                {
                    mbUtilis.createDirectoryIfNotExists(dirUser);
                    String username = account.userName;

                    if(mbUtilis.hasContent(username) )
                    {
                        String path = dirUser.getAbsolutePath() + "/" + username;
                        mbApi.logMessage(getClassName()+"saveUsername",path);

                        mbStringList list =  new mbStringList();
                        return list.saveToFile(path);
                    }
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"saveUsername", e);
        }

        return false;
    }
    /**
     * Writes the favorites as their node list, the form readFavorites maps back through the menu.
     * False when there is no account, favorites list or file, or when the save fails.
     */
    public boolean saveFavorites()
    {
        boolean result = false;
        try
        {
            if(account != null && favorites != null)
            {
                File file = getFavoriteFile();
                if(file != null)
                {
                    // The parent folder is created first because the favorites file may be written
                    // before createDirectories has run.
                    mbUtilis.createDirectoryIfNotExists(file.getParentFile());
                    result = favorites.getNodeList().saveToFile(file.getAbsolutePath());

                    mbApi.logMessage(getClassName() + "saveFavorites", file.getAbsolutePath());
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"saveFavorites", e);
        }
        return result;
    }
    /**
     * Maps the node strings kept on the shared AppManager instance to items of the current menu,
     * in the same order; nodes with no item in the menu are skipped, and an empty or missing menu
     * gives an empty list.
     */
    public mbMenuItemList getLastOpenedNodes()
    {
        mbMenuItemList result = new mbMenuItemList();
        AppManager app = AppManager.getInstance();
        ArrayList<String> list = app.lastOpenedNodes;

        if(   menu != null
           && menu.items != null
           && list.size() > 0)
        {
            for (String node: list)
            {
                mbMenuItem item = menu.getItemByNode(node);
                if (item != null)
                    result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns the file-load result, so it is true even when none of the stored nodes matches a
     * menu item; a missing file gives false and keeps the current favorites.
     */
    public boolean readFavorites()
    {
        boolean result = false;
        try {
            if ((account != null  && menu != null && favorites != null))
            {
                File file = getFavoriteFile();
                if(file == null)
                    return false;

                if(file.exists())
                {
                    mbStringList list = new mbStringList();
                    result = list.loadFromFile(file.getAbsolutePath());
                    if(result)
                    {

                        // Cleared only after a successful load, so a failed read keeps the
                        // previous favorites; nodes no longer in the menu are dropped.
                        favorites.clear();
                        for (int i=0; i<list.size(); i++)
                        {
                            String node = list.get(i);
                            mbMenuItem item = menu.getItemByNode(node);

                            if(item!=null)
                                this.favorites.add(item);
                        }
                        mbApi.logMessage(getClassName() + "readFavorites", file.getAbsolutePath() + "\n\n" +  list.getText());
                    }
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"readFavorites", e);
        }
        return result;
    }


    // getter methods
    public String getDatabaseName()
    {
        // Mirrors the naming in loadFromDatabase: token "abc" gives "abc.db". Null when there is
        // no account or the token is empty.
        try {
            if(account != null)
                if (mbUtilis.hasContent(account.userToken))
                    return account.userToken + ".db";
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDatabaseName", e);
        }
        return null;
    }
    public File getDirectoryUser()
    {
        try {
            if(account != null)
                return account.getDirectoryUser();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryUser", e);
        }
        return null;
    }
    /**
     * Builds the path without checking or creating the file; callers test its existence
     * themselves.
     */
    public File getAutoSyncFile()
    {
        try {
            if(account != null)
            {
                File dir = account.getDirectoryUser();
                if(dir != null)
                    return new File( dir.getAbsolutePath() + "/do.autosync");
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getAutoSyncFile", e);
        }
        return null;
    }
    public File getDirectoryAttachments()
    {
        try {
            if(account != null)
                return account.getDirectoryAttachments();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryAttachments", e);
        }
        return null;
    }
    /**
     * Only builds the path inside the attachments directory; nothing is created on disk.
     */
    public File getAttachmentsXML()
    {
        try {
            File dir = getDirectoryAttachments();
            if(dir != null)
                return  new File( dir.getAbsolutePath() + "/attachments.xml");
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryAttachments", e);
        }
        return null;
    }

    /**
     * Builds the path only, like getAttachmentsXML, and null when there is no attachments
     * directory.
     */
    public File getAttachmentsToDeleteTXT()
    {
        try {
            File dir = getDirectoryAttachments();
            if(dir != null)
                return  new File( dir.getAbsolutePath() + "/attachmentsToDelete.txt");
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getAttachmentsToDeleteTXT", e);
        }
        return null;
    }

    public File getDirectoryTracking()
    {
        try {
            if(account != null)
                return account.getDirectoryTracking();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryTracking", e);
        }
        return null;
    }

    public File getDirectoryText()
    {
        try {
            if(account != null)
                return account.getDirectoryText();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryText", e);
        }
        return null;
    }
    public File getDirectoryItems()
    {
        try {
            if(account != null)
                return account.getDirectoryItems();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryItems", e);
        }
        return null;
    }
    public File getDirectoryObjects()
    {
        try {
            if(account != null)
                return account.getDirectoryObjects();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryObjects", e);
        }
        return null;
    }
    public File getDirectorySettings()
    {
        try {
            if(account != null)
                return account.getDirectorySettings();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectorySettings", e);
        }
        return null;
    }

    public File getBackendConfiguration()
    {
        try {
            if(account != null)
                return account.getBackendConfiguration();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getBackendConfiguration", e);
        }
        return null;
    }

    public File getDirectoryForms()
    {
        try {
            if(account != null)
                return account.getDirectoryForms();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryForms", e);
        }
        return null;
    }
    public File getDirectoryFormValues()
    {
        try {
            if(account != null)
                return account.getDirectoryFormValues();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryFormValues", e);
        }
        return null;
    }
    public File getDirectoryFormValueRevisions()
    {
        try {
            if(account != null)
                return account.getDirectoryFormValueRevisions();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryFormValueRevisions", e);
        }
        return null;
    }
    public File getDirectoryJobs()
    {
        try {
            if(account != null)
                return account.getDirectoryJobs();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryJobs", e);
        }
        return null;
    }
    public File getDirectoryImages()
    {
        try {
            if(account != null)
                return account.getDirectoryImages();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryImages", e);
        }
        return null;
    }

    // create all directories
    public boolean createDirectories()
    {
        boolean result = false;
        try
        {
            if(account == null)
                return false;

            if(! mbUtilis.hasContent(account.userToken))
                return false;

            result = true;

            // Any getter may return null, so the list can hold nulls, which the loop below skips.
            ArrayList<File> folders = new ArrayList<>();
            folders.add(getDirectoryAttachments());
            folders.add(getDirectoryForms() );
            folders.add(getDirectoryFormValues() );
            folders.add(getDirectoryFormValueRevisions() );
            folders.add(getDirectoryJobs() );
            folders.add(getDirectoryLogs() );
            folders.add(getDirectoryImages());
            folders.add(getDirectorySettings());
            folders.add(getDirectoryText());
            folders.add(getDirectoryItems());
            folders.add(getDirectoryObjects());
            folders.add(getDirectoryTracking());

            for (int i=0; i<folders.size(); i++)
            {
                File f = folders.get(i);
                if(f != null)
                    mbUtilis.createDirectoryIfNotExists(f);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"createDirectories", e);
        }
        return result;
    }

    public File getFavoriteFile()
    {
        try {
            if(account != null)
                return account.getFavoriteFile();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getFavoriteFile", e);
        }
        return null;
    }
    public File getAppUpdateFile()
    {
        try {
            if(account != null)
                return account.getAppUpdateFile();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getAppUpdateFile", e);
        }
        return null;
    }

    public File getDirectoryLogs()
    {
        try {
            if(account != null)
                return account.getDirectoryLogs();
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"getDirectoryLogs", e);
        }
        return null;
    }
    /**
     * Only builds a path; nothing is created. The name joins a fixed prefix with the folder date
     * string for now and an ".html" suffix, so two calls with the same date string give the same
     * file.
     */
    public File newLogFile()
    {
        try {
            File dir = getDirectoryLogs();
            if(dir != null)
            {
                String fileName = "welsavel_" + mbUtilis.getFolderDateString(new Date()) + ".html";
                String path = dir.getAbsolutePath() + "/" + fileName;
                return new File(path);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"newLogFile", e);
        }
        return null;
    }

    /*
        function to create a mbClientJob object
    */
    public mbClientJob createJob(String command, String documentId, String newDescription)
    {
        mbClientJob job = new mbClientJob();
        try {
            if(mbUtilis.hasContent(command))
            {
                String userTokenId = account.userToken;
                String applicationId = applications.get(0).ApplicationID;

                job.createDate();
                job.setCommand( command);
                job.setUserTokenId( userTokenId);
                job.setApplicationId( applicationId);
                job.fileId =  documentId;
                job.newValue = newDescription;
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"createJob", e);
        }
        return job;
    }

    /**
     * Same flow as the other overload, but with a file and form and document IDs; an empty command
     * or null file returns the blank job without filling it.
     */
    public mbClientJob createJob(String command, File file, String formId, String documentId)
    {
        mbClientJob job = new mbClientJob();
        try {
            if(mbUtilis.hasContent(command) && file != null)
            {
                String userTokenId = account.userToken;
                // Always takes the first application in the list as the job's application.
                String applicationId = applications.get(0).ApplicationID;

                job.createDate();
                job.setCommand( command);
                job.setFile(file);
                job.setUserTokenId( userTokenId);
                job.setApplicationId( applicationId);
                job.setDocumentId(documentId);
                job.setFormId(formId);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName()+"createJob", e);
        }
        return job;
    }
}
