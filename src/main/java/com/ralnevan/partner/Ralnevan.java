package com.ralnevan.partner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Ralnevan class to launch the ralnevan application from within the partner's application
 */
public class Ralnevan {
	/**
	 * The Ralnevan package name
	 */
	public static final String RALNEVAN_PACKAGE_NAME = "com.ralnevan.gamehub";
	/**
	 * The tag used in logging
	 */
	private static final String TAG = "RalnevanAPI";

	private Ralnevan() {
	}

	/**
	 * Writes the distribution marker files to /sdcard/.ngmoco and opens the market. The market URL is read from
	 * /sdcard/.ngmoco/marketUrl if that file exists; otherwise the Ralnevan publisher search is shown.
	 * 
	 * @param caller Activity object of the calling activity, used to start the market activity.
	 * @param requestCode Request code (not used)
	 */
	public static void launch(android.app.Activity caller, int requestCode) {
		String uri = "market://search?q=pub:Ralnevan";
		// Any IOException skips the remaining file steps, but the market still opens with whatever
		// uri holds at that point.
		try {
			File tmpDir = new File("/sdcard/.ngmoco");
			if (!tmpDir.exists()) {
				tmpDir.mkdir();
			}
			File newfile = new File("/sdcard/.ngmoco/distributionName");
			newfile.createNewFile();
			FileWriter fw = new FileWriter(newfile);
			fw.write("mobagegamehub-gs2");
			fw.close();
			
			newfile= new File("/sdcard/.ngmoco/distribution");
			newfile.createNewFile();
			fw = new FileWriter(newfile);
			fw.write("mobagegamehub-gs2");
			fw.close();
			
			File file = new File("/sdcard/.ngmoco/marketUrl");
			
			if(file.exists())
			{
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				// readUTF expects a two-byte length prefix followed by modified UTF-8. A short or
				// plain-text file throws EOFException, which is caught below and keeps the
				// default; the file is closed either way.
				String marketUrl;
				try {
					marketUrl = in.readUTF();
				} finally {
					in.close();
				}
				// Only a market-scheme URL replaces the default publisher search. Anything else,
				// including an unparseable scheme, is ignored.
				if ("market".equalsIgnoreCase(Uri.parse(marketUrl).getScheme())) {
					uri = marketUrl;
				}
			}
			
		} catch (IOException e) {
		}

		Intent intent = new Intent();
		intent.setData(Uri.parse(uri));
		// NEW_TASK lets the market start as its own task from the caller.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		caller.startActivity(intent);
	}

	/**
	 * Checks to see if the Ralnevan package is installed or not. If it is not installed, opens its market page.
	 * 
	 * @return true if Ralnevan package is installed on this device. False otherwise
	 */
	private static boolean checkRalnevan(android.app.Activity caller, int requestCode) {
		List<ApplicationInfo> appInfo = caller.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		// A linear scan over every installed application; the first exact package-name match ends
		// it.
		for (int i = 0; i < appInfo.size(); i++) {
			if (appInfo.get(i).packageName.equals(Ralnevan.RALNEVAN_PACKAGE_NAME)) {
				return true;
			}
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + Ralnevan.RALNEVAN_PACKAGE_NAME));
		// The result comes back to the caller's onActivityResult with this requestCode.
		caller.startActivityForResult(intent, requestCode);
		return false;
	}
}
