/*
 * In-memory list of loaded forms, found by guid. addForm loads a form file, stamps it with the
 * given guid, file size and modification time, and appends it. getByID finds a form again by
 * linear scan. Both return null and log instead of throwing.
 */
package alnevia.immo.office.vcl;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;

public class mbFormCache extends Vector<mbForm> {


    private String getClassName() {

        String ret = "";

        try {

            ret = this.getClass().getSimpleName() + ".";

        } catch (Exception ex) {

            mbApi.logException("mbFormList.getClassName", ex);
        }

        return ret;
    }


    /**
     * Returns the first form whose guid equals the argument by mbUtilis.isEqual. Null entries and
     * entries without a guid are skipped. Returns null for an empty argument or when nothing
     * matches.
     */
    public mbForm getByID(String guid){

        mbForm ret = null;

        try {

            if(mbUtilis.hasContent(guid)) {

                for (int i = 0; i < this.size(); i++) {

                    mbForm item = this.get(i);

                    if (item != null) {

                        if (mbUtilis.hasContent(item.guid)) {

                            if (mbUtilis.isEqual(guid, item.guid)) {

                                ret = item;
                                // Breaking keeps the earliest entry when guids repeat, since
                                // addForm does not look for existing ones.
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getByID", ex);
        }

        return ret;
    }

    public mbForm addForm(File file, final String guid){

        mbForm ret = null;

        try {

            if(mbUtilis.hasContent(guid) && (file != null)) {

                ret = mbForm.loadFromFile(file);

                if(ret != null) {

                    // The caller's guid replaces any guid read from the XML, so lookups use the
                    // cache key rather than the file's content.
                    ret.guid = guid;
                    ret.size = file.length();
                    ret.modifiedDate = file.lastModified();

                    // Appended without checking for the same guid; a second add for one guid
                    // leaves a later entry that getByID never returns.
                    this.add(ret);

                    // The count in this log line is read from mbApp.formCache, not from this
                    // instance.
                    mbApi.logMessage("Form-Cache", "Form added: " + guid +
                            "\nForm.Size: " + mbApp.formCache.size()+
                            "\nForm.Modfied-Date: " + mbUtilis.getDateStringMilliseconds(new Date(ret.modifiedDate)));
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "addForm", ex);
        }

        return ret;
    }
}
