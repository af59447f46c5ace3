/*
 * Holds the status code and text body of one HTTP reply. readResponse fills both from a connection
 * and decodes the body with the charset from Content-Type, or ISO-8859-1 by default. Its finally
 * block closes the streams and disconnects.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public final class HttpResponse {

  private int statusCode = -1;
  private String body    = null;

  private HttpResponse() {

  }

  public static HttpResponse readResponse(HttpURLConnection conn) throws IOException {
    HttpResponse rep = new HttpResponse();

    BufferedInputStream in = null;
    ByteArrayOutputStream bos = null;
    try {
      String charSet = "ISO-8859-1";
      int length = -1;
      
      // A code of -1 means the reply was not valid HTTP, so the response is returned with status
      // -1 and a null body.
      if (conn.getResponseCode() == -1) {
        return rep;
      }
      rep.setStatusCode(conn.getResponseCode());
      
      length = conn.getContentLength();
      // When Content-Length is unknown (-1), the body is not read at all and stays null.
      if (length != -1) {
    	charSet = charsetFromContentType(conn.getContentType());
        bos = new ByteArrayOutputStream(length);
        in = new BufferedInputStream(conn.getInputStream());
        byte[] buf = new byte[1024];
        int bytesRead = 0;
        while ((bytesRead = in.read(buf)) != -1) {
          bos.write(buf, 0, bytesRead);
        }
        rep.setBody(bos.toString(charSet));
      }
    } catch (UnsupportedEncodingException e) {
      // An unknown charset name falls back to the platform default charset for the bytes already
      // buffered.
      rep.setBody(bos.toString());
    } finally {
      if (bos != null) {
        bos.close();
      }
      if (in != null) {
        in.close();
      }
      if (conn != null) {
        conn.disconnect();
      }
    }
    return rep;
  }

  private static String charsetFromContentType(String contentType) {
    if (contentType == null) {
      return "ISO-8859-1";
    }
    String[] values = contentType.split(";");
    // Index 0 holds the media type, so the scan starts at 1. For "text/html; charset=UTF-8" it
    // returns "UTF-8". The key match is case-sensitive.
    for (int i = 1; i < values.length; i++) {
      String[] pair = values[i].trim().split("=");
      if ((pair.length == 2) && (pair[0].equals("charset"))) {
        return pair[1];
      }
    }
    return "ISO-8859-1";
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public void setBody(String str) {
    this.body = str;
  }

  public String getBody() {
    return body;
  }
}
