package alnevia.immo.office.objects;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

/**
 * Plain text lines. Files are read and written as UTF-8, one entry a line, so an entry that holds
 * line breaks comes back as several entries.
 */
public class mbStringList extends ArrayList<String>
{

    private String getClassName()
    {
        String result = "";
        try
        {
            result = this.getClass().getSimpleName() + ".";
        } catch (Exception e)
        {
            mbApi.logException("mbStringList.getClassName", e);
        }
        return result;
    }

    /**
     * Replaces the entries with the lines of the file. An empty file gives an empty list; a
     * missing or unreadable file returns false and keeps the current entries.
     */
    public boolean loadFromFile(String path)
    {
        boolean result = false;
        try
        {
            if (mbUtilis.hasContent(path))
            {
                File file = new File(path);
                if (file.exists())
                {
                    ArrayList<String> lines = new ArrayList<String>();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
                    try
                    {
                        String line;
                        while ((line = reader.readLine()) != null)
                        {
                            lines.add(line);
                        }
                    } finally
                    {
                        reader.close();
                    }

                    this.clear();
                    this.addAll(lines);
                    result = true;
                }
            }
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "loadFromFile", e);
        }
        return result;
    }

    /**
     * Overwrites the file with one entry a line. An empty list writes an empty file.
     */
    public boolean saveToFile(String path)
    {
        boolean result = false;
        try
        {
            if (mbUtilis.hasContent(path))
            {
                new File(path).getAbsoluteFile().getParentFile().mkdirs();
                Writer writer = new OutputStreamWriter(new FileOutputStream(path, false), StandardCharsets.UTF_8);
                try
                {
                    for (int i = 0; i < this.size(); i++)
                    {
                        writer.write(this.get(i) + "\n");
                    }
                } finally
                {
                    writer.close();
                }
                result = true;
            }
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "saveToFile", e);
        }
        return result;
    }

    /**
     * The entries joined by line breaks, with no break after the last one.
     */
    public String getText()
    {
        StringBuilder result = new StringBuilder();
        try
        {
            for (int i = 0; i < this.size(); i++)
            {
                if (i > 0)
                {
                    result.append("\n");
                }
                result.append(this.get(i));
            }
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "getText", e);
        }
        return result.toString();
    }

    /**
     * Index of the first entry equal to value, ignoring case, or -1.
     */
    public int isRowInList(String value)
    {
        int result = -1;
        try
        {
            for (int i = 0; i < this.size(); i++)
            {
                if (mbUtilis.isEqual(this.get(i), value))
                {
                    result = i;
                    break;
                }
            }
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "isRowInList", e);
        }
        return result;
    }

    public void appendList(String[] values)
    {
        try
        {
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    this.add(values[i]);
                }
            }
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "appendList", e);
        }
    }

}
