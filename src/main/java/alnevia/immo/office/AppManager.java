/*
 * Keeps app-wide state in one instance created when the class loads: the attachment sync list
 * cached from the current account's file, the most recently opened node ids, when the password
 * warning was last shown, and the last sync time with the text views that display it. Attachment
 * deletion runs from deleteSelectedPicture. It removes the file, its thumbnail and its entry in
 * the attachments XML, then queues the entry's id in a semicolon-separated text file that
 * getListOfAttachmentIdsForDeletion reads back. Methods that use the sync list call
 * getCurrentSyncObjList first so the cache is loaded.
 */
package alnevia.immo.office;

import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.mbAccount;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbAttachmentInfoList;

public class AppManager {
    /**
     * The private constructor leaves getInstance as the only way to reach this instance.
     */
    private static AppManager ourInstance = new AppManager();
    private Date _lastPasswordWarnMessageDate;
    /**
     * Most recent first, at most five ids, kept in memory only and filled by addOpenedNode.
     */
    public ArrayList<String> lastOpenedNodes = new ArrayList<>();
    private Date lastSyncDate = null;
    private ArrayList<TextView> lastSyncDateLabels = new ArrayList<>();
    /**
     * Cached copy of the account's sync objects file: null until getCurrentSyncObjList loads it,
     * and written back by synchUpNewObjectsToCurrentObjList.
     */
    public mbAttachmentInfoList currentAttachmentSyncObjectList = null;

    public static AppManager getInstance() {
        return ourInstance;
    }

    /**
     * Loads the list once and falls back to an empty list when loading yields null. Without an
     * account nothing is loaded, so the return is whatever is cached, possibly null.
     */
    public mbAttachmentInfoList getCurrentSyncObjList() {
        mbAccount account = mbApp.user.getAccount();
        if (account != null) {
            File attachmentSyncObjectsFile = account.getAttachmentSyncObjectsFile();
            if (this.currentAttachmentSyncObjectList == null) {
                this.currentAttachmentSyncObjectList = mbAttachmentInfoList.loadFromFile(attachmentSyncObjectsFile);
            }
            if (this.currentAttachmentSyncObjectList == null) {
                this.currentAttachmentSyncObjectList = new mbAttachmentInfoList();
            }
        }
        return this.currentAttachmentSyncObjectList;
    }

