package com.sg.welleza.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * DateUtils 클래스는 날짜 정보를 관리한다.
 * 
 */
public class DateUtils {

  /**
   * <pre>
   * 현재 시각에 입력받은 분을 더한 시각을 yyyyMMddHHmmss 형식(24시간제)으로 반환한다.
   * </pre>
   * @param etTime 더할 분, null 또는 빈 문자열이면 0
   * @return expired time string
   */
  public static String getExpiredTime(String etTime) {
    Calendar cal = Calendar.getInstance();

    if (etTime == null || etTime.equals("")) {
      etTime = "0";
    }

    // Only null or empty defaults to 0. Non-numeric text throws NumberFormatException to the
    // caller, and a negative value moves the time backwards.
    cal.add(Calendar.MINUTE, Integer.parseInt(etTime));

    int year = cal.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, so +1 gives 1–12.
    int month = cal.get(Calendar.MONTH) + 1;
    int day = cal.get(Calendar.DAY_OF_MONTH);
    // Calendar.HOUR_OF_DAY is the 24-hour field (0–23), so 13:05 comes out as hour "13".
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    int min = cal.get(Calendar.MINUTE);
    int sec = cal.get(Calendar.SECOND);

    String curTime = new StringBuffer().append(year).append(StringUtils.d00(month)).append(StringUtils.d00(day)).append(StringUtils.d00(hour))
        .append(StringUtils.d00(min)).append(StringUtils.d00(sec)).toString();

    return curTime;
  }

  /**
   * <pre>
   * 날짜를 XML Date에 적정한 format으로 만들어 준다.(yyyy-MM-dd@HH:mm:ss:SSS)
   * </pre>
   * @return xml date format
   */
  public static String xmlDateFormat() {
    // In SimpleDateFormat, HH is the 24-hour clock and SSS the milliseconds. For example,
    // 13:05:07.250 formats as "...@13:05:07:250".
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd@HH:mm:ss:SSS");
    String xmlDateFormat = df.format(new Date());
    return xmlDateFormat;
  }

  /**
   * <pre>
   * 입력으로 받은 String을 yyyy-MM-dd@HH:mm:ss'Z' 로 변환해준다.
   * </pre>
   * @param sDate yyyymmddhhmmss
   */
  public static String stringToXmlDate(String sDate) {
    String xmlDateFormat = "";

    // Needs at least 14 characters. Null or shorter input gives "", and anything after index 13 is
    // dropped. For example, "20060524135327" becomes "2006-05-24@13:53:27Z".
    if (sDate != null && sDate.length() > 13) {
      xmlDateFormat = new StringBuffer().append(sDate.substring(0, 4)).append("-").toString();
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(sDate.substring(4, 6)).append("-").toString();
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(sDate.substring(6, 8)).append("@").toString();
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(sDate.substring(8, 10)).append(":").toString();
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(sDate.substring(10, 12)).append(":").toString();
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(sDate.substring(12, 14)).append("Z").toString();
    }

    return xmlDateFormat;
  }

  /**
   * <pre>
   * 입력으로 받은 String yyyy-MM-dd@HH:mm:ss'Z' 을 yyyymmddhhmmss로 변환
   * </pre>
   * @return yyyymmddhhmmss
   */
  public static String strDataFormat(String xmlDate) {
    String xmlDateFormat = "";

    // Reads fixed positions up to index 19, so only inputs of 19 or more characters fully succeed.
    // Lengths 14–18 pass this check and then throw StringIndexOutOfBoundsException. For example,
    // "2006-05-24@13:53:27Z" becomes "20060524135327".
    if (xmlDate != null && xmlDate.length() > 13) {
      xmlDateFormat = xmlDate.substring(0, 4);
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(xmlDate.substring(5, 7)).toString();
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(xmlDate.substring(8, 10)).toString();
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(xmlDate.substring(11, 13)).toString();
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(xmlDate.substring(14, 16)).toString();
      xmlDateFormat = new StringBuffer(xmlDateFormat).append(xmlDate.substring(17, 19)).toString();
    }

    return xmlDateFormat;
  }

  /**
   * <pre>
   * 현재 일자를 'yyyymmdd' 형식으로 반환한다. 
   * eg. '20060101'
   * </pre>
   * @return date string
   */
  public static String getSystemDate() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    Date currentDate = new Date();
    String date = formatter.format(currentDate);

