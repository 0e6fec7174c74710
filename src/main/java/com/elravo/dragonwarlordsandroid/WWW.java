/*
 * Performs one URL request on its own thread, started by the constructor, and reports the outcome
 * through a WWWCallback. run sends the given headers and optional body, follows 301 and 302
 * redirects by calling itself with the new address, and reads the response body as text. Both
 * callbacks are invoked on this worker thread.
 */
package com.elravo.dragonwarlordsandroid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WWW extends Thread {
	
	private String uri;
	private byte[] postData;
	private Map headers;
	private WWWCallback callback;
	
	private int retryCount;
	
	public WWW(String uri, byte[] postData, Map headers, WWWCallback callback) {
		this.uri       = uri;
		this.postData  = postData;
		this.headers   = headers;
		this.callback  = callback;
		
		this.retryCount = 0;
		// The request starts as soon as the object is built; callers never call start.
		this.start();
	}
	
	public void run() {
		
		// Counted on every run, so the original request plus four redirects proceed and a fifth
		// redirect ends in the error callback.
		if (++retryCount > 5) {
			errorCallback("Too many redirects");
			return;
		}
		
		URLConnection conn;
		BufferedReader rd;
		StringBuilder result;
		
		try {
		  URL url = new URL(uri);
		  conn = url.openConnection();
		} catch (IOException ex) {
		  errorCallback(ex.toString());
		  return;
		}
		
		conn.setConnectTimeout(10*1000);
		conn.setReadTimeout(10*1000);
		
		if (headers != null) {
			Iterator it = headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
				// Keys and values are cast to String, so the map must hold only strings.
				conn.addRequestProperty((String)pairs.getKey(), (String)pairs.getValue());
			}
		}
		    
		if (postData != null) {
		    conn.setDoOutput(true);
		    try {
		        OutputStream out = conn.getOutputStream();
		        // A 3000-byte body goes out as 1428, 1428 and 144 bytes.
		        int chunkSize = 1428;
		        int offset = 0;
		        while(offset < postData.length) {
		          int chunkLen = Math.min(chunkSize, postData.length - offset);
		          out.write(postData, offset, chunkLen);
		          offset += chunkLen;
		        }
		        out.close();
		    }
		    catch (IOException ex) {
			     errorCallback(ex.toString());
			     return;
		    }
		}
		
		// Stays 0 for non-HTTP connections, which still report success with code 0.
		int code = 0;
		
		if (conn instanceof HttpURLConnection) {
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			try {
				code = httpConn.getResponseCode();
			} catch (IOException ex) {
				errorCallback(ex.toString());
				return;
			}
			
			Map<String, List<String>> responseHeaders = httpConn.getHeaderFields();
			List<String> locations = responseHeaders.get("Location");
			
			// The first Location value becomes the new uri for the recursive run.
			if((code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) && locations != null && !locations.isEmpty()) {
				httpConn.disconnect();
				this.uri = locations.get(0);
				this.run();
				return;
			}
		}
		
		result = new StringBuilder();
		
		try {
		  rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "US-ASCII"));
		  String line;
		  // readLine drops line breaks, so a multi-line body arrives joined into one string.
		  while((line = rd.readLine()) != null) {
		     result.append(line);
		  }
		  rd.close();
		} catch (IOException ex) {
		  
		  // HttpURLConnection throws from getInputStream on error statuses; the error stream body
		  // is then delivered through onSuccess with that status code, so callers must check the
		  // code.
		  if (conn instanceof HttpURLConnection) {
			  
			  HttpURLConnection httpConn = (HttpURLConnection)conn;
			  
			  try {
				  InputStream istream = httpConn.getErrorStream();
				  if (istream == null) {
					  errorCallback(ex.toString());
					  return;
				  }
				  
				  rd = new BufferedReader(new InputStreamReader(istream, "US-ASCII"));
				  
				  String line;
				  while((line = rd.readLine()) != null) {
				     result.append(line);
				  }
				  rd.close();
				  
			  } catch (IOException exhttp) {
				  
				  errorCallback(exhttp.toString());
				  return;
			  }
			  
		  } else {
			  errorCallback(ex.toString());
		      return;
		  }
		}
		
		successCallback(code, result.toString());
	}
	
	private void successCallback(int code, String result) {
		callback.onSuccess(code, result);
	}
	
	private void errorCallback(String error) {
		callback.onError(error);
	}
}
