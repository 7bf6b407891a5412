/*
 * Sends an HTTPS POST and returns the reply as text; main lets it be tried against a URL from the
 * command line. httpstest writes a fixed body and passes the reply stream to getResponse, which
 * reads it line by line. getAuthAndRef fetches a URL as EUC-KR text and splits it at the first run
 * of pipes into two values.
 */
package com.ellazo.android.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS Util
 */

public class HTTPSUtil {

 
 public static void main(String args[]) throws IOException {
  String url = "https://203.0.113.10:8080/applettest/";
  if (args.length > 0) url = args[0];
  String result =  httpstest(url);
  System.out.println(result);
  }
 
 /**
  * Prints the error and returns null if the URL is malformed or the connection cannot be opened;
  * I/O errors while writing or reading propagate. The cast needs an https URL.
  */
 public static String httpstest(String aURL) throws IOException {
  URL targetURL = null;
  HttpsURLConnection connection ;

  // URL Setting
  try {
   targetURL = new URL(aURL.trim());
  } catch (MalformedURLException e1) {
   System.out.println(e1.toString());
   return null;
  }

  // Connection Setting
  try {
   connection = (HttpsURLConnection)targetURL.openConnection();
  } catch (IOException e) {
   System.out.println(e.toString());
   return null;
  }

  connection.setRequestMethod("POST");
  // Output must be enabled before getOutputStream, and the body is written and closed before the
  // reply is read.
  connection.setDoOutput(true);
  connection.setDoInput(true);
  connection.setUseCaches(false);
  connection.setDefaultUseCaches(false);
  
  
  DataOutputStream dataout = new DataOutputStream(connection.getOutputStream());
  // Sends a fixed literal of three pipe-joined fields, encoded with the platform default charset.
  dataout.write("발급비밀번호|주민(사업자)번호|성명".getBytes());
  dataout.flush();
  dataout.close();

  InputStream in = connection.getInputStream();
  String respondString = getResponse(in);
  System.out.println(respondString);
  return respondString;
  
 }

 // Response String Return 
 private static String getResponse(InputStream in) throws IOException {
  // Adds a newline after every line, including a last line that had none. On a read error it
  // prints the stack trace and returns null; the finally block closes the reader on both paths.
  StringBuffer buff = null;
  BufferedReader read = null;
  String line = "";

  try {
   buff = new StringBuffer(4096);
   read = new BufferedReader(new InputStreamReader(in));
   while ((line = read.readLine()) != null) {
    buff.append(line + "\n");
   }

   if(read!=null) read.close();
   return buff.toString();

  } catch (Exception e) {
   e.printStackTrace();
   return null;
  } finally {
   try {
    if(read!=null) read.close();
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
 }
 
 public static class SGITrustManager implements javax.net.ssl.TrustManager,
           javax.net.ssl.X509TrustManager {
    public SGITrustManager() {}

    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
    return null;
    }

    public boolean isServerTrusted( java.security.cert.X509Certificate[] certs ) {
        return true;
    }

    public boolean isClientTrusted( java.security.cert.X509Certificate[] certs ) {
        return true;
    }

    public void checkServerTrusted( java.security.cert.X509Certificate[] certs, String authType )
                    throws java.security.cert.CertificateException {
    }

    public void checkClientTrusted( java.security.cert.X509Certificate[] certs, String authType )
                    throws java.security.cert.CertificateException {
    }
 }
 
 
 
 
 
 
 /**
  * Reads the whole reply as EUC-KR. If it holds a pipe, the trimmed parts before and after the
  * first run of pipes are returned, so "A12|R34" gives {"A12","R34"}. Otherwise the result is
  * {"false", trimmed text}. A read failure returns null.
  */
 public String [] getAuthAndRef(String url){
	  URL sourceUrl;
	  InputStreamReader isr=null;
	  StringBuffer sb = null;
	  String str=null;
	 
	  int c;
	  try {
	   sourceUrl = new URL(url);
	   isr = new InputStreamReader(sourceUrl.openStream(),"EUC-KR");
	   sb = new StringBuffer();

	         // Character 형태로
	   
	   
	   while((c = isr.read()) != -1) 
	    sb.append((char)c);
	   
	   isr.close();
	   
	   str = sb.toString();
	   
	   
	  } catch(Exception e) {
	   // Excpetion 발생
	   e.printStackTrace();
	   if(sb!=null) sb.setLength(0);           
	   sb = null;
	   System.out.println("XML Pasing Excpetion = " + e);
	   return null;
	  }
	  
	  System.out.println("str : ========================  "+str);
	  
	  // A run of pipes counts as one separator, and the -1 limit keeps trailing empty fields.
	  String [] strtoken = str.split("\\|+", -1);
	  
	  
//--------------------------------------------------------------------------------
//- [2] AuthCode, Refresh 스트링 값을 추출한다.
//--------------------------------------------------------------------------------	  
	  
	  String [] authAndRef = new String[2];
	  if(str.indexOf("|")>-1){
		  authAndRef[0]=strtoken[0].trim();
	  	  authAndRef[1]=strtoken[1].trim();
	  }else{
		  authAndRef[0]= "false" ;
		  authAndRef[1]=str.trim();
	  }
	  
	  return authAndRef;
	}	
 
}
