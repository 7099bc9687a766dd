package alnevia.immo.office.objects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The in-memory log (mbApp.log). Entries come from any thread, so it is a Vector. addMessage logs
 * nothing itself, since its own errors would be added to this very list.
 */
public class mbLogList extends Vector<mbLogItem>
{

    public void addMessage(mbLogItem.LogType type, String group, String message)
    {
        mbLogItem item = new mbLogItem();
        item.type = type;
        item.group = group;
        item.message = message;
        this.add(item);
    }

    /**
     * A copy of the entries, so the caller's list does not change with the log.
     */
    public synchronized ArrayList<mbLogItem> getAsArray()
    {
        return new ArrayList<mbLogItem>(this);
    }

    /**
     * Writes the entries as an HTML table (date, type, group, message), replacing the file. The
     * folder is created if needed. False for a null file or a failed write.
     */
    public boolean saveToFile(File file)
    {
        boolean result = false;
        try
        {
            if (file != null)
            {
                ArrayList<mbLogItem> list = getAsArray();
                mbUtilis.createDirectoryIfNotExists(file.getParentFile());
                Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);
                try
                {
                    writer.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Log</title></head><body>\n<table border=\"1\">\n");
                    for (int i = 0; i < list.size(); i++)
                    {
                        mbLogItem item = list.get(i);
                        writer.write("<tr><td>" + mbUtilis.getDateStringMilliseconds(item.date)
                                + "</td><td>" + item.type
                                + "</td><td>" + StringEscapeUtils.escapeHtml4(item.group)
                                + "</td><td><pre>" + StringEscapeUtils.escapeHtml4(item.message)
                                + "</pre></td></tr>\n");
                    }
                    writer.write("</table>\n</body></html>\n");
                } finally
                {
                    writer.close();
                }
                result = true;
            }
        } catch (Exception e)
        {
            mbApi.logException("mbLogList.saveToFile", e);
        }
        return result;
    }
}
