package com.meltavex.core.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as the pages show them: "yyyy-MM-dd HH:mm" in the phone's time zone.
 */
public final class DateUtil {
   /** Now, in the form of the server's times; shown on items echoed before the server has them. */
   public static String currentTime() {
      return formatTime(System.currentTimeMillis());
   }

   /** Now as digits only (yyyyMMddHHmmss), safe in a file name. */
   public static String currentTimeString() {
      Calendar c = Calendar.getInstance();
      return c.get(Calendar.YEAR) + pad(c.get(Calendar.MONTH) + 1) + pad(c.get(Calendar.DAY_OF_MONTH))
            + pad(c.get(Calendar.HOUR_OF_DAY)) + pad(c.get(Calendar.MINUTE)) + pad(c.get(Calendar.SECOND));
   }

   /** Days since 1970 that roll over at local midnight, so yesterday is currentDay() - 1. */
   public static int currentDay() {
      return (int) ((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 86400000L);
   }

   /** An epoch time, in seconds or milliseconds (below 10^11 it is taken as seconds). */
   public static String formatTime(long time) {
      if (time < 100000000000L) {
         time *= 1000L;
      }
      Calendar c = Calendar.getInstance();
      c.setTime(new Date(time));
      return c.get(Calendar.YEAR) + "-" + pad(c.get(Calendar.MONTH) + 1) + "-" + pad(c.get(Calendar.DAY_OF_MONTH))
            + " " + pad(c.get(Calendar.HOUR_OF_DAY)) + ":" + pad(c.get(Calendar.MINUTE));
   }

   /** A numeric time string is formatted; any other text is returned as it is. */
   public static String formatTime(String time) {
      try {
         return formatTime(Long.parseLong(time));
      }
      catch (NumberFormatException e) {
         return time;
      }
   }

   /** Month (1-12) and day as "5月12日". */
   public static String formatBirthday(long month, long day) {
      return month + "月" + day + "日";
   }

   private static String pad(int n) {
      return n < 10 ? "0" + n : String.valueOf(n);
   }
}
