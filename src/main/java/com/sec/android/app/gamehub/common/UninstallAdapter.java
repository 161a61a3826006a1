/*
 * Builds list rows for installed games, each with an icon, title, install time and a button that
 * asks the system to uninstall that game's package. The adapter keeps the caller's list by
 * reference. Changes to that list, or a list swapped in with setLists, appear when rows are next
 * built.
 */
package com.sec.android.app.gamehub.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.gamehub.CommonStructure.GameInfo;
import com.sec.android.app.gamehub.GameHub;
import com.sec.android.app.gamehub.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

class UninstallAdapter extends BaseAdapter
{	
	private ArrayList<GameInfo> mUninstallLists = new ArrayList<GameInfo>();
	private Context mContext;
	
	public UninstallAdapter(Context c, ArrayList<GameInfo> uL)
	{
		mContext = c;
		mUninstallLists = uL;
	}
	
	@Override
	public int getCount() 
	{
		return mUninstallLists.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mUninstallLists.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the position, so it does not stay the same for an item when the list changes.
		return position;
	}

	/**
	 * Observers are not notified; call notifyDataSetChanged to refresh a visible list.
	 */
	public void setLists(ArrayList<GameInfo> uL)
	{
		mUninstallLists = uL;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater mInflater = (LayoutInflater) GameHub.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mUninstallView = null;

		// A fresh row is inflated on every call, and convertView is never reused.
		mUninstallView = mInflater.inflate(R.layout.uninstall_item, null);

		// Without an image, the layout's default image view stays as inflated.
		if(mUninstallLists.get(position).m_Image != null)
		{
			ImageView mImgView = (ImageView) mUninstallView.findViewById(R.id.uninstall_img);
			mImgView.setImageDrawable(mUninstallLists.get(position).m_Image);
			mImgView.setVisibility(View.VISIBLE);
			ImageView mDefaultBg = (ImageView) mUninstallView.findViewById(R.id.uninstall_default);
			mDefaultBg.setVisibility(View.GONE);
		}
		TextView mTxtView = (TextView) mUninstallView.findViewById(R.id.uninstall_txt);
		mTxtView.setText(mUninstallLists.get(position).m_GameTitle);
		
		TextView mDateView = (TextView) mUninstallView.findViewById(R.id.uninstall_date);
        final String mPattern = "yyyy/MM/dd HH:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(mPattern);
        // Output is year/month/day followed by a 24-hour hour:minute, formatted in the default
        // locale.
        String mInstallTime = formatter.format(mUninstallLists.get(position).m_InstallTime);
		mDateView.setText(mInstallTime);

		Button mBtnView = (Button) mUninstallView.findViewById(R.id.uninstall_btn);
		mBtnView.setText(R.string.uninstall);
		mBtnView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// ACTION_DELETE with a package: URI opens the system uninstall prompt. The list is
				// read at click time, so position indexes whichever list the adapter holds then.
				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(Uri.parse("package:" + mUninstallLists.get(position).m_PackageName));
				mContext.startActivity(intent);
			}
		});
		
		return mUninstallView;
	}
}