    return date;
  }

  /** 
   * <pre>
   * 현재 일자 및 시각을 초단위로 구해 반환한다.
   * eg. '20060524135327'
   * </pre>
   * @return date time string
   */
  public static String getDateTimeSec() {
    GregorianCalendar cal = new GregorianCalendar();
    StringBuffer date = new StringBuffer();

    date.append(cal.get(Calendar.YEAR));
    // MONTH is zero-based, so a value below 9 means a month number below 10 that needs a leading
    // zero.
    if (cal.get(Calendar.MONTH) < 9)
      date.append("0");
    date.append(cal.get(Calendar.MONTH) + 1);
    if (cal.get(Calendar.DAY_OF_MONTH) < 10)
      date.append("0");
    date.append(cal.get(Calendar.DAY_OF_MONTH));
    // HOUR_OF_DAY is the 24-hour field, as in getExpiredTime.
    if (cal.get(Calendar.HOUR_OF_DAY) < 10)
      date.append("0");
    date.append(cal.get(Calendar.HOUR_OF_DAY));
    if (cal.get(Calendar.MINUTE) < 10)
      date.append("0");
    date.append(cal.get(Calendar.MINUTE));
    if (cal.get(Calendar.SECOND) < 10)
      date.append("0");
    date.append(cal.get(Calendar.SECOND));

    return date.toString();
  }

  /**
   * <pre>
   * 입력날짜(yyyymmdd)를 입력받은 'char'로 구분되는 yyyy's'mm's'dd 로 변환
   * </pre>
   * @param sInDate
   * @param sChar
   * @return String
   */
  public static String getFormattedDate(String sInDate, String sChar) {
    String sOutDate = "";
    if (sInDate == null || sInDate.equals(""))
      return sOutDate;
    // Input shorter than 6 characters is returned unchanged, and input over 8 is cut to 8. Six
    // characters get one separator: "200605" with "-" becomes "2006-05".
    if (sInDate.length() < 6)
      return sInDate;

    if (sInDate.length() > 8)
      sInDate = sInDate.substring(0, 8);

    StringBuffer newDate = new StringBuffer(sInDate);

    // Inserting at 6 before 4 keeps the earlier insert from shifting the later position. For
    // example, "20060524" becomes "2006-05-24".
    if (sInDate.length() == 8) {
      newDate.insert(6, sChar);
    }
    newDate.insert(4, sChar);
    sOutDate = newDate.toString();

    return sOutDate;
  }

  /**
   * <pre>
   * 입력날짜(yyyymmddhhmmss)를 입력받은 'char'로 구분되는 yyyy's'mm's'dd hh:mm:ss로 변환
   * </pre>
   * @param sInDate
   * @param sChar
   * @return String
   */
  public static String getFormattedDateTime(String sInDate, String sChar) {
    String sOutDateTime = "";
    if (sInDate == null || sInDate.equals(""))
      return sOutDateTime;
    if (sInDate.length() < 14)
      return sInDate;

    // Any characters beyond 14 stay in the time part. For example, "20060524135327" with "."
    // becomes "2006.05.24 13:53:27".
    StringBuffer newDate = new StringBuffer(sInDate.substring(0, 8));

    // The higher position goes first so the second insert does not move it.
    newDate.insert(6, sChar);
    newDate.insert(4, sChar);
    sOutDateTime = newDate.toString();

    StringBuffer newTime = new StringBuffer(sInDate.substring(8));

    newTime.insert(4, ":");
    newTime.insert(2, ":");
    sOutDateTime = new StringBuffer(sOutDateTime).append(" ").append(newTime.toString()).toString();

    return sOutDateTime;

  }

  /**
   * <pre>
   * 년월(yyyymm)에 월 가감해줌
   * </pre>
   * @param yyyymm
   * @param offset
   * @return string
   */
  public static String addMonth(String yyyymm, int offset) {
    int yyyy = 0;
    int mm = 0;
    int dd = 1;
    int ryyyy = 0;
    int rmm = 0;

    try {
      if (yyyymm.length() != 6)
        return "";

      StringBuffer buf = new StringBuffer();
      Calendar date;

      yyyy = Integer.parseInt(yyyymm.substring(0, 4));
      mm = Integer.parseInt(yyyymm.substring(4, 6)) - 1;

      // Day 1 keeps the result independent of month length. For example, "200611" with offset 3
      // becomes "200702". The calendar is lenient, so month "13" rolls into the next year.
      date = new GregorianCalendar(yyyy, mm, dd);
      date.add(Calendar.MONTH, offset);

      ryyyy = date.get(Calendar.YEAR);
      rmm = date.get(Calendar.MONTH) + 1;

      buf.append(ryyyy);
      if (rmm <= 9) {
        buf.append('0');
      }
      buf.append(rmm);

      return buf.toString();
    } catch (Exception ex) {
      // Null input or non-digits end here and return null, unlike a wrong length, which returns
      // "".
      ex.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * <pre>
   * 일자(yyyymmdd)에 일 가감해줌
   * </pre>
   * @param yyyymmdd
   * @param offset
   * @return string
   */
  public static String addDay(String yyyymmdd, int offset) {
    int yyyy = 0;
    int mm = 0;
    int dd = 1;
    int ryyyy = 0;
    int rmm = 0;
    int rdd = 0;

    try {
      if (yyyymmdd.length() != 8)
        return "";

      StringBuffer buf = new StringBuffer();
      Calendar date;

      yyyy = Integer.parseInt(yyyymmdd.substring(0, 4));
      mm = Integer.parseInt(yyyymmdd.substring(4, 6)) - 1;
      dd = Integer.parseInt(yyyymmdd.substring(6, 8));

      // The calendar is lenient, so "20060230" is taken as March 2. For example, "20061231" with
      // offset 1 becomes "20070101".
      date = new GregorianCalendar(yyyy, mm, dd);
      date.add(Calendar.DAY_OF_MONTH, offset);

      ryyyy = date.get(Calendar.YEAR);
      rmm = date.get(Calendar.MONTH) + 1;
      rdd = date.get(Calendar.DAY_OF_MONTH);

      buf.append(ryyyy);
      if (rmm <= 9)
        buf.append('0');
      buf.append(rmm);
      if (rdd <= 9) {
        buf.append('0');
      }
      buf.append(rdd);

      return buf.toString();
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * <pre>
   * 해당 년월의 마지막 일을 구해온다.
   * </pre>
   * @param year : 년
   * @param month : 월
   * @return
   * @throws ParseException
   */
  public static int lastDay(int year, int month) throws ParseException {
    int day = 0;

    switch (month) {
    // Octal literals 01–07 equal their decimal values, and 08 would not compile, hence the plain
    // 8. Months 4, 6, 9, 11 and any out-of-range value fall to the default of 30.
    case 01:
      day = 31;
      break;
    case 02:
      // Gregorian leap rule: 1900 gives 28, 2000 gives 29.
      if (year % 4 == 0) {
        if (year % 100 == 0 && year % 400 != 0)
          day = 28;
        else
          day = 29;
      } else
        day = 28;
      break;
    case 03:
      day = 31;
      break;
    case 05:
      day = 31;
      break;
    case 07:
      day = 31;
      break;
    case 8:
      day = 31;
      break;
    case 10:
      day = 31;
      break;
    case 12:
      day = 31;
      break;
    default:
      day = 30;
    }

    return day;
  }

  public static String getNowSessionKey() {
    String sessionKey = "";
    long millis = System.currentTimeMillis();
    System.out.println(String.valueOf(millis));

    System.out.println(new Date(System.currentTimeMillis()));
    return sessionKey;
  }

  public static String getFormattedDateTime(Date date) {
    // HH is the 24-hour clock, giving the same layout as getDateTimeSec.
    DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    String curDate = formatter.format(date);
    return curDate;
  }

  public static String getDateFromMillis(long millis) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    String dateStr = sdf.format(new Date(millis));
    return dateStr;
  }

  public static String getDateFromDb(String dbDate) {
    Date date = null;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    // Input and output are 24-hour; the output has the layout of xmlDateFormat.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd@HH:mm:ss:SSS");

    try {
      date = formatter.parse(dbDate);
    } catch (Exception e) {
      // Null or unparseable input returns null.
      return null;
    }

    return sdf.format(date);
  }

  public static long getMillisFromDate(String dateStr) {
    Date date = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    try {
      date = sdf.parse(dateStr);
    } catch (Exception e) {
      // Unparseable or null input returns 0, which equals the epoch instant.
      return 0l;
    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return cal.getTime().getTime();
  }

  public static long getMillisFromDate2(String dateStr) {
    Date date = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd@HH:mm:ss:SSS");
    try {
      date = sdf.parse(dateStr);
    } catch (Exception e) {
      // Unparseable or null input returns 0. Reads the layout xmlDateFormat writes.
      return 0l;
    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return cal.getTime().getTime();
  }
}
