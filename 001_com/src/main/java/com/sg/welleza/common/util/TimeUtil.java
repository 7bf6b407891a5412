package com.sg.welleza.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 시각 문자열 변환.
 */
public class TimeUtil {

  /**
   * Formats the date as "yyyy-MM-dd HH:mm:ss".
   */
  public static String getTime(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
  }
}
