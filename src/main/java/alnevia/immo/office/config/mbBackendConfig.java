/*
 * Holds the backend configuration that is read from and written to an XML file with root element
 * properties, using the Simple XML framework. Annotated public fields map to elements, and absent
 * ones stay null because every mapping is optional. loadFromFile and saveToFile convert between
 * file and object. getAttributes and getNewDocumentMenu build a log text and a flat menu from the
 * loaded fields, and configAsString returns the raw text of the user's backend configuration file.
 * Errors are logged through mbApi and show up as null, false or partial results instead of
 * exceptions.
 */
package alnevia.immo.office.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.PasswordSettings;
import alnevia.immo.office.objects.UserSettings;
import alnevia.immo.office.objects.mbMenuItem;
import alnevia.immo.office.objects.mbMenuItemGroup;
import alnevia.immo.office.objects.mbMenuItemList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Persister;

@Root(name = "properties")
public class mbBackendConfig {


    /**
     * Read from a UserboxList wrapper element, whose Group children each become one UserboxGroup.
     */
    @ElementList (name = "UserboxList" , entry="Group", required = false)
    public ArrayList<UserboxGroup> userboxGroupList;




    /**
     * Path places this element inside a Settings element, so in the XML Password appears under
     * Settings.
     */
    @Element(name = "Password", required = false)
    @Path(value = "Settings")
    public PasswordSettings password;


    @Element(name = "userSettings", required = false)
    public UserSettings userSettings;

    @Element(required = false, data = false)
    public String StartPage;
    @Element(required = false)
    public Boolean ShowTitleBar;
    @Element(required = false)
    public Long SyncTime;
    @Element(required = false)
    public Boolean isNewDocumentButtonVisible;
    @Element(required = false)
    public Boolean ShowAppButtonDocumentAttachments;
    @Element(required = false)
    public Boolean ShowAppButtonDocumentsAtMyLocation;
    @Element(required = false)
    public Boolean ShowAppButtonNewDocuments;
    // GPS
    @Element(required = false)
    public Boolean GpsTracking;
    // GPS
    @Element(required = false)
    public String GpsTrackingEvents;
    /**
     * Transient keeps this field out of the XML, so the Persister never reads or writes it.
     */
    @Transient
    public long modifiedDate;
    @ElementList(required = false, entry = "Group", name = "Menu")
    public ArrayList<mbMenuItemGroup> menu;

    private String getClassName() {
        String sRet = "";

        try {
            sRet = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbBackendConfig.getClassName", e);
        }

        return sRet;
    }

    /**
     * Returns null when the name is empty, the file is missing or parsing fails. The last
     * argument, false, turns off strict mode, so elements and attributes without a matching field
     * are skipped instead of failing the read.
     */
    public static mbBackendConfig loadFromFile(String filename) {
        mbBackendConfig bc = null;

        try {

            mbTickCount tc = new mbTickCount();

            // File muss existieren
            if (mbUtilis.hasContent(filename)) {
                File file = new File(filename);
                if (file.exists()) {
                    bc = new Persister().read(mbBackendConfig.class, file,
                            false);
                    if (bc != null) {
                        mbApi.logMessage("mbBackendConfig.loadFromFile",
                                filename + "\n" + tc.getTime());
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException("mbBackendConfig.loadFromFile", e);
        }

        return bc;
    }

    public boolean saveToFile(File file) {
        boolean bRet = false;

        try {

            if (file != null) {
                // The parent directory is created first so the Persister can open the file for
                // writing; a null file returns false without writing anything.
                mbUtilis.createDirectoryIfNotExists(file.getParentFile());
                new Persister().write(this, file);
                bRet = true;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "saveToFile", e);
        }

        return bRet;
    }

    public String getAttributes() {
        String sRet = "";
        try {

            sRet += "StartPage: " + StartPage + "\n";
            sRet += "SyncTime: " + SyncTime + " min." + "\n";
            sRet += "ShowTitleBar: " + ShowTitleBar + "\n";

        } catch (Exception e) {

            mbApi.logException(getClassName() + "getAttributes", e);

        }

        return sRet;
    }

    /**
     * Flattens the menu groups into one list: each group adds a header item of type Group,
     * followed by its items marked Group-Entry, and every entry carries the group's applicationId.
     * A group with two items therefore yields three entries. The entry items are the same objects
     * held in menu, so their appId and type are changed in place.
     */
    public mbMenuItemList getNewDocumentMenu() {

        mbMenuItemList menuList = new mbMenuItemList();

        try {

            if (menu != null) {
                for (int i = 0; i < menu.size(); i++) {

                    mbMenuItemGroup group = menu.get(i);
                    if (group != null) {

                        mbMenuItem mi = new mbMenuItem();
                        mi.caption = group.caption;
                        mi.type = "Group";
                        mi.appId = group.applicationId;
                        menuList.add(mi);

                        if (group.items != null) {

                            for (int j = 0; j < group.items.size(); j++) {
                                mbMenuItem mi2 = group.items.get(j);
                                mi2.appId = group.applicationId;
                                mi2.type = "Group-Entry";

                                menuList.add(mi2);
                            }

                        }

                    }

                }
            }

        } catch (Exception e) {

            mbApi.logException(getClassName() + "getNewDocumentMenu", e);

        }

        return menuList;
    }

    public static String configAsString() {

        // holen Config
        File f = mbApp.user.getBackendConfiguration();
        String ret = null;
        StringBuffer fileData = null;

        if (f != null) {

            BufferedReader reader = null;
            try {
                // If opening the file fails, fileData stays null and the method returns null; a
                // read error after that returns the lines read so far.
                reader = new BufferedReader(
                        new FileReader(f));
                fileData = new StringBuffer();
                String readData = null;
                while ((readData = reader.readLine()) != null) {
                    // Every line, including the last, ends with a newline in the result.
                    fileData.append(readData).append("\n");

                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        if (fileData != null) {
            ret = fileData.toString();
        }
        return ret;
    }

}
