/*
 * Blocking HTTP helpers built on HttpURLConnection. httpPost sends form-encoded fields and returns
 * the response body, and downloadFile streams a URL into a local file. Both catch every exception,
 * log it and return an empty string or false instead of throwing.
 */
package com.nornefen.kimyi.xwlib;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class XwNet {
	static private String TAG = "XwNet";

    public static String httpPost(String url, ContentValues map, int timeout){
    	String			ret = "";
    	int				idx = 0;
    	String			param = "";

    	try{
    		// Builds k1=v1&k2=v2 in ContentValues iteration order; only values are UTF-8
    		// URL-encoded, keys go in as they are, so {a: "x y"} becomes a=x+y.
    		Iterator it = map.valueSet().iterator();
    		while(it.hasNext()){
    			Map.Entry		en = (Map.Entry) it.next();
    			String			k = (String)en.getKey();
    			String			v = en.getValue().toString();
    			String			lp = k + "=" + URLEncoder.encode(v,"utf-8");
    			if( idx != 0 )
    				lp = "&" + lp;
    			param += lp;
    			idx++;
    		}

            URL url0 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url0.openConnection();
            conn.setRequestMethod("POST");
            // This value is in milliseconds and applies only to the connect phase.
            conn.setConnectTimeout(timeout);	//timeout 데이터

            // With no fields, no request body is written at all.
            if (param.length() > 0) {
                conn.setDoOutput(true);
                OutputStream writer = conn.getOutputStream();
                writer.write(param.getBytes());
                writer.flush();
                writer.close();
            }

            // Any status other than 200 leaves ret empty, the same result as a failure.
            if (conn.getResponseCode() == 200) {
                BufferedReader reader =  new BufferedReader(new InputStreamReader(conn.getInputStream()) );
                StringBuffer buffer = new StringBuffer();

                String line;
                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line.
                while ((line = reader.readLine()) != null){
                    buffer.append(line);
                }

                reader.close();

                ret = buffer.toString();
            }
    	} catch (Exception e) {
            Log.e(TAG, "httpDownPost() exception : " + e.getMessage());
            return "";
    	}

    	return ret;
    }

    public static boolean downloadFile( String url, String output ){
        int             rd, when;

        try{
            // Only spaces are escaped before the URL is parsed.
            url = url.replaceAll(" ", "%20");
            URL urlo = new URL( url );
            HttpURLConnection conn= (HttpURLConnection)urlo.openConnection();
            conn.connect();

            rd = 0;
            // getContentLength is -1 when the server sends no length, and then any fully read
            // stream counts as success.
            int len = conn.getContentLength();
            InputStream read = conn.getInputStream();
            OutputStream write = new FileOutputStream(output);
            try {
                byte[]		buf = new byte[4096];
                while( (when=read.read(buf)) >= 0 ){
                    write.write(buf, 0, when );
                    rd += when;
                }

                write.flush();
            } finally {
                write.close();
                read.close();
            }

            // Success needs at least len bytes written: with len 1000 and rd 800 the result is
            // false.
            return ( rd < len)? false: true;
        }catch( Exception ex ){
            Log.d(TAG, "download exception : " + ex.getMessage() );
            return false;
        }
    }

}
