package com.soltavan.eil.logging.utils.appender.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The class <code>TextUtils</code> holds text helpers.
 */
public final class TextUtils {
   private TextUtils() {}

   /**
    * Splits a text on a delimiter, taken literally, trims each item and drops
    * empty items; null or empty text gives an empty list.
    */
   public static List<String> getListFromText(String text, String delimiter) {
      List<String> list = new ArrayList<String>();
      if ((text == null) || (text.length() == 0)) {
         return list;
      }
      for (String item : text.split(Pattern.quote(delimiter))) {
         String trimmedItem = item.trim();
         if (trimmedItem.length() > 0) {
            list.add(trimmedItem);
         }
      }
      return list;
   }
}
