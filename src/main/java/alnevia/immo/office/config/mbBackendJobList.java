/*
 * Holds an ordered list of backend jobs and stores it as XML under a BackendJobs root through the
 * Simple XML Persister. The constructor starts with an empty Vector so add works on a fresh list.
 * size and get read from that list, and saveToFile and loadFromFile convert between the list and a
 * file. Failures are logged through mbApi and reported as -1, null or false.
 */
package alnevia.immo.office.config;

import java.io.File;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root(name = "BackendJobs")
public class mbBackendJobList {

    /**
     * Inline, so each job element sits directly under BackendJobs without a wrapper element.
     */
    @ElementList(required = false, data = false, inline = true)
    public Vector<mbBackendJob> jobs;

    public mbBackendJobList() {
        try {
            jobs = new Vector<mbBackendJob>();
        } catch (Exception e) {
            mbApi.logException(getClassName() + "constructor", e);
        }
    }

    private String getClassName() {
        String sRet = "";

        try {
            sRet = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbBackendJobList.getClassName", e);
        }

        return sRet;
    }

    public void add(mbBackendJob value) {
        try {

            if (value != null) {
                if (jobs != null) {
                    jobs.add(value);
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "add", e);
        }
    }

    public int size() {
        // -1 signals a null list, which sets it apart from 0 for an empty one.
        int iRet = -1;
        try {
            if (jobs != null) {
                iRet = jobs.size();
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "size", e);
        }

        return iRet;
    }

    public mbBackendJob get(int index) {
        mbBackendJob ret = null;
        try {
            // A negative index gives null. An index past the end makes Vector.get throw, which is
            // logged and also gives null.
            if (index > -1) {
                if (jobs != null) {
                    ret = jobs.get(index);
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "get", e);
        }

        return ret;
    }

    public boolean saveToFile(File file) {
        boolean bRet = false;

        try {

            if (file != null) {

                // The parent directory is created first so the write has a place to go; a null
                // file returns false.
                mbUtilis.createDirectoryIfNotExists(file.getParentFile());
                new Persister().write(this, file);
                bRet = true;

            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "saveToFile", e);

        }

        return bRet;
    }

    public static mbBackendJobList loadFromFile(File file) {
        mbBackendJobList ul = null;
        try {

            mbTickCount tc = new mbTickCount();
            if (file != null) {

                // File muss existieren
                if (file.exists()) {
                    // Strict mode is off, so unknown elements are skipped. Null is returned for a
                    // null or missing file or a failed read.
                    ul = new Persister().read(mbBackendJobList.class, file,
                            false);
                    if (ul != null) {
                        mbApi.logMessage("mbBackendJobList.loadFromFile",
                                "File: " + file.getName() + "\n" + tc.getTime());

                    }
                }

            }

        } catch (Exception e) {
            mbApi.logException("mbBackendJobList.loadFromFile", e);
        }
        return ul;
    }

}
