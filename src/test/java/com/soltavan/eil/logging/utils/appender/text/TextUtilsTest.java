/*
 * Checks that getListFromText splits on a delimiter, trims each item, drops empty items, and
 * returns an empty list for null or empty text.
 */
package com.soltavan.eil.logging.utils.appender.text;

import static com.soltavan.eil.logging.utils.appender.text.TextUtils.getListFromText;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TextUtilsTest {
   @Test
   public void listFromTextIsTrimmedWithoutEmptyItems() {
      assertEquals(List.of("a@example.com", "b@example.com"),
         getListFromText(" a@example.com, ,b@example.com ,", ","));
      // The dot acts as a literal delimiter, not a regex wildcard.
      assertEquals(List.of("a", "b"), getListFromText("a.b", "."));
      assertEquals(List.of(), getListFromText(null, ","));
      assertEquals(List.of(), getListFromText("", ","));
   }
}
