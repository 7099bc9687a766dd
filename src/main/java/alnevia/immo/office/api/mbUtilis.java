/*
 * Provides static helpers whose only state is two public camera-size fields: parsing and
 * formatting of strings, numbers and dates, file and folder handling, bitmap resizing and
 * cropping, and icon downloads. A column type name flows through getColumnType into
 * getFormattedValue, which hands the value to the date, file-size or decimal formatter. Images
 * move from copyFile into createThumbnail, which resizes the copy in place through resizeBitmapEx,
 * cropCenterBitmap and saveBitmap, with limits taken from the display density. Most methods catch
 * their own exceptions, log them through mbApi.logException and return a neutral value such as an
 * empty string, null, false or -1, so callers test results instead of catching.
 */
package alnevia.immo.office.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.network.mbSoapClient;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbFileList;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.vcl.controls.mbIconList;

public class mbUtilis
{
    /**
     * Public and not final, so any caller can reassign these pixel dimensions at runtime, and
     * every later reader sees the new value.
     */
    public static int CAMERA_PICTURE_WIDTH = 1600;
    public static int CAMERA_PICTURE_HEIGHT = 1200;

    /**
     * Column types, as getColumnType returns them.
     */
    public static final int COLUMN_TYPE_STRING = 0;

    public static final int COLUMN_TYPE_BOOLEAN = 1;

    public static final int COLUMN_TYPE_DOUBLE = 2;

    public static final int COLUMN_TYPE_LONG = 3;

    public static final int COLUMN_TYPE_DATE = 4;

    public static final int COLUMN_TYPE_TIME = 5;

    public static final int COLUMN_TYPE_FILE_SIZE = 6;

    /**
     * Returned for both the Euro and the Currency type names.
     */
    public static final int COLUMN_TYPE_EURO = 7;

