/*
 * Reads an HTTP response body fully into a String and records the status code through
 * setResponseCode before any body is read. A null response returns null without recording a code.
 * The body is copied in 256-byte chunks into memory and decoded as a whole.
 */
package com.sec.msc.android.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class DefaultHttpResponseHandler extends ResponseHandlerPlus<String> {

    @Override
    public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        String ret = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;

        if (null == response) {
            return ret;
        }

        byte[] buf = new byte[256];
        setResponseCode(response.getStatusLine().getStatusCode());
        HttpEntity entity = response.getEntity();
        // A reply without a body, such as 204 or a reply to HEAD, returns null with its code kept.
        if (null == entity) {
            return ret;
        }
        try {
        	in = entity.getContent();
        	out = new ByteArrayOutputStream();
    	    for (int len; (len = in.read(buf)) != -1;) {
    	        out.write(buf, 0, len);
    	    }
    	    // The no-argument toString decodes with the platform default charset, so any charset
    	    // named in the Content-Type header is not applied.
    	    ret = out.toString();
        } finally {
        	// Close failures are swallowed, so they neither replace the body already read nor hide
        	// an exception thrown while reading.
        	if (out != null)
				try {out.close();} catch (IOException e) {}
			if (in != null)
				try {in.close();} catch (IOException e) {}
        }
        return ret;
    }
}
