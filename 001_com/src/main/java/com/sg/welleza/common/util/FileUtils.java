package com.sg.welleza.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;

/**
 * FileUtils 클래스는 각종 파일 관련 처리를 담당하는 유틸 클래스이다.
 */
public class FileUtils {

  /**
   * 지정한 인코딩타입에 맞게 파일을 읽어들인다.
   * 
   * @param filename the name of read file
   * @param encoding the name of encoding of read file
   * @return the content from the read file
   */
  static public String readFile(String filename, String encoding) throws IOException {
    File file = new File(filename);

    // A missing path or a directory gives null. Other read failures throw IOException.
    if (!file.exists() || file.isDirectory()) {
      return null;
    }

    // The byte length only sizes the initial buffer, since the character count can differ under
    // the encoding.
    StringWriter out = new StringWriter((int) file.length());
    char[] buffer = new char[1024];
    int readCount = 0;
    Reader reader = null;
    FileInputStream in = null;

    try {
      in = new FileInputStream(file);
      reader = new InputStreamReader(in, encoding);
      while ((readCount = reader.read(buffer)) > 0) {
        out.write(buffer, 0, readCount);
      }
      out.flush();
    } finally {
      if (reader != null) {
        reader.close();
      } else if (in != null) {
        in.close();
      }
    }

    return out.toString();
  }

  /**
   * <pre>
   * 지정된 파일명의 바이트 파일을 읽어들인다. 
   * </pre>
   * @param fileName
   * @return byte[]
   * @throws IOException
   */
  public static byte[] readFile(String fileName) throws IOException {
    FileInputStream fis = null;
    byte[] fileBytes = null;

    try {
      fis = new FileInputStream(fileName);
      // The stream opened here is closed in finally even if reading throws.
      fileBytes = readFile(fis);
    } finally {
      if (fis != null)
        fis.close();
    }

    return fileBytes;
  }

  /**
   * <pre>
   * 파일의 바이트 정보를 읽어들인다. 
   * </pre>
   * @param input 읽을 파일의 Inputstream 객체
   * @return byte[]
   * @throws IOException
   */
  public static byte[] readFile(InputStream input) throws IOException {
    // Reads until end of stream. The caller owns the stream and must close it.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(10 * 1024);
    byte[] tempBytes = new byte[10 * 1024];

    int i;
    while (true) {
      i = input.read(tempBytes);
      if (i == -1)
        break;
      baos.write(tempBytes, 0, i);
    }

    return baos.toByteArray();
  }

  /**
   * <pre>
   * 주어진 파일명에서 내용을 읽어서 문자열로 넘겨준다.
   * FileNotFoundException - 파일 이름에 해당하는 파일이 없는 경우
   * IOException - I/O 에러가 발생할 경우
   * 리턴값은 파일의 내용을 반환
   * </pre>
   * @param fileName
   * @return the content from the read file
   */
  public static String readStringFromFileName(String fileName) throws FileNotFoundException, IOException {
    String fileData = null; // 리턴될 스트링 객체이다
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(fileName));
      // 파일의 내용을 통째로 읽어서 넘긴다
      StringBuffer readBuf = new StringBuffer();
      String line = null;
      while ((line = br.readLine()) != null) {
        // readLine strips line terminators and nothing is re-added, so "a\nb" comes back as "ab".
        // FileReader uses the platform default charset.
        readBuf.append(line);
      }
      fileData = readBuf.toString();
    } catch (FileNotFoundException fnfe) {
      // 해당하는 파일이 없는 경우에 대한 예외처리
      throw new FileNotFoundException("Designated file do not exist.");
    } catch (IOException ioe) {
      // 읽기에 문제가 있는 경우
      throw new IOException("While read a file, input/output error occurred.");
    } finally { // FileReader 닫기
      if (br != null)
        br.close();
    }

    return fileData;
  }

  /**
   * 파일에 내용을 쓰는 파일핸들러
   * 
   * @param dataStr
   * @param fileName
   * @param append
   * @exception IOException
   */
  static public void writeFile(String dataStr, String fileName, boolean append) throws IOException {
    BufferedWriter writer = null;

    try {
      // Uses the platform default charset. append=true adds to the end, and false truncates the
      // file first.
      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, append)));
      writer.write(dataStr);
      writer.close();
    } catch (IOException e) {
      throw e;
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          System.err.println(new StringBuffer("FileUtils writeFile() FileWriter close IOException. ").append(e.toString()).toString());
        }
      }
    }
  }

  /**
   * <pre>
   * 바이트데이터를 파일에 직접 쓰는 핸들러
   * </pre>
   * @param bytes
   * @param fileName
   * @throws IOException
   */
  public static void writeBytesToFile(byte[] bytes, String fileName) throws IOException {
    FileOutputStream fos = null;

    try {
      fos = new FileOutputStream(fileName);
      fos.write(bytes);
      fos.close();
    } catch (IOException ioe) {
      // The new IOException carries no message or cause.
      throw new IOException();
    } finally {
      if (fos != null)
        fos.close();
    }
  }
}
