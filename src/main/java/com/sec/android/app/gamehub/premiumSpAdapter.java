/*
 * Backs a list widget with a list of GameInfo, building one row per entry from premium_sp_item
 * that shows the entry's drawable and publisher name. The list is kept by reference, so setLists
 * swaps it and changes made by its owner show up directly in getCount and getView.
 */
package com.sec.android.app.gamehub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.gamehub.CommonStructure.GameInfo;

import java.util.ArrayList;

class premiumSpAdapter extends BaseAdapter 
{
	private ArrayList<GameInfo> mPremiumSpList = new ArrayList<GameInfo>();
	private Context mContext;
	
	public premiumSpAdapter(Context c,ArrayList<GameInfo> list) {
		super();
		mContext = c;
		mPremiumSpList = list;
	}
	
	@Override
	public int getCount() {
		return mPremiumSpList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPremiumSpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the ID, so an item's ID changes whenever entries ahead of it are
		// added or removed.
		return position;
	}
	
	public void setLists(ArrayList<GameInfo> list)
	{
		// Only the reference is replaced; no change notification is sent here.
		mPremiumSpList = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mPremiumSpView;
		// The inflater comes from the GameHub instance rather than mContext, and a fresh row is
		// inflated on each call, with convertView left unused.
		LayoutInflater mInflater = (LayoutInflater)GameHub.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPremiumSpView = mInflater.inflate(R.layout.premium_sp_item, null);
		
		// With no loaded drawable, sp_img keeps whatever the layout gives it.
		if(mPremiumSpList.get(position).m_Image != null) {
			ImageView mImgView = (ImageView) mPremiumSpView.findViewById(R.id.sp_img);
			mImgView.setImageDrawable(mPremiumSpList.get(position).m_Image);
		}
		
		TextView mTxtView = (TextView) mPremiumSpView.findViewById(R.id.sp_txt);
		mTxtView.setText(mPremiumSpList.get(position).m_Publisher);
		
		return mPremiumSpView;
	}
}
