/*
 * Fetches a list of featured game labels in two HTTPS steps: a boot configuration JSON supplies a
 * "contentUrl" base, a fixed relative path is appended to it, and the JSON at that address
 * supplies a "games" array that becomes the returned list. Before any request it deletes two
 * marker files in a hidden folder on external storage and ignores any failure there. Each request
 * uses a new client with 60 second timeouts that is shut down after the body is read or when the
 * status is not 200. Network and JSON errors propagate to the caller.
 */
package com.ralnevan.gamehub;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureGame 
{
	/**
	 * Boot configuration endpoint; its JSON must contain a "contentUrl" string.
	 */
	private static final String GAME_HUB_BOOT_URL		 = "https://gamehub.ralnevan.com/app/1.0s/gamehub/configuration.json";
	/**
	 * Relative path joined to contentUrl with a "/" to locate the featured games JSON.
	 */
	private static final String GAME_HUB_FEATURE_GAMES_PATH = "Content/conf/FeatureGames.json";
	
	/**
	 * Blocks on two sequential requests and returns the "games" entries in array order; an empty
	 * array gives an empty list.
	 */
	public static ArrayList<String> getFeaturGames() throws ClientProtocolException, IOException, ParseException, JSONException 
	{
		try
		{
			// Any exception thrown while locating or deleting the files is swallowed by the empty
			// catch, so the fetch still runs.
			File sExternalStorage = Environment.getExternalStorageDirectory();
			File distributionFolder = new File(sExternalStorage,".ngmoco");
			File distributionFile = new File(distributionFolder,"distributionName");
			if (distributionFile.exists())
			{
				distributionFile.delete();
			}
			distributionFile = new File(distributionFolder,"distribution");
			if (distributionFile.exists())
			{
				distributionFile.delete();
			}
		}
		catch( Exception e )
		{
			
		}

		HttpGet httpRequest= null;
		httpRequest= new HttpGet(GAME_HUB_BOOT_URL);
		DefaultHttpClient client = new DefaultHttpClient();
		// The same 60000 ms value is used as both the connect timeout and the socket read timeout.
		HttpConnectionParams.setConnectionTimeout( client.getParams(), 60000 );
		HttpConnectionParams.setSoTimeout( client.getParams(), 60000 );
		HttpResponse response = client.execute( httpRequest );
		
		int statusCode = response.getStatusLine().getStatusCode();
		// A status other than 200 shuts the client down and raises IOException carrying the code,
		// so the second request is never made.
		if ( statusCode != HttpStatus.SC_OK )
		{
			client.getConnectionManager().shutdown();
			throw new IOException("status code is " + statusCode);
		}
		
		// The body is read fully into a string before shutdown, which releases the connection.
		String result =  EntityUtils.toString( response.getEntity() );
		client.getConnectionManager().shutdown();
		JSONObject object = new JSONObject( result );
		// getString throws JSONException if the key is absent; a contentUrl of B becomes
		// B/Content/conf/FeatureGames.json, and a trailing slash on B would give a double slash.
		result = object.getString("contentUrl");
		
		result = result+"/"+GAME_HUB_FEATURE_GAMES_PATH;
		
		httpRequest= new HttpGet(result);
		client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout( client.getParams(), 60000 );
		HttpConnectionParams.setSoTimeout( client.getParams(), 60000 );
		response = client.execute( httpRequest );
			
		statusCode = response.getStatusLine().getStatusCode();
		if ( statusCode != HttpStatus.SC_OK )
		{
			client.getConnectionManager().shutdown();
			throw new IOException("status code is " + statusCode);
		}
		result =  EntityUtils.toString( response.getEntity() );
		client.getConnectionManager().shutdown();
		object = new JSONObject( result );
		// Throws JSONException if "games" is missing or is not an array.
		JSONArray gameLbl = object.getJSONArray("games");
		ArrayList<String> featureGames = new ArrayList<String>();
		for(int i=0;i< gameLbl.length();i++ )
		{
			featureGames.add(gameLbl.getString(i));
		}
		
		return featureGames;
	}
}