    /**
     * Returns the search items that occur as substrings of value, in array order and with their
     * original spelling; a null array or a null or empty value gives an empty list, and empty
     * items are skipped.
     */
    public static mbStringList stringSearch(String[] searchItems, String value)
    {
        mbStringList ret = new mbStringList();

        try
        {
            if (searchItems != null)
            {
                if (hasContent(value))
                {
                    // Lowercasing with the German locale on both sides makes the substring test
                    // case-insensitive.
                    value = value.toLowerCase(Locale.GERMAN);

                    if (searchItems != null)
                    {
                        for (int i = 0; i < searchItems.length; i++)
                        {
                            String searchItem = searchItems[i];

                            if (hasContent(searchItem))
                            {
                                // Example: the items Haus and Garten against the value Gartenhaus
                                // mit Pool both match and are added in that order; a duplicate
                                // item in the array is added twice.
                                if (value.indexOf(searchItem.toLowerCase(Locale.GERMAN)) > -1)
                                    ret.add(searchItem);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.stringSearch", ex);
        }

        return ret;
    }

    /**
     * Maps a type name to a COLUMN_TYPE_ constant by case-insensitive comparison through isEqual;
     * a null, empty or unknown name yields COLUMN_TYPE_STRING. The names tested are all different,
     * so at most one check matches.
     */
    public static int getColumnType(String typeName)
    {
        int ret = COLUMN_TYPE_STRING;

        try
        {
            if (hasContent(typeName))
            {
                if (isEqual("Date", typeName))
                    ret = COLUMN_TYPE_DATE;

                if (isEqual("Time", typeName))
                    ret = COLUMN_TYPE_TIME;

                if (isEqual("Integer", typeName))
                    ret = COLUMN_TYPE_LONG;

                if (isEqual("Double", typeName))
                    ret = COLUMN_TYPE_DOUBLE;

                if (isEqual("Boolean", typeName))
                    ret = COLUMN_TYPE_BOOLEAN;

                if (isEqual("FileSize", typeName))
                    ret = COLUMN_TYPE_FILE_SIZE;

                if (isEqual("Euro", typeName))
                    ret = COLUMN_TYPE_EURO;

                if (isEqual("Currency", typeName))
                    ret = COLUMN_TYPE_EURO;

            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getColumnType", ex);
        }

        return ret;
    }

    public static String getFormattedValue(String value, String rawtype)
    {
        String ret = "";

        try
        {
            // The raw value is the fallback: it is returned when the type is plain or when its
            // specialised formatting yields nothing or throws.
            if (hasContent(value))
                ret = value;

            if (hasContent(value))
            {
                int type = getColumnType(rawtype);

                String date = "";

                // Date and time values must be in the yyyy-MM-dd'T'HH:mm:ss form that
                // isoDateStringToDate reads; shorter or unparsable text leaves the raw value.
                if (type == COLUMN_TYPE_DATE)
                {
                    date = dateTimeToDate(value);

                    if (hasContent(date))
                        ret = date;
                }

                if (type == COLUMN_TYPE_TIME)
                {
                    String time = dateTimeToTime(value);

                    if (hasContent(time))
                        ret = time;
                }

                if (type == COLUMN_TYPE_FILE_SIZE)
                {
                    // isNumber also accepts hex such as 0x1F and suffixes such as 12L, which
                    // Long.parseLong rejects; that exception is logged by the catch below, and the
                    // raw value is returned.
                    if (isNumber(value))
                    {
                        Long length = Long.parseLong(value);

                        if (length != null)
                            ret = formatFileSize(length);
                    }
                }

                if (type == COLUMN_TYPE_EURO)
                {
                    if (isNumber(value))
                    {
                        Double number = Double.parseDouble(value);

                        if (number != null)
                        {
                            // Groups of three and exactly two decimals, with separators from the
                            // default locale; in an English locale 1234.5 becomes 1,234.50
                            // followed by a space and the euro sign.
                            DecimalFormat formatter = new DecimalFormat("###,###,##0.00");
                            ret = formatter.format(number);
                            ret += " \u20ac";
                        }
                    }
                }

                if (type == COLUMN_TYPE_DOUBLE)
                {
                    if (isNumber(value))
                    {
                        Double number = Double.parseDouble(value);

                        if (number != null)
                        {
                            // Up to six fraction digits with trailing zeros dropped: 0.1234567
                            // becomes 0.123457 and 2.50 becomes 2.5, again with default-locale
                            // separators.
                            DecimalFormat formatter = new DecimalFormat("###,###,##0.######");
                            ret = formatter.format(number);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getFormattedValue", ex);
        }

        return ret;
    }

    /**
     * Inputs are in degrees. Example: one degree of latitude along a meridian gives dLatitude
     * 0.017453 rad, a of about 7.615e-5, c of about 0.017453 and a distance of about 111.2 km.
     */
    public static double distanceBetweenToPoints(double lat1, double lon1, double lat2, double lon2)
    {
        // haversine great circle distance approximation, returns kilometers

        // average radius of the earth in km
        final double R = 6372.8;

        double dLatitude = Math.toRadians(lat2 - lat1);
        double dLongitude = Math.toRadians(lon2 - lon1);

        // The differences above are already in radians; the latitudes themselves are converted now
        // because the cosine terms below need radians.
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2) + Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2) * Math.cos(lat1) * Math.cos(lat2);
        // asin of the square root is half the central angle, hence the factor 2; multiplying by R
        // turns that angle into kilometres.
        double c = 2 * Math.asin(Math.sqrt(a));

        double distance = R * c;

        return distance;
    }

    /**
     * Parses the text and renders only HH:mm, so seconds are dropped; null, text shorter than 19
     * characters, or unparsable text gives an empty string.
     */
    public static String dateTimeToTime(String dateTime)
    {
        String ret = "";

        try
        {
            Date date = isoDateStringToDate(dateTime);

            if (date != null)
                ret = getTimeOnly(date);
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.dateTimeToTime", ex);
        }

        return ret;
    }

    /**
     * Same parse as dateTimeToTime, but it renders dd.MM.yyyy and discards the clock time.
     */
    public static String dateTimeToDate(String dateTime)
    {
        String ret = "";

        try
        {
            Date date = isoDateStringToDate(dateTime);

            if (date != null)
                ret = getDateWithoutTime(date);
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.dateTimeToDate", ex);
        }

        return ret;
    }

    public static String getDateWithoutTime(Date date)
    {
        String format = "dd.MM.yyyy";
        return formatDate(date, format);
    }

    public static String getDateString(Date date)
    {
        String format = "dd.MM.yyyy, HH:mm:ss";
        return formatDate(date, format);
    }

    public static String getDateStringWithHoursMinutes(Date date)
    {
        String format = "dd.MM.yyyy, HH:mm";
        return formatDate(date, format);
    }

    public static String getTimeOnly(Date date)
    {
        String format = "HH:mm";
        return formatDate(date, format);
    }

    public static String getDateStringMilliseconds(Date date)
    {
        String format = "dd.MM.yyyy, HH:mm:ss.SSS";
        return formatDate(date, format);
    }

    /**
     * Dotted date and time joined by a hyphen, with no colons or slashes; getFolderDateString adds
     * milliseconds, so two calls in the same second still differ unless they fall in the same
     * millisecond.
     */
    public static String getCameraDateString(Date date)
    {
        String format = "yyyy.MM.dd-HH.mm.ss";
        return formatDate(date, format);
    }

    public static String getFolderDateString(Date date)
    {
        String format = "yyyy.MM.dd-HH.mm.ss.SSS";
        return formatDate(date, format);
    }

    /**
     * Writes the same pattern that isoDateStringToDate parses, so a Date written here and read
     * back keeps its value to the second, with both sides in the default time zone.
     */
    public static String getMsStringDate(Date date)
    {
        String format = "yyyy-MM-dd'T'HH:mm:ss";
        return formatDate(date, format);
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone. A null
     * date or pattern, or an invalid pattern that throws, yields an empty string.
     */
    public static String formatDate(Date date, String format)
    {
        String ret = "";

        if (date != null && format != null)
        {
            try
            {
                SimpleDateFormat fmt = new SimpleDateFormat(format);
                fmt.setTimeZone(TimeZone.getDefault());
                ret = fmt.format(date);
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.formatDate", ex);
            }
        }

        return ret;
    }

    /**
     * Returns a random version 4 UUID in its 36-character hyphenated form, which isGUID accepts,
     * or an empty string if generation throws.
     */
    public static String createGuid()
    {
        String ret = "";

        try
        {
            ret = UUID.randomUUID().toString();
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.createGuid", ex);
        }

        return ret;
    }

    /**
     * Requires at least 19 characters, the length of the yyyy-MM-ddTHH:mm:ss form.
     * SimpleDateFormat.parse reads from the start and ignores any trailing text, so fractional
     * seconds or a zone suffix are skipped, and the time is read in the default zone. Returns null
     * for null, short or unparsable input.
     */
    public static Date isoDateStringToDate(String date)
    {
        Date ret = null;

        if (date != null)
        {
            try
            {
                if (date.length() >= 19)
                {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    ret = fmt.parse(date);
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.isoDateStringToDate", ex);
            }
        }

        return ret;
    }

    /**
     * Accepts 8 to 10 characters, so both d.M.yyyy and dd.MM.yyyy fit. The parser is lenient by
     * default, so out-of-range parts roll over instead of failing. Returns null for anything else.
     */
    public static Date formDateStringToDate(String date)
    {
        Date ret = null;

        try
        {
            if (hasContent(date))
            {
                if (date.length() >= 8 && date.length() <= 10)
                {
                    SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");
                    ret = fmt.parse(date);
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.formDateStringToDate", ex);
        }

        return ret;
    }

    /**
     * Always uses German grouping, whatever the device locale: 1234567 becomes 1.234.567.
     */
    public static String formatInteger(long value)
    {
        String ret = "";

        try
        {
            ret = NumberFormat.getNumberInstance(Locale.GERMANY).format(value);
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.formatInteger", ex);
        }

        return ret;
    }

    /**
     * Divides by 1024 until the value drops below 1024 and counts the steps in i to pick the unit.
     * Example: 1536 takes one step to input 1.5 with i equal to 1, so the pattern 0.00 gives 1.50
     * KB, with default-locale separators. Plain bytes use the empty pattern, TB uses three
     * decimals, and negative sizes return an empty string.
     */
    public static String formatFileSize(long size)
    {
        String ret = "";

        try
        {
            String DEFAULT_FILE_SIZE_PATTERN = "";
            String TERA_BYTE_FILE_SIZE_PATTERN = "0.000";
            String BYTE_FILE_SIZE_PATTERN = "0.00";

            String[] sizes = {"Byte", "KB", "MB", "GB", "TB"};

            if (size > -1)
            {
                double input = size;

                int i = 0;
                // Sizes of 1024^5 bytes or more reach i of 5 or 6, past the five units. The array
                // access then throws, the catch logs it, and only the formatted number is
                // returned, without a unit.
                for (; input >= 1024; input /= 1024, i++)
                    ;

                String pattern = DEFAULT_FILE_SIZE_PATTERN;

                if (i == 4)
                    pattern = TERA_BYTE_FILE_SIZE_PATTERN;

                if (i == 1 || i == 2 || i == 3)
                    pattern = BYTE_FILE_SIZE_PATTERN;

                DecimalFormat formatter = new DecimalFormat(pattern);
                ret = formatter.format(input);
                ret += " " + sizes[i];
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.formatFileSize", ex);
        }

        return ret;
    }

    /**
     * Only the length is tested: any 36-character string passes, whatever its characters; null
     * gives false.
     */
    public static boolean isGUID(String guid)
    {
        boolean ret = false;

        if (guid != null)
        {
            try
            {
                if (guid.length() == 36)
                    ret = true;
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.isGUID", ex);
            }
        }

        return ret;
    }

    /**
     * Case-insensitive equality; null on either side gives false, even when both are null.
     */
    public static boolean isEqual(String value1, String value2)
    {
        boolean ret = false;

        if (value1 != null && value2 != null)
        {
            try
            {
                value1 = value1.toLowerCase();
                value2 = value2.toLowerCase();

                if (value1.compareToIgnoreCase(value2) == 0)
                    ret = true;
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.isEqual", ex);
            }
        }

        return ret;
    }

    /**
     * True for any non-null string with at least one character; a string of spaces counts as
     * content.
     */
    public static boolean hasContent(String value)
    {
        boolean ret = false;

        if (value != null)
        {
            try
            {
                if (value.length() > 0)
                    ret = true;
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.hasContent", ex);
            }
        }

        return ret;
    }

    /**
     * Returns defaultValue, which may itself be null, when value is null or empty; otherwise value
     * unchanged.
     */
    public static String hasContentOrDefaultValue(String value, String defaultValue)
    {
        String ret = "";

        try
        {
            ret = value;

            if (!hasContent(ret))
                ret = defaultValue;
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.hasContentOrDefaultValue", ex);
        }

        return ret;
    }

    /**
     * Renders the full stack trace through a StringWriter. If printing throws, the fixed marker
     * text set beforehand is returned instead; a null exception gives an empty string.
     */
    public static String exceptionToString(Exception e)
    {
        String ret = "";

        if (e != null)
        {
            ret = "Exception: exceptionToString";

            try
            {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                ret = sw.toString();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    /**
     * Case-insensitive replacement of every occurrence through replaceAll; a null or empty source
     * is returned unchanged.
     */
    public static String stringReplace(String source, String search, String replace)
    {
        String ret = null;

        try
        {
            ret = source;

            if (hasContent(ret))
                ret = replaceAll(ret, search, replace, true);
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.stringReplace", ex);
        }

        return ret;
    }

    /**
     * Scans left to right and, after each match, jumps past the inserted text, so replacement text
     * is never searched again and a replacement containing the search string cannot loop. Example
     * with ignoreCase: aXbx, x and yy becomes ayybx at index 1 with idx moving to 3, then ayybyy
     * at index 4, and the scan ends at 6.
     */
    public static String replaceAll(String source, String search, String replaceWith, boolean ignoreCase)
    {
        String ret = source;

        if (ret == null)
            return null;

        // An empty search would match at every position, so the source is returned untouched.
        if (search == null || search.length() == 0)
            return ret;

        if (search.length() > ret.length())
            return ret;

        String temp = null;

        int idx = 0;
        while (idx < ret.length())
        {
            temp = ret.substring(idx);

            // Positions too close to the end for a full match only advance idx.
            if (temp.length() >= search.length())
            {
                temp = ret.substring(idx, idx + search.length());

                if (ignoreCase)
                {
                    if (temp.equalsIgnoreCase(search))
                    {
                        temp = ret.substring(0, idx) + replaceWith + ret.substring(idx + search.length());
                        ret = temp;
                        idx += replaceWith.length();
                        temp = null;
                    }
                    else
                        idx++;
                }
                else
                {
                    if (temp.equals(search))
                    {
                        temp = ret.substring(0, idx) + replaceWith + ret.substring(idx + search.length());
                        ret = temp;
                        idx += replaceWith.length();
                        temp = null;
                    }
                    else
                        idx++;
                }
            }
            else
                idx++;
        }

        return ret;
    }


    /**
     * Transliterates only the six German umlauts, lower and upper case, to two-letter forms; every
     * other character stays as it is.
     */
    public static String replaceUmlaut(String value)
    {
        String ret = null;

        try
        {
            ret = value;

            if (hasContent(ret))
            {
                ret = ret.replace("\u00e4", "ae");
                ret = ret.replace("\u00fc", "ue");
                ret = ret.replace("\u00f6", "oe");
                ret = ret.replace("\u00c4", "Ae");
                ret = ret.replace("\u00dc", "Ue");
                ret = ret.replace("\u00d6", "Oe");
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.replaceUmlaut", ex);
        }

        return ret;
    }

    /**
     * Accepts the word transparent in any case, or a # followed by exactly six hex digits in
     * either case, such as #1A2b3C; three-digit and alpha forms fail. The inner loop counts
     * characters found in the hex alphabet, and all six must be found.
     */
    public static boolean isHtmlColor(String color)
    {
        boolean ret = false;

        try
        {
            if (hasContent(color))
            {
                if (isEqual("transparent", color))
                    return true;

                color = color.toLowerCase(Locale.GERMAN);

                if (color.length() == 7)
                {
                    if (color.charAt(0) == '#')
                    {
                        String hexCodes = "0123456789abcdef";
                        int cnt = 0;

                        for (int i = 1; i < color.length(); i++)
                        {
                            char currentChar = color.charAt(i);

                            for (int j = 0; j < hexCodes.length(); j++)
                            {
                                if (currentChar == hexCodes.charAt(j))
                                {
                                    cnt++;
                                    break;
                                }
                            }
                        }

                        if (cnt == 6)
                            ret = true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.isColor", ex);
        }

        return ret;
    }

    /**
     * Returns -1 for anything isHtmlColor rejects and 0 for transparent. Otherwise it returns an
     * opaque colour int built by Color.rgb from the three hex pairs: #FF8000 gives red 255, green
     * 128 and blue 0.
     */
    public static int htmlColorToInteger(String hexColor)
    {
        int ret = -1;

        try
        {
            boolean isColor = isHtmlColor(hexColor);

            if (isColor)
            {
                if (isEqual("transparent", hexColor))
                    return 0;

                ret = Color.rgb(Integer.valueOf(hexColor.substring(1, 3), 16),
                                Integer.valueOf(hexColor.substring(3, 5), 16),
                                Integer.valueOf(hexColor.substring(5, 7), 16));
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.htmlColorToInteger", ex);
        }

        return ret;
    }

    /**
     * Deletes depth-first: plain files first, subfolders by recursion, then the folder itself,
     * which File.delete can only remove once it is empty. Individual delete failures are not
     * reported; a null or non-directory argument does nothing.
     */
    public static void deleteFolder(File folder)
    {
        try
        {
            if (folder != null && folder.isDirectory())
            {
                mbApi.logMessage("mbUtilis.deleteFolder", "Folder: " + folder.getAbsolutePath());

                File[] files = folder.listFiles();

                for (File file : files)
                {
                    if (file.isFile())
                        file.delete();

                    if (file.isDirectory())
                        deleteFolder(file);
                }

                folder.delete();
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.deleteFolder", ex);
        }
    }

    /**
     * Returns the text from the last dot on, with the dot and the case kept: photo.JPG gives .JPG,
     * archive.tar.gz gives .gz, and a name without a dot gives an empty string.
     */
    public static String getFileExtension(File file)
    {
        String ret = "";

        if (file != null)
        {
            try
            {
                String fileName = file.getName();

                if (hasContent(fileName))
                {
                    int idx = fileName.lastIndexOf('.');

                    if (idx > -1)
                        ret = fileName.substring(idx, fileName.length());
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.getFileExtension", ex);
            }
        }

        return ret;
    }

    /**
     * Expects the dotted form that getFileExtension returns and matches case-insensitively; only
     * .jpg, .png and .pdf are mapped, and anything else gives an empty string.
     */
    public static String extensionToMimeType(String extension)
    {
        String ret = "";

        try
        {
            if (hasContent(extension))
            {
                if (isEqual(".jpg", extension))
                    ret = "image/jpeg";

                if (isEqual(".png", extension))
                    ret = "image/png";

                if (isEqual(".pdf", extension))
                    ret = "application/pdf";
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.extensionToMimeType", ex);
        }

        return ret;
    }

    /**
     * Accepts .pdf, .jpg, .gif, .png and .msg in any case, because isEqual ignores case. The dot
     * must be included, and .jpeg is rejected.
     */
    public static boolean isValidAttachmentExtension(String ext)
    {
        boolean ret = false;

        try
        {
            if (hasContent(ext))
            {
                if (isEqual(".pdf", ext))
                    ret = true;

                if (isEqual(".jpg", ext))
                    ret = true;

                if (isEqual(".gif", ext))
                    ret = true;

                if (isEqual(".png", ext))
                    ret = true;

                if (isEqual(".MSG", ext))
                    ret = true;
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.isValidAttachmentExtension", ex);
        }

        return ret;
    }

    /**
     * Synchronised on the class, so two callers of this method never run mkdirs at the same time.
     * Returns true for a null folder, for an existing path, and after a successful mkdirs, which
     * also creates missing parents. A failed mkdirs still counts as success if the directory
     * exists when it is checked afterwards; any other failure logs the folder attributes.
     */
    public synchronized static boolean createDirectoryIfNotExists(File folder)
    {
        boolean ret = true;

        if (folder != null)
        {
            try
            {
                boolean created = folder.exists();

                if (!created)
                {
                    created = folder.mkdirs();
                    ret = created;

                    if (!created)
                        mbUtilis.printIoAttributes(folder);
                }

                // an existing directory always counts as success
                if (folder.isDirectory())
                    ret = true;
                else
                    mbUtilis.printIoAttributes(folder);
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.createDirectoryIfNotExists", ex);
            }
        }

        return ret;
    }

    /**
     * Logs one diagnostic message with the path, type flags and permissions and, when the path can
     * be listed, the names of its entries, one per line.
     */
    public static void printIoAttributes(File folder)
    {
        try
        {
            if (folder != null)
            {
                StringBuilder s = new StringBuilder();

                String[] files = folder.list();

                if (files != null)
                {
                    s.append("\n");

                    for (int i = 0; i < files.length; i++)
                        s.append(files[i] + "\n");
                }

                mbApi.logMessage("mbUtilis.printIoAttributes", "Folder: " + folder.getAbsolutePath()+
                        "\nIsFolder: " + folder.isDirectory()+
                        "\nIsFile: " + folder.isFile()+
                        "\nIsAbsolute: " + folder.isAbsolute()+
                        "\nIsHidden: " + folder.isHidden()+
                        "\nCanExecute: " + folder.canExecute()+
                        "\nCanRead:" + folder.canRead()+
                        "\nCanWrite: " + folder.canWrite()+
                        "\nFiles: " + s.toString());
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.printIoAttributes", ex);
        }
    }

    /**
     * Creates the target's parent folders first, then streams the source in 16 KB chunks and
     * overwrites any existing target. Returns true only after both streams closed without an
     * exception. A missing source, or a target without a parent path, returns false without
     * copying. The nested finally blocks close the output before the input even when a read or
     * write throws.
     */
    public static boolean copyFile(File source, File target)
    {
        boolean ret = false;

        if (source != null && target != null)
        {
            try
            {
                if (source.exists())
                {
                    mbApi.logMessage("mbUtilis.copyFile", "Source: " + source.getAbsolutePath() + "\nTarget: " + target.getAbsolutePath() + "\n");

                    File parent = target.getParentFile();

                    // A null parent can be passed here, since createDirectoryIfNotExists ignores
                    // null; the check below then skips the copy.
                    mbUtilis.createDirectoryIfNotExists(parent);

                    if (parent != null && parent.exists())
                    {
                        FileInputStream in = new FileInputStream(source);

                        try
                        {
                            FileOutputStream out = new FileOutputStream(target);

                            try
                            {
                                byte[] buffer = new byte[16384];
                                int length;

                                while ((length = in.read(buffer)) != -1)
                                    out.write(buffer, 0, length);
                            }
                            finally
                            {
                                out.close();
                            }
                        }
                        finally
                        {
                            in.close();
                        }

                        ret = true;
                    }
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.copyFile", ex);
            }
        }

        return ret;
    }

    /**
     * Lists the folder's files with the attachment-extension filter, narrows them with getImages
     * and returns their absolute paths. Because getFileList always returns a list, a missing or
     * empty folder gives an empty list, not null.
     */
    public static ArrayList<String> getImagesFormDirectory(File imageDir)
    {
        ArrayList<String> ret = null;

        try
        {
            mbFileList files = getFileList(imageDir, true);

            if (files != null)
            {
                ret = new ArrayList<String>();

                files = files.getImages();

                if (files != null)
                {
                    for (int i = 0; i < files.size(); i++)
                    {
                        File file = files.get(i);

                        if (file != null)
                            ret.add(file.getAbsolutePath());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getImagesFormDirectory", ex);
        }

        return ret;
    }

    /**
     * Lists only the direct plain files of folder, without recursion. With validImageFormats set,
     * it keeps the files whose extension passes isValidAttachmentExtension, which admits .pdf and
     * .msg as well as images. A null, missing or unreadable folder gives an empty list.
     */
    public static mbFileList getFileList(File folder, boolean validImageFormats)
    {
        mbFileList ret = new mbFileList();

        if (folder != null)
        {
            try
            {
                File[] files = folder.listFiles();

                if (files != null)
                {
                    for (int i = 0; i < files.length; i++)
                    {
                        File file = files[i];

                        if (file.isFile())
                        {
                            if (validImageFormats)
                            {
                                String extension = getFileExtension(file);

                                if (hasContent(extension))
                                {
                                    if (isValidAttachmentExtension(extension))
                                        ret.add(file);
                                }
                            }
                            else
                                ret.add(file);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.getFileList", ex);
            }
        }

        return ret;
    }

    /**
     * Recursively appends every plain file below folder to the caller's list, without filtering,
     * in listFiles order at each level. list must not be null; otherwise the first file throws,
     * and the catch logs it.
     */
    public static void getFileListEx(File folder, mbFileList list)
    {
        if (folder != null)
        {
            try
            {
                File[] files = folder.listFiles();

                if (files != null)
                {
                    for (int i = 0; i < files.length; i++)
                    {
                        File file = files[i];

                        if (file.isFile())
                            list.add(file);
                        else
                        {
                            if (file.isDirectory())
                                getFileListEx(file, list);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.getFileListEx", ex);
            }
        }
    }

    /**
     * Copies orig to copy and shrinks the copy in place with resizeBitmapEx, using the
     * density-based limits, so orig itself is not modified. An empty or missing original, or a
     * failed copy, returns false; a copy that fails to resize is left on disk.
     */
    public static boolean createThumbnail(File orig, File copy)
    {
        boolean ret = false;

        if (orig != null && copy != null)
        {
            try
            {
                if (orig.exists() && orig.length() > 0)
                {
                    if (copyFile(orig, copy))
                    {
                        int width = getThumbnailWidth();
                        int height = getThumbnailHeight();

                        ret = resizeBitmapEx(copy, width, height);

                        if (ret)
                            mbApi.logMessage("mbUtilis.createThumbnail", "Thumbnail created: " + copy.getAbsolutePath());
                    }
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.createThumbnail", ex);
            }
        }

        return ret;
    }

    /**
     * Picks a width from the display density: 330, 500, 750 or 1125 for densities 240, 320, 480
     * and 640, otherwise 300. Together with getThumbnailHeight, each pair is close to 3:2, for
     * example 500 by 330.
     */
    public static int getThumbnailWidth()
    {
        int ret = 300;

        try
        {
            mbDisplayMetrics metrics = mbApi.getDisplayMetrics();

            if (metrics != null)
            {
                Integer density = metrics.getDensity();

                if (density != null)
                {
                    if (density.intValue() == 240)
                        ret = 330;

                    if (density.intValue() == 320)
                        ret = 500;

                    if (density.intValue() == 480)
                        ret = 750;

                    if (density.intValue() == 640)
                        ret = 1125;
                }
            }

            // Checked last, so a high-DPI tablet gets 600 whatever its density.
            if (mbApi.isHighDpiTablet())
                ret = 600;
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getThumbnailWidth", ex);
        }

        return ret;
    }

    /**
     * Mirrors getThumbnailWidth with heights 217, 330, 500 and 750, a default of 200, and 400 for
     * a high-DPI tablet; the two tables must change together to keep the pairs matched.
     */
    public static int getThumbnailHeight()
    {
        int ret = 200;

        try
        {
            mbDisplayMetrics metrics = mbApi.getDisplayMetrics();

            if (metrics != null)
            {
                Integer density = metrics.getDensity();

                if (density != null)
                {
                    if (density.intValue() == 240)
                        ret = 217;

                    if (density.intValue() == 320)
                        ret = 330;

                    if (density.intValue() == 480)
                        ret = 500;

                    if (density.intValue() == 640)
                        ret = 750;
                }
            }

            if (mbApi.isHighDpiTablet())
                ret = 400;
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getThumbnailHeight", ex);
        }

        return ret;
    }

    /**
     * Decodes the file, shrinks it and overwrites it through saveBitmap. Returns true when nothing
     * needed doing, including for a null or missing file, and false when decoding fails, saving
     * fails or an exception occurs. Landscape images are scaled to the width limit, with the
     * height taken from their own ratio. Portrait and square images are cropped to a centred 4:3
     * band and scaled to a fixed 300 by 225.
     */
    public static boolean resizeBitmapEx(File file, int maxWidth, int maxHeight)
    {
        boolean ret = true;

        try
        {
            if (file != null && file.exists())
            {
                mbTickCount t = new mbTickCount();

                Bitmap origImg = BitmapFactory.decodeFile(file.getAbsolutePath());

                if (origImg != null)
                {
                    boolean landscape = false;

                    int width = origImg.getWidth();
                    int height = origImg.getHeight();

                    if (width > 0 && height > 0)
                    {
                        // A square image is not landscape and takes the portrait branch.
                        if (width > height)
                            landscape = true;
                        else
                            landscape = false;

                        int imgWidth = maxWidth;
                        int imgHeight = maxHeight;

                        // For portrait input the limits are swapped, so maxWidth bounds the long
                        // side in both orientations.
                        if (!landscape)
                        {
                            imgWidth = maxHeight;
                            imgHeight = maxWidth;
                        }

                        // Only images wider than the orientation-adjusted width are touched;
                        // otherwise the file stays as it is, and ret stays true.
                        if (width > imgWidth)
                        {
                            float imageAspectRatio = getAspectRatio(width, height);
                            float imageAspectRatioImgSize = getAspectRatio(imgWidth, imgHeight);

                            boolean equalAspectRatio = false;

                            if (imageAspectRatio == imageAspectRatioImgSize)
                                equalAspectRatio = true;

                            if (!equalAspectRatio)
                            {
                                // The target height follows the source ratio, not maxHeight.
                                // Example: 1600 by 1200 with limits 500 by 330 gives a ratio of
                                // 1.333, so imgHeight is round(0.75 * 500) = 375, and the saved
                                // image is 500 by 375.
                                imgHeight = Math.round(1 / imageAspectRatio * imgWidth);

                                imageAspectRatioImgSize = getAspectRatio(imgWidth, imgHeight);
                            }

                            mbApi.logMessage("mbUtilis.resizeBitmapEx", "Image-Width: " + width + "\n" +
                                    "Image-Height: " + height + "\n" +
                                    "D-Image-Width: " + imgWidth + "\n" +
                                    "D-Image-Height: " + imgHeight + "\n" +
                                    "Image-Aspect-Ratio (O): " + imageAspectRatio + "\n" +
                                    "Image-Aspect-Ratio (D): " + imageAspectRatioImgSize + "\n" +
                                    "Equal-Aspect-Ratio: " + equalAspectRatio + "\n" +
                                    "Landscape: " + landscape);

                            if (width > maxWidth || height > maxHeight)
                            {
                                Bitmap resizedImage = origImg;

                                if (landscape)
                                    resizedImage = Bitmap.createScaledBitmap(origImg, imgWidth, imgHeight, true);
                                else
                                {
                                    mbApi.logMessage("resizeImage", "");

                                    // Portrait example: 1200 by 1600 is cut by cropCenterBitmap to
                                    // 1200 by 900 from rows 350 to 1250, then scaled to 300 by 225
                                    // whatever limits were passed. A null crop reaches saveBitmap,
                                    // which returns false.
                                    resizedImage = cropCenterBitmap(origImg);

                                    if (resizedImage != null)
                                        resizedImage = Bitmap.createScaledBitmap(resizedImage, 300, 225, true);
                                }

                                ret = saveBitmap(resizedImage, file);
                            }
                        }
                    }
                    else
                        mbApi.logMessage("mbUtilis.resizeBitmapEx", "Invalid image width or height.\nFile: " + file.getAbsolutePath());
                }

                // An undecodable file, for which BitmapFactory returns null, is reported as a
                // failure.
                if (origImg == null)
                    ret = false;

                mbApi.logMessage("mbUtilis.resizeBitmapEx", t.getTime());
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.resizeBitmapEx", ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Same size computation as resizeBitmapEx, but it always scales the whole image to imgWidth by
     * imgHeight, without cropping. Example: a portrait 2400 by 3200 with limits 1600 by 1200 swaps
     * them to 1200 by 1600. Both ratios are 0.75, so the image becomes 1200 by 1600 and is saved
     * over the file.
     */
    public static boolean resizeBitmap(File file, int maxWidth, int maxHeight)
    {
        boolean ret = true;

        try
        {
            if (file != null && file.exists())
            {
                mbTickCount t = new mbTickCount();

                Bitmap origImg = BitmapFactory.decodeFile(file.getAbsolutePath());

                if (origImg != null)
                {
                    boolean landscape = false;

                    int width = origImg.getWidth();
                    int height = origImg.getHeight();

                    if (width > 0 && height > 0)
                    {
                        if (width > height)
                            landscape = true;
                        else
                            landscape = false;

                        int imgWidth = maxWidth;
                        int imgHeight = maxHeight;

                        if (!landscape)
                        {
                            imgWidth = maxHeight;
                            imgHeight = maxWidth;
                        }

                        // A portrait image exactly at the swapped width, such as 1200 by 1600
                        // under limits 1600 by 1200, is left unchanged.
                        if (width > imgWidth)
                        {
                            float imageAspectRatio = getAspectRatio(width, height);
                            float imageAspectRatioImgSize = getAspectRatio(imgWidth, imgHeight);

                            boolean equalAspectRatio = false;

                            if (imageAspectRatio == imageAspectRatioImgSize)
                                equalAspectRatio = true;

                            if (!equalAspectRatio)
                            {
                                imgHeight = Math.round(1 / imageAspectRatio * imgWidth);

                                imageAspectRatioImgSize = getAspectRatio(imgWidth, imgHeight);
                            }

                            mbApi.logMessage("mbUtilis.resizeBitmap", "Image-Width: " + width + "\n" +
                                    "Image-Height: " + height + "\n" +
                                    "D-Image-Width: " + imgWidth + "\n" +
                                    "D-Image-Height: " + imgHeight + "\n" +
                                    "Image-Aspect-Ratio (O): " + imageAspectRatio + "\n" +
                                    "Image-Aspect-Ratio (D): " + imageAspectRatioImgSize + "\n" +
                                    "Equal-Aspect-Ratio: " + equalAspectRatio + "\n" +
                                    "Landscape: " + landscape);

                            if (width > maxWidth || height > maxHeight)
                            {
                                Bitmap resizedImage = Bitmap.createScaledBitmap(origImg, imgWidth, imgHeight, true);
                                ret = saveBitmap(resizedImage, file);
                            }
                        }
                    }
                    else
                        mbApi.logMessage("mbUtilis.resizeBitmap", "Invalid image width or height.\nFile: " + file.getAbsolutePath());
                }

                if (origImg == null)
                    ret = false;

                mbApi.logMessage("mbUtilis.resizeBitmap", t.getTime());
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.resizeBitmap", ex);
            ret = false;
        }

        return ret;
    }

    /**
     * Fits an image into a box by shrinking its dominant side to the box size and the other side
     * by the same fraction. Images already small enough, or with a non-positive size, come back
     * unchanged. Example: 2000 by 1000 into 800 by 600 is landscape, and frac is 1200 / 2000 =
     * 0.6, giving 800 by 400. Only the dominant side is compared, so the other side can still
     * exceed the box.
     */
    public static Point getImageScaling(int iwidth, int iheight, int wwidth, int wheight)
    {
        Point p = new Point();

        try
        {
            p.x = iwidth;
            p.y = iheight;

            if (iwidth > 0 && iheight > 0)
            {
                // Square images take the height branch.
                if (iwidth > iheight)
                {
                    if (iwidth > wwidth)
                    {
                        float entire =  (float)iwidth;
                        float part = (float)(iwidth - wwidth);
                        float frac = part / entire;

                        p.x = wwidth;
                        p.y = iheight - Math.round((float)iheight * frac);
                    }
                }
                else
                {
                    if(iheight > wheight)
                    {
                        float entire =  (float)iheight;
                        float part = (float)(iheight - wheight);
                        float frac = part / entire;

                        p.x = iwidth - Math.round((float)iwidth * frac);
                        p.y = wheight;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getImageScaleDimension", ex);
        }

        return p;
    }

    /**
     * Overwrites f completely. The extension test ignores case, so .PNG also selects PNG; other
     * extensions such as .gif still receive JPEG data, and Android ignores the quality value for
     * PNG. Returns true only when compress succeeds; a null bitmap gives false, and a null file
     * throws into the catch and gives false.
     */
    public static boolean saveBitmap(Bitmap b, File f)
    {
        boolean ret = false;

        if (b != null)
        {
            try
            {
                OutputStream out = new FileOutputStream(f.getAbsolutePath());

                try
                {
                    // JPEG unless the file has a .png extension, quality 85

                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

                    String fileExtension = getFileExtension(f);

                    if (hasContent(fileExtension))
                    {
                        if (isEqual(fileExtension, ".png"))
                            compressFormat = Bitmap.CompressFormat.PNG;
                    }

                    if (b.compress(compressFormat, 85, out))
                    {
                        ret = true;

                        // Flushed only after a successful compress; the finally block closes the
                        // stream in every case.
                        out.flush();
                    }
                }
                finally
                {
                    out.close();
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.saveBitmap", ex);
            }
        }

        return ret;
    }

    /**
     * Fetches every icon named in iconList into iconDir through getIcon, but only while mbApi
     * reports a connection state other than NONE; an empty list or no connection does nothing.
     */
    public static void getIcons(mbIconList iconList, File iconDir)
    {
        if (iconList != null && iconDir != null)
        {
            try
            {
                mbStringList names = iconList.getNames();

                mbApi.logMessage("mbUtilis.getIcons", "Icons: " + String.valueOf(iconList.size()) + "\nNames: " + names.getText());

                if (names.size() > 0)
                {
                    if (mbApi.getConnectionState() != mbApi.ConnectionState.NONE)
                    {
                        for (int i = 0; i < names.size(); i++)
                        {
                            String iconName = names.get(i);
                            getIcon(iconDir, iconName);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.getIcons", ex);
            }
        }
    }

    /**
     * Downloads one icon from the exchange icon URL plus iconName into iconDir. Names that resolve
     * outside iconDir and files already present are skipped. Returns true only for a completed
     * download, so an icon already on disk gives false.
     */
    public static boolean getIcon(File iconDir, String iconName)
    {
        boolean ret = false;

        try
        {
            if (hasContent(iconName))
            {
                if (iconDir != null)
                {
                    if (mbApi.getConnectionState() != mbApi.ConnectionState.NONE)
                    {
                        // iconName is appended unchanged to both the URL and the local path, which
                        // is why the containment check below runs before anything is written.
                        String url = mbExchangeClient.getIconUrl() + iconName;
                        File iconFile = new File(iconDir.getAbsolutePath() + "/" + iconName);

                        if (isInsideFolder(iconDir, iconFile) && !iconFile.exists())
                        {
                            if (new mbSoapClient().wget(iconFile, url))
                            {
                                ret = true;
                                mbApi.logMessage("mbUtilis.getIcons", "Local: " + iconFile.getAbsolutePath() + "\nRemote: " + url);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getIcon", ex);
        }

        return ret;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test, and a name such as ../other.png fails. The separator is appended so that a sibling
     * such as icons2 is not taken as inside icons. An IOException from getCanonicalPath propagates
     * to the caller's catch.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();

        if (!base.endsWith(File.separator))
            base += File.separator;

        return path.startsWith(base);
    }

    /**
     * Cuts a band as wide as the source and 0.75 times as high as that width, centred vertically,
     * into a new ARGB_8888 bitmap; the pixels are read from a copy of src. Returns null when the
     * source is shorter than the band, as a 1920 by 1080 image is (a band of 1440), or when
     * creation fails.
     */
    public static Bitmap cropCenterBitmap(Bitmap src)
    {
        Bitmap ret = null;

        if (src != null)
        {
            try
            {
                float coefficient = 0.75f;

                int width = src.getWidth();
                int height = src.getHeight();

                if (width > 0 && height > 0)
                {
                    float cropHeight = ((float)width * coefficient);
                    int roundedCropHeight = Math.round(cropHeight);

                    if (height >= roundedCropHeight)
                    {
                        ret = Bitmap.createBitmap(width, roundedCropHeight, Bitmap.Config.ARGB_8888);

                        if (ret != null)
                        {
                            Bitmap srcCopy = src.copy(Bitmap.Config.ARGB_8888, true);

                            if (srcCopy != null)
                            {
                                Canvas canvas = new Canvas(ret);

                                // full width, vertically centered 4:3 section
                                int offsetX = Math.round(((float)width - (float)width) / 2f);
                                // Example: 1200 by 1600 gives a 900-pixel band and offsetY =
                                // round(700 / 2) = 350.
                                int offsetY = Math.round(((float)height - roundedCropHeight) / 2f);

                                // srcRect and destRect have the same size, so drawBitmap copies
                                // pixels without scaling.
                                Rect srcRect = new Rect(offsetX, offsetY, offsetX + width, offsetY + roundedCropHeight);
                                Rect destRect = new Rect(0, 0, width, roundedCropHeight);

                                canvas.drawBitmap(srcCopy, srcRect, destRect, null);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("mbUtilis.cropCenterBitmap", ex);
            }
        }

        return ret;
    }

    /**
     * Checks Java numeric literal syntax by hand: an optional leading minus, then either hex
     * digits after a lowercase 0x, or decimal digits with at most one point, an exponent that
     * needs a digit before it and may carry a sign, and one trailing type suffix. Examples: .5,
     * 5., 1.5e-3, 1e+5, 12L, 1.5f and 0x1F pass; +5, 1e, 1e+, 1.5L, 0X1F and a lone minus fail.
     * Only the form is checked, so values too large for any type still pass.
     */
    public static boolean isNumber(String str)
    {
        if (!hasContent(str))
            return false;

        char[] data = str.toCharArray();
        int length = data.length;
        int i = 0;
        boolean hasExp = false;
        boolean hasDecPoint = false;
        boolean allowSigns = false;
        boolean foundDigit = false;

        if (data[0] == '-')
            i++;

        // The hex branch needs at least two characters after the sign; a bare 0x returns false
        // because nothing follows it.
        if (length > i + 1)
        {
            if (data[i] == '0' && data[i + 1] == 'x')
            {
                i = i + 2; // Hex-Code nach 0x

                if (i == length)
                    return false;

                while (i < data.length)
                {
                    char ch = data[i];

                    if ((ch < '0' || ch > '9') && (ch < 'a' || ch > 'f') && (ch < 'A' || ch > 'F'))
                        return false;

                    i++;
                }

                return true;
            }
        }

        // The last character is held back because only there are the type suffixes d, f and L
        // allowed.
        length--; // letztes Zeichen wird danach gesondert geprueft

        for (; i < length || (i < length + 1 && allowSigns && !foundDigit); i++)
        {
            char ch = data[i];

            if (ch >= '0' && ch <= '9')
            {
                foundDigit = true;
                allowSigns = false;

            }
            else if (ch == '.') // Punkt
            {
                if (hasDecPoint || hasExp)
                    return false;

                hasDecPoint = true;
            }
            else if (ch == 'e' || ch == 'E') // Exponent
            {
                if (hasExp)
                    return false;

                if (!foundDigit)
                    return false;

                hasExp = true;
                allowSigns = true;
            }
            else if (ch == '+' || ch == '-')
            {
                // A sign is allowed only directly after an exponent; it clears foundDigit, so at
                // least one digit must follow.
                if (!allowSigns)
                    return false;

                allowSigns = false;
                foundDigit = false;
            }
            else
                return false;
        }

        // Trace for 1e+5: the loop takes 1, e and +, and the + clears foundDigit; the final 5 is a
        // digit and returns true. For 1e+, the final + is neither a digit nor a suffix, so the
        // result is false.
        if (i < data.length)
        {
            char ch = data[i];

            if (ch >= '0' && ch <= '9')
                return true;

            if (ch == 'e' || ch == 'E')
                return false;    // Z.B. 1e

            if (ch == '.')
            {
                if (hasDecPoint || hasExp)    // Z.B. 1.. oder 1e.
                    return false;
                else
                    return foundDigit;
            }

            if (!allowSigns && (ch == 'd' || ch == 'D' || ch == 'f' || ch == 'F'))
                return foundDigit;

            if (ch == 'l' || ch == 'L')  // Kein Decimalpoint oder Exponent
            {
                return foundDigit && !hasExp && !hasDecPoint;
            }

            return false;
        }
        else
            return !allowSigns && foundDigit;
    }

    /**
     * Delegates to Double.parseDouble, so it accepts NaN, Infinity, a leading plus and surrounding
     * whitespace, which isNumber rejects, and it rejects 0x1F and 12L, which isNumber accepts.
     */
    public static boolean isDouble(String value)
    {
        boolean ret = false;

        try
        {
            if (hasContent(value))
            {
                Double.parseDouble(value);
                return true;
            }
        }
        catch (NumberFormatException ex)
        {
        }

        return ret;
    }

    /**
     * Returns true for integers above zero, false for zero and negatives, and null for null, empty
     * or non-integer text.
     */
    public static Boolean stringIntegerToBoolean(String value)
    {
        Boolean ret = null;

        try
        {
            Integer valueEx = getInteger(value);

            if (valueEx != null)
                ret = valueEx.intValue() > 0;
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.stringIntegerToBoolean", ex);
        }

        return ret;
    }

    /**
     * Returns defaultValue for null or empty text, and also when parsing fails, after logging the
     * failure.
     */
    public static Integer getIntegerEx(String value, int defaultValue)
    {
        Integer ret = defaultValue;

        try
        {
            if (value != null)
            {
                if (value.length() > 0)
                    ret = Integer.valueOf(value);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getIntegerEx", ex);
        }

        return ret;
    }

    /**
     * Three-valued: true or false for those words in any case, and null for anything else,
     * including 1 and 0.
     */
    public static Boolean getBoolean(String value)
    {
        Boolean ret = null;

        try
        {
            if (value != null)
            {
                if (value.length() > 0)
                {
                    if (isEqual(value, "true"))
                        ret = true;
                    else
                    {
                        if (isEqual(value, "false"))
                            ret = false;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getBoolean", ex);
        }

        return ret;
    }

    /**
     * Null for null, empty or unparsable text; a parse failure is logged.
     */
    public static Long getLong(String value)
    {
        Long ret = null;

        try
        {
            if (value != null)
            {
                if (value.length() > 0)
                    ret = Long.valueOf(value);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getLong", ex);
        }

        return ret;
    }

    /**
     * Null for null, empty or unparsable text, including values outside the int range such as
     * 3000000000; stringIntegerToBoolean passes this null on.
     */
    public static Integer getInteger(String value)
    {
        Integer ret = null;

        try
        {
            if (value != null)
            {
                if (value.length() > 0)
                    ret = Integer.valueOf(value);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getInteger", ex);
        }

        return ret;
    }

    /**
     * Null for null, empty or unparsable text; Double.valueOf trims surrounding whitespace before
     * parsing.
     */
    public static Double getDouble(String value)
    {
        Double ret = null;

        try
        {
            if (value != null)
            {
                if (value.length() > 0)
                    ret = Double.valueOf(value);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("mbUtilis.getDouble", ex);
        }

        return ret;
    }

    /**
     * Width over height as a float, or 0 when either side is not positive; 1600 by 1200 gives
     * about 1.333. resizeBitmap and resizeBitmapEx compare two such floats with ==, so only an
     * exact match counts as equal.
     */
    public static float getAspectRatio(int width, int height)
    {
        float ret = 0;

        if (width > 0 && height > 0)
            ret = (float)width / (float)height;

        return ret;
    }
}