    /**
     * Returns the first cached entry whose fileId and nodeId both match the given entry's, case
     * ignored, or null. The result is the cached object itself, so changes made to it land in the
     * list.
     */
    public mbAttachmentInfo currentItemInAttachmentSyncObjectList(mbAttachmentInfo info) {
        getCurrentSyncObjList();
        mbAttachmentInfoList syncList = this.currentAttachmentSyncObjectList;
        if (syncList == null) {
            return null;
        }
        for (mbAttachmentInfo candidate : syncList.files) {
            if (candidate.fileId.equalsIgnoreCase(info.fileId) && candidate.nodeId.equalsIgnoreCase(info.nodeId)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Shorthand for the non-delete mode.
     */
    public void synchUpNewObjectsToCurrentObjList(mbAttachmentInfoList list) {
        synchUpNewObjectsToCurrentObjList(list, false);
    }

    /**
     * In delete mode, matching entries are removed; their files, just downloaded, stay. Otherwise, new entries
     * or entries with no action get an empty placeholder file and are appended, and known entries
     * only take the new action.
     */
    public void synchUpNewObjectsToCurrentObjList(mbAttachmentInfoList list, Boolean delete) {
        // Loads the cache first, since the loop below dereferences currentAttachmentSyncObjectList
        // directly.
        getCurrentSyncObjList();
        for (mbAttachmentInfo info : list.files) {
            mbAttachmentInfo existingInfo = currentItemInAttachmentSyncObjectList(info);
            if (delete.booleanValue()) {
                // When no match exists, existingInfo is null and the list is left as is.
                this.currentAttachmentSyncObjectList.files.remove(existingInfo);
            } else if (existingInfo == null || existingInfo.action == null) {
                // The placeholder file is made before the entry joins the list. A match whose
                // action is null is not replaced; the incoming entry is appended beside it.
                createEmptyAttachment(info);
                this.currentAttachmentSyncObjectList.files.add(info);
            } else {
                // Only the action is copied; every other field of the cached entry keeps its old
                // value.
                existingInfo.action = info.action;
            }
        }
        if (delete.booleanValue()) {
            // Matches are collected first and removed afterwards, because removing from files
            // inside the for-each loop would throw ConcurrentModificationException.
            ArrayList toRemove = new ArrayList();
            for (mbAttachmentInfo info : this.currentAttachmentSyncObjectList.files) {
                // Case is ignored, so "delete" or "DELETE" also match.
                if (info.action.equalsIgnoreCase("Delete")) {
                    toRemove.add(info);
                }
            }
            Iterator iterator = toRemove.iterator();
            while (iterator.hasNext()) {
                mbAttachmentInfo info = (mbAttachmentInfo) iterator.next();
                this.currentAttachmentSyncObjectList.files.remove(info);
            }
        }
        mbAccount account = mbApp.user.getAccount();
        // Without an account the changes stay in memory and nothing is written.
        if (account == null) {
            return;
        }
        File attachmentSyncObjectsFile = account.getAttachmentSyncObjectsFile();
        attachmentSyncObjectsFile.delete();
        this.currentAttachmentSyncObjectList.saveToFile(attachmentSyncObjectsFile);
    }

    /**
     * Creates a zero-byte file at the attachment's path so the entry has a local file. It skips
     * entries lacking filename or nodeId, and does nothing when there is no account. Failures are
     * logged, not thrown.
     */
    private void createEmptyAttachment(mbAttachmentInfo info) {
        mbAccount account = mbApp.user.getAccount();
        if (account == null) {
            return;
        }
        File directoryAttachments = account.getDirectoryAttachments();
        if (info == null || info.filename == null || info.nodeId == null) {
            return;
        }
        try {
            File file = info.getFile(directoryAttachments);
            // An existing file is kept, so content already present is not replaced by an empty
            // one.
            if (file.exists()) {
                return;
            }
            // Parent directories come first because createNewFile fails when they are missing.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (Exception e) {
            mbApi.logException("createEmptyAttachment", e);
        }
    }

    /**
     * Removes the attachment's local file if it exists. A missing filename, nodeId or file makes
     * the call a no-op.
     */
    private void deleteAttachment(mbAttachmentInfo info) {
        File directoryAttachments = mbApp.user.getAccount().getDirectoryAttachments();
        if (info == null || info.filename == null || info.nodeId == null) {
            return;
        }
        try {
            File file = info.getFile(directoryAttachments);
            if (!file.exists()) {
                return;
            }
            file.delete();
        } catch (Exception e) {
            mbApi.logException("createEmptyAttachment", e);
        }
    }

    private AppManager() {
    }

    /**
     * Moves the id to the front of the recent list, removing an earlier copy case-insensitively,
     * then trims the list to five; null is ignored. Example: [a,b,c,d,e] plus "C" gives
     * [C,a,b,d,e]. Adding "f" then gives six entries, and index 5, the oldest, is dropped:
     * [f,C,a,b,d].
     */
    public void addOpenedNode(String nodeId) {
        if (nodeId != null) {
            int foundIndex = -1;
            int index = 0;
            while (true) {
                if (this.lastOpenedNodes.size() <= index) {
                    break;
                }
                if (this.lastOpenedNodes.get(index).equalsIgnoreCase(nodeId)) {
                    foundIndex = index;
                    break;
                }
                index++;
            }
            if (foundIndex > -1) {
                this.lastOpenedNodes.remove(foundIndex);
            }
            this.lastOpenedNodes.add(0, nodeId);
            if (this.lastOpenedNodes.size() > 5) {
                this.lastOpenedNodes.remove(5);
            }
        }
    }

    /**
     * True only when a user token exists and the backend password's expiration date lies before
     * now. A null user, configuration, password or date gives false.
     */
    public boolean isPasswordOfCurrentUserExpired() {
        Object userToken;
        if (mbApp.user != null && mbApp.user.getBackendConfiguration() != null && mbApp.user.backendConfiguration.password != null && mbApp.user.backendConfiguration.password.getExpirationDate() != null) {
            userToken = mbApp.user.getUserToken();
        } else {
            userToken = null;
        }
        return userToken != null && mbApp.user.backendConfiguration.password.getExpirationDate().compareTo(new Date()) < 0;
    }

    /**
     * The first call returns true and records the time without checking the configuration. Later
     * calls need an expiration date and at least a full day since the last warning shown.
     */
    public boolean shouldShowPasswordWarnMessage() {
        Date date = this._lastPasswordWarnMessageDate;
        if (date == null) {
            this._lastPasswordWarnMessageDate = new Date();
            return true;
        }
        if (mbApp.user == null || mbApp.user.getBackendConfiguration() == null || mbApp.user.backendConfiguration.password == null || mbApp.user.backendConfiguration.password.getExpirationDate() == null) {
            return false;
        }
        // Show the warning again at most once a day
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Field 5 is Calendar.DAY_OF_MONTH; the lenient calendar rolls, for example, the 31st plus
        // one into the next month.
        calendar.set(5, calendar.get(5) + 1);
        // compareTo yields -1, 0 or 1, so less than 1 means now is not after the deadline.
        // Example: last shown Monday 10:00; a call Tuesday 09:59 returns false, one at 10:01
        // returns true and resets the time.
        if (Calendar.getInstance().compareTo(calendar) < 1) {
            return false;
        }
        this._lastPasswordWarnMessageDate = new Date();
        return true;
    }

    /**
     * Appends the id to the deletion file: the first id is written alone and each later one is
     * prefixed with ";", so ids a then b give "a;b". I/O errors are only printed.
     */
    public void addAttachmentIdForDeletionToList(String attachmentId) {
        FileWriter out;
        if (attachmentId != null) {
            try {
                File attachmentsToDeleteTXT = mbApp.user.getAttachmentsToDeleteTXT();
                if (!attachmentsToDeleteTXT.exists()) {
                    // When createNewFile reports false, the id is not written.
                    if (attachmentsToDeleteTXT.createNewFile()) {
                        out = new FileWriter(attachmentsToDeleteTXT, false);
                        out.write(attachmentId);
                        out.close();
                    }
                } else {
                    out = new FileWriter(attachmentsToDeleteTXT, true);
                    out.write(";" + attachmentId);
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * rowNo names a subdirectory of the attachments directory. Only plain files go to
     * deleteSelectedPicture, so the thumbnails subfolder is skipped here and handled per picture.
     * listFiles returns null for a missing directory, making the call a no-op.
     */
    public void addAttachmentsOfRowToDeletionList(String rowNo) {
        File directoryAttachments = mbApp.user.getDirectoryAttachments();
        File[] files = new File(directoryAttachments, rowNo).listFiles();
        if (files != null) {
            for (File attachmentFile : files) {
                if (!attachmentFile.isDirectory()) {
                    deleteSelectedPicture(attachmentFile);
                }
            }
        }
    }

    public void deleteSelectedPicture(File attachmentFile) {
        // Nothing further happens unless the file existed and was actually deleted.
        if (attachmentFile == null || !attachmentFile.exists() || !attachmentFile.delete()) {
            return;
        }
        // Thumbnails sit in a "thumbnails" folder beside the picture, under the same file name.
        File file = new File(attachmentFile.getParent() + "/thumbnails/" + attachmentFile.getName());
        if (file.exists()) {
            file.delete();
        }
        File attachmentsXML = mbApp.user.getAttachmentsXML();
        mbAttachmentInfoList attachmentInfoList = mbAttachmentInfoList.loadFromFile(attachmentsXML);
        if (attachmentInfoList != null) {
            // Lookup is by absolute path; an entry without fileId stays in the XML and nothing is
            // queued.
            mbAttachmentInfo attachmentInfo = attachmentInfoList.findByAbsoluteFilePath(attachmentFile.getAbsolutePath());
            if (attachmentInfo != null && attachmentInfo.fileId != null) {
                // Queues the server id, then removes the local entry and rewrites the XML.
                getInstance().addAttachmentIdForDeletionToList(attachmentInfo.fileId);
                attachmentInfoList.files.remove(attachmentInfo);
                attachmentInfoList.saveToFile(attachmentsXML);
            }
        }
    }

    /**
     * Joins the file's lines without separators and splits on ";", reading back the format
     * addAttachmentIdForDeletionToList writes. A missing file gives an empty list and an I/O error
     * gives null. An existing empty file gives one empty string, since "".split returns [""]. The
     * returned list is fixed-size.
     */
    public List<String> getListOfAttachmentIdsForDeletion() {
        try {
            File attachmentsToDeleteTXT = mbApp.user.getAttachmentsToDeleteTXT();
            if (!attachmentsToDeleteTXT.exists()) {
                return Collections.emptyList();
            }
            FileInputStream fileInputStream = new FileInputStream(attachmentsToDeleteTXT);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    fileInputStream.close();
                    String string = sb.toString();
                    bufferedReader.close();
                    return Arrays.asList(string.split(";"));
                }
                sb.append(line);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Registers a label for updateLastSyncDateLabelsWithDate; null and duplicates are ignored. A
     * label stays registered until removeUpdatableLastSyncDateViews is called.
     */
    public void addUpdatableLastSyncDateViews(TextView txtview) {
        if (txtview != null && !this.lastSyncDateLabels.contains(txtview)) {
            this.lastSyncDateLabels.add(txtview);
        }
    }

    public void removeUpdatableLastSyncDateViews(TextView txtview) {
        if (txtview != null && this.lastSyncDateLabels.contains(txtview)) {
            this.lastSyncDateLabels.remove(txtview);
        }
    }

    /**
     * A null date keeps the stored one, so passing null just refreshes each registered label with
     * the current text. Exceptions from setText are swallowed per label.
     */
    public void updateLastSyncDateLabelsWithDate(Date date) {
        if (date != null) {
            this.lastSyncDate = date;
        }
        for (TextView tv : this.lastSyncDateLabels) {
            if (tv != null) {
                try {
                    tv.setText(getLastSyncDateAsString());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns the fixed prefix plus the formatted time. The prefix with the fallback text comes
     * back when no sync time is stored or the formatter gives null or an empty string.
     */
    public String getLastSyncDateAsString() {
        String dateStringWithHoursMinutes;
        Date date = this.lastSyncDate;
        if (date != null && (dateStringWithHoursMinutes = mbUtilis.getDateStringWithHoursMinutes(date)) != null && dateStringWithHoursMinutes.length() > 0) {
            return "Letzter Sync: " + dateStringWithHoursMinutes;
        }
        return "Letzter Sync: Unbekannt";
    }
}
