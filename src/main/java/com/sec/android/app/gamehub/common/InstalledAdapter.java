/*
 * Supplies the rows of an installed-games list from a list of CommonStructure.GameInfo. Each row
 * shows the game's image when there is one, its title, its install time and a play button. Play
 * first stores the current time for the package through PlayedTimeController, then starts the game
 * through m_SNGame or through the package's launch intent. The list is held by reference, not
 * copied, and setLists does not notify the view, so the owner must call notifyDataSetChanged for
 * it to redraw.
 */
package com.sec.android.app.gamehub.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.gamehub.CommonStructure;
import com.sec.android.app.gamehub.GameHub;
import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.constant.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

class InstalledAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CommonStructure.GameInfo> mInstalledLists = new ArrayList<CommonStructure.GameInfo>();

	public InstalledAdapter(Context c, ArrayList<CommonStructure.GameInfo> uL) {
		mContext = c;
		mInstalledLists = uL;
	}

	public int getCount() {
		return mInstalledLists.size();
	}

	public Object getItem(int position) {
		return mInstalledLists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setLists(ArrayList<CommonStructure.GameInfo> uL) {
		mInstalledLists = uL;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so no row view is reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View mInstalledView = null;
		// The package manager and inflater come from GameHub.getInstance(), not mContext. mContext
		// is used only for the toast and the preferences.
		PackageManager mPmanager = GameHub.getInstance().getPackageManager();

		LayoutInflater mInflater = (LayoutInflater) GameHub
				.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final CommonStructure.GameInfo gameInfo = mInstalledLists
				.get(position);
		mInstalledView = mInflater.inflate(R.layout.uninstall_item, null);

		// Without an image, the uninstall_default view stays as the layout inflates it.
		if (gameInfo.m_Image != null) {
			ImageView mImgView = (ImageView) mInstalledView
					.findViewById(R.id.uninstall_img);
			mImgView.setImageDrawable(gameInfo.m_Image);
			mImgView.setVisibility(View.VISIBLE);
			mInstalledView.findViewById(R.id.uninstall_default)
					.setVisibility(View.GONE);
		}

		// Setting Text
		TextView mTxtView = (TextView) mInstalledView
				.findViewById(R.id.uninstall_txt);
		mTxtView.setText(gameInfo.m_GameTitle);

		TextView mDateView = (TextView) mInstalledView
				.findViewById(R.id.uninstall_date);
		String mPattern = "yyyy/MM/dd HH:mm";
		// Minute precision on a 24-hour clock, in the device's default locale.
		// SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat(mPattern);
		String mInstallTime = formatter
				.format(gameInfo.m_InstallTime);
		mDateView.setText(mInstallTime);

		// Play button launches the game
		Button mBtnView = (Button) mInstalledView
				.findViewById(R.id.uninstall_btn);
		mBtnView.setText(R.string.play);
		mBtnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Saved before any launch attempt, so the time is recorded even when launch fails.
				// mContext must be an Activity, and the time goes into that activity's
				// preferences.
				new PlayedTimeController().savePlayedTime((Activity) mContext, gameInfo.m_PackageName,
						System.currentTimeMillis());
				// Only a publisher of exactly PUBLISHER_RALNEVAN launches through m_SNGame, and
				// m_Publisher must be non-null. A game that can't be started shows the request_fail
				// toast.
				if (gameInfo.m_Publisher.equals(Constant.PUBLISHER_RALNEVAN)) {
					try
					{
						gameInfo.m_SNGame.launch(GameHub.getInstance(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						AlertDialogHelper.showToast(mContext, R.string.request_fail, Toast.LENGTH_SHORT);
					}
				} else {
					// Other games start from their package's launch intent, with GameHub as the
					// caller and request code 0. A removed game has none.
					Intent launch = mPmanager.getLaunchIntentForPackage(gameInfo.m_PackageName);
					// Returning here skips the launch, but the time saved above stays.
					if (launch == null) {
						AlertDialogHelper.showToast(mContext, R.string.request_fail, Toast.LENGTH_SHORT);
						return;
					}
					GameHub.getInstance().startActivityForResult(
							launch,
							0);
				}
			}
		});
		return mInstalledView;
	}
}
