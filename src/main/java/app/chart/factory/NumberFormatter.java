/*
 * Formats numbers as short strings with B, M or K suffixes for billions, millions and thousands.
 * formatCompact builds a grouped DecimalFormat pattern through buildPattern and divides positive
 * values by the largest power of a thousand they reach. Negative values recurse with a leading
 * minus. Null input, or anything thrown along the way, gives an empty string.
 */
package app.chart.factory;

import java.text.DecimalFormat;

public final class NumberFormatter {
   public static final NumberFormatter INSTANCE = new NumberFormatter();

   private NumberFormatter() {
   }

   /**
    * Grouping and two decimals give "#,##0.00"; zero or negative decimals add no fraction part.
    */
   private static final String buildPattern(int decimals, boolean useGrouping) {
      String pattern = useGrouping ? "#,##0" : "0";
      if (decimals > 0) {
         pattern = pattern + ".";

         for(int i = 0; i < decimals; ++i) {
            pattern = pattern + "0";
         }
      }

      return pattern;
   }

   public static final String formatCompact(Number number, int decimals) {
      String fallback = "";
      Object result;
      try {
         String formatted;
         if (number != null) {
            double value = number.doubleValue();
            DecimalFormat formatter = new DecimalFormat(buildPattern(decimals, true));
            formatter.setParseBigDecimal(true);
            if (value > 0.0) {
               if (value >= 1.0E9) {
                  // For example, 2,500,000,000 with 2 decimals becomes 2.5 and prints as "2.50B".
                  formatted = formatter.format(value / 1.0E9F) + "B";
               } else if (value >= 1.0E6) {
                  formatted = formatter.format(value / 1.0E6F) + "M";
               } else if (value >= 1000.0) {
                  formatted = formatter.format(value / 1000.0F) + "K";
               } else {
                  formatted = formatter.format(value + 1.0E-4F);
               }
            } else if (value < 0.0) {
               // Recursing on the absolute value means -1500 with 1 decimal gives "-1.5K".
               formatted = "-" + formatCompact(Double.valueOf(-value), decimals);
            } else {
               // Zero and NaN both fail the comparisons above and give "0" with no decimals.
               formatted = "0";
            }
         } else {
            formatted = "";
         }

         result = formatted;
      } catch (Throwable e) {
         result = null;
      }

      // A failed result yields the empty fallback
      String text = (String) result;
      return text != null ? text : fallback;
   }
}
