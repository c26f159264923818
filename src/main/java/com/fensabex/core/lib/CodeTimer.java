package com.fensabex.core.lib;

import java.text.DecimalFormat;

public class CodeTimer {
  static final DecimalFormat NANO_TO_SEC_FORMAT = new DecimalFormat("#.##########");
  
  /**
   * @return the time the code took to execute in nanoseconds
   */
  public static long measureNano(Runnable _code) {
    long s = System.nanoTime();
    long e;
    // An exception from the code is logged and swallowed; the time up to the failure is still
    // returned.
    try {
      _code.run();
    }
    catch (Exception ex) {
      Logging.logException(ex);
    }
    finally {
      e = System.nanoTime();
    }
    return (e-s);
  }
  
  /**
   * @return the time the code took to execute in milliseconds
   */
  public static double measureMillis(Runnable _code) {
    // Example: 2,500,000 ns gives 2.5 ms.
    return measureNano(_code)/1000000.0;
  }
  
  /**
   * @return the time the code took to execute in seconds
   */
  public static double measureSeconds(Runnable _code) {
    return measureNano(_code)/1000000000.0;
  }
  
  public static long millisToMicros(long _millis) {
    return _millis*1000L;
  }
  public static long millisToNanos(long _millis) {
    // Example: 3 ms gives 3,000 micros and 3,000,000 ns; no overflow check.
    return millisToMicros(_millis)*1000L;
  }
  
  public static String formatNanosToSecs(long _nanoTime) {
    // Up to ten decimals, e.g. 1,500,000 ns gives "0.0015".
    return NANO_TO_SEC_FORMAT.format(_nanoTime/1e9);
  }
}
