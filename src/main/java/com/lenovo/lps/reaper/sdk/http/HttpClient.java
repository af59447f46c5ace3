/*
 * Sends one HttpRequest over HttpURLConnection and returns the result as an HttpResponse. execute
 * opens the connection, sets timeouts and a Connection: close header, applies the headers, then
 * sets the method and writes any POST body. HttpResponse.readResponse then reads the reply and
 * disconnects.
 */
package com.lenovo.lps.reaper.sdk.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;



public final class HttpClient {
	
	 public static HttpResponse execute(HttpRequest request)
			 throws IOException, NoSuchAlgorithmException, KeyManagementException
	 {
	   HttpURLConnection conn = openConnection(request.getUrl(), request.isHttps());
	
	   conn.setDoInput(true);
	   conn.setUseCaches(false);
	   // The connect timeout is fixed at 300000 ms (five minutes), while the read timeout comes
	   // from each request.
	   conn.setConnectTimeout(300000);
	   conn.setReadTimeout(request.getReadTimeout());
	
	   conn.setRequestProperty("Connection", "close");
	
	   setHeaders(conn, request);
	
	   try {
	     configureMethod(conn, request);
	   } catch (IOException e) {
	     // readResponse, which disconnects, is not reached when the request can't be sent.
	     conn.disconnect();
	     throw e;
	   }
	
	   return HttpResponse.readResponse(conn);
	 }
	
	 private static HttpURLConnection openConnection(URL url, boolean trusted)
			 throws IOException, NoSuchAlgorithmException, KeyManagementException {
	   return (HttpURLConnection)url.openConnection();
	 }
	
	 private static void setHeaders(HttpURLConnection conn, HttpRequest request) {
	   // Content-Type is set before the custom headers, so a Content-Type entry in the header map
	   // replaces it.
	   conn.setRequestProperty("Content-Type", request.getContentType());
	
	   HashMap<String, String> heads = request.getHeaders();
	   if (heads != null) {
		 Iterator<String> localIterator = heads.keySet().iterator();

		 while (localIterator.hasNext()) {
		     String key = localIterator.next();
		     String value = heads.get(key);
		     conn.setRequestProperty(key, value);
		 }
	   }
	 }
	
	 private static void configureMethod(HttpURLConnection conn, HttpRequest request) throws IOException {

		 // Only GET and POST are supported, and any other method code throws IllegalStateException
		 // before anything is sent.
		 switch (request.getMethod()) {
		 case HttpRequest.GET:
		     conn.setRequestMethod("GET");
		     break;
		 case HttpRequest.POST:
		     conn.setRequestMethod("POST");
		     writeBody(conn, request);
		     break;
		 default:
		     throw new IllegalStateException("Unknown method type.");
		 }
	 }
	
	 private static void writeBody(HttpURLConnection conn, HttpRequest request) throws IOException
	 {
		 byte[] body = request.getBody();
		 // A POST with a null body opens no output stream, because setDoOutput is only turned on
		 // when there is something to write.
		 if (body != null) {
		     conn.setDoOutput(true);
		     DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		     try {
		         dos.write(body);
		     } finally {
		         // Closing in finally releases the stream even when write throws.
		         dos.close();
		     }
		 }
	 }
}
