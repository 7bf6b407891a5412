/*
 * Builds message identifiers and timestamps from one SecureRandom and two SimpleDateFormat
 * instances held by each object. generateId joins an underscore, four random bytes rendered by
 * StringUtils.bin2str, and the date's minute, second and millisecond fields, each followed by two
 * more random bytes. generateIssueInstant renders a date in the yyyy-MM-dd@HH:mm:ss:SSS layout.
 */
package com.sg.welleza.common.util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * RandomGenerator 클래스는 메세지와 관련된 id, date 등을 만들어 준다.
 * 
 * @see java.util.Date
 * @see java.text.SimpleDateFormat
 * @see java.util.StringTokenizer
 */
public class RandomGenerator {
  /**
   * message ID count
   */
  private static long count = 0;

  /**
   * DateFormat - yyyy-MM-dd'@'HH:mm:ss:SSS
   */
  private SimpleDateFormat issue_sdf = new SimpleDateFormat("yyyy-MM-dd@HH:mm:ss:SSS");

  /**
   * DateFormat - mm,ss,SSS
   */
  private SimpleDateFormat id_sdf = new SimpleDateFormat("mm,ss,SSS");

  /**
   * Random Object
   */
  private Random random = new SecureRandom();

  /**
   * Constructor
   */
  public RandomGenerator() {
  }

  /**
   * Identifier
   */
  public String generateId(Date date) {
    byte[] bytes4 = new byte[4];
    byte[] bytes2 = new byte[2];
    count++;
    random.nextBytes(bytes4);

    StringBuffer buffer = new StringBuffer();

    buffer.append("_");
    buffer.append(StringUtils.bin2str(bytes4));

    // The mm,ss,SSS pattern yields three comma-separated tokens. For 13:05:07.250 they are 05, 07
    // and 250, so the id takes the shape _X-05Y-07Y-250Y, where X is the four random bytes and
    // each Y is two fresh random bytes.
    StringTokenizer st = new StringTokenizer(id_sdf.format(date), ",");

    while (st.hasMoreTokens()) {
      random.nextBytes(bytes2);
      buffer.append(new StringBuffer("-").append(st.nextToken()).append(StringUtils.bin2str(bytes2)).toString());
    }

    return buffer.toString();
  }

  /**
   * Identifier
   */
  public String generateId() {
    return generateId(new Date());
  }

  /**
   * 바이트 만들기
   */
  public byte[] generateBytes(int size) {
    // A negative size makes this array allocation throw NegativeArraySizeException.
    byte[] bytes = new byte[size];

    random.nextBytes(bytes);

    return bytes;
  }

  /**
   * 날자 생성
   */
  public String generateIssueInstant() {
    return generateIssueInstant(new Date());
  }

  /**
   * 날자 생성, date가 null이면 현재 시각
   */
  public String generateIssueInstant(Date date) {
    return issue_sdf.format(date != null ? date : new Date());
  }

  /**
   * main.
   */
  public static void main(String[] args) {
    RandomGenerator gen = new RandomGenerator();

    System.out.println(gen.generateId());
  }
}
