/*
 * Static string helpers: building one- or two-entry maps that skip empty strings, a chainable map
 * builder, date formatting, printable-ASCII checks and replacement, fixed-width splitting, and
 * reading a text file into a StringBuilder.
 */
package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class StringHelper {

    /**
     * Returns null, not an empty map, when either string is null or empty; otherwise a map with
     * that one entry.
     */
    public static Map pairToMap(String val1, String val2) {

        if (isNullOrEmpty(val1) || isNullOrEmpty(val2)) {
            return null;
        }

        Map map = new HashMap();
        map.put(val1, val2);
        return map;
    }

    public static MapBuilder newBuilder() {
        return new StringHelper.MapBuilder();
    }

    /**
     * Each pair is kept only if both its key and value are non-empty; null is returned when
     * neither pair qualifies, and an equal second key replaces the first value.
     */
    public static Map pairsToMap(String key1, String value1, String key2, String value2) {

        Map map = new HashMap();
        if (!isNullOrEmpty(key1) && !isNullOrEmpty(value1)) {
            map.put(key1, value1);
        }
        if (!isNullOrEmpty(key2) && !isNullOrEmpty(value2)) {
            map.put(key2, value2);
        }

        if (map.isEmpty()) {
            return null;
        } else {
            return map;
        }
    }

    /**
     * Locale.US keeps month names and digits the same on every device; a null format falls back to
     * "yyyy-MM-dd", e.g. "2000-01-31".
     */
    public static String formatDate(Date date, String format) {
        if (format == null) {
            format = "yyyy-MM-dd";
        }
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(date);
    }
  
  /**
   * Printable means space (0x20) through tilde (0x7E); tabs, newlines and any non-ASCII character
   * fail, and an empty string passes.
   */
  public static boolean isPrintableAscii(String text) {
    for (int i=0;i<text.length();i++) {
      char ch = text.charAt(i);
      if (ch < ' ' || ch > '~') {
        return false;
      }
    }
    return true;
  }

  public static boolean isNullOrEmpty(String data) {
    if (data == null) {
      return true;
    } else if (data.equals("")) {
      return true;
    }
    return false;
  }

  /**
   * Uses the same range as isPrintableAscii and swaps each offending char for one space, so the
   * length is unchanged.
   */
  public static String replaceNonPrintable(String data) {
    StringBuilder sb = new StringBuilder();
        for (int i = 0 ; i < data.length() ; i ++) {
          char ch = data.charAt(i);
          if (ch < ' ' || ch > '~') {
            sb.append(" ");
          } else {
            sb.append(ch);
          }
        }
      return sb.toString();
    }

  /**
   * Expects a positive len; "abcdefg" with 3 gives ["abc", "def", "g"], and an empty string gives
   * an empty list.
   */
  public static List splitByLength(String str, int len) {
    String nextLine;
    ArrayList<String> res = new ArrayList<String>();
    while (str.isEmpty() == false) {
      int end = Math.min(str.length(), len);
      nextLine = str.substring(0, end);
      str = str.substring(end);
      res.add(nextLine);
    }
    return res;
  }

    /**
     * Every line, the last one included, is followed by the platform line separator, so the text
     * ends with one and original line endings are normalized. On failure it returns the exception
     * text or null, depending on returnErrorText.
     */
    public static StringBuilder readFileToString(File file, boolean returnErrorText) {
        StringBuilder text = null;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            text = new StringBuilder();
            String lineSep = System.getProperty("line.separator");
            if (lineSep == null) {
                lineSep = "\n";
            }
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append(lineSep);
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            if (returnErrorText) {
                return new StringBuilder(e.toString());
            } else {
                return null;
            }
        } finally {
            // The reader is closed in finally on both the success and error paths; a failed close
            // is only printed.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class MapBuilder {

        /**
         * build returns this same map, not a copy, so later put calls on the builder also change a
         * map already returned.
         */
        private HashMap stringMap = new HashMap();

        public MapBuilder put(String key, String value) {
            stringMap.put(key, value);
            return this;
        }

        public HashMap build() {
            return stringMap;
        }
    }

}
