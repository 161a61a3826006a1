/*
 * Holds fetched results per request id in static maps until a client takes them. getData and
 * getImageUri remove the entry as they return it, so each result can be read once. clean empties
 * both maps when the service stops.
 */
package com.sec.android.app.gamehub.contentprovider;

import com.sec.android.app.gamehub.CommonStructure;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentRepository {
	private static HashMap<Long, Object> mRepository = new HashMap<Long, Object>();
	private static HashMap<Long, ArrayList<CommonStructure.IWebImage>> mRepositoryImageUri = new HashMap<Long, ArrayList<CommonStructure.IWebImage>>();
	
	public static boolean putData(long requestId, Object data) {
		mRepository.put(requestId, data);
		return true;
	}
	public static Object getData(long requestId) {
		return mRepository.remove(requestId);
	}
	public static void removeData(long requestId) {
		// Reuses getData's removal and discards the value.
		getData(requestId);
	}
	
	public static boolean putImageUri(long requestId, ArrayList<CommonStructure.IWebImage> imageUri) {
		mRepositoryImageUri.put(requestId, imageUri);
		return true;
	}
	
	public static ArrayList<CommonStructure.IWebImage> getImageUri(long requestId) {
		// An unknown id returns null and leaves the map unchanged.
		ArrayList<CommonStructure.IWebImage> uri = mRepositoryImageUri.get(requestId);
		if (uri != null)
			mRepositoryImageUri.remove(requestId);
		return uri;
	}
	
	public static void clean() {
		mRepository.clear();
		mRepositoryImageUri.clear();
	}
}
