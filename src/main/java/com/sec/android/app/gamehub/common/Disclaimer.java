/*
 * Shows the disclaimer agreement screen: a one-row list holding the disclaimer string, a checkbox
 * labelled with the skip-day count, and an agree button that sets the activity result and
 * finishes. Views are looked up and wired in refreshPhoneScreen on every onResume, so the next
 * resume rewires any swapped layout. A receiver registered in onCreate and removed in onDestroy
 * re-inflates the layout when the locale changes, which picks up the new language's strings.
 */
package com.sec.android.app.gamehub.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.constant.Constant;
import com.sec.msc.android.common.log.SLog;

import java.util.ArrayList;

/**
 * Agreement screen. It finishes with RESULT_OK when the box is checked, RESULT_RETRY when it is
 * not, and Constant.RESULT_BACK on back.
 */
public class Disclaimer extends Activity {

	private ListView mLvDisclaimer;
	private Button mBtnAgree;
	private CheckBox mCbAgree;
	private TextView mTvAgree;
	private boolean mChecked = false;
	/**
	 * Shown to the user as the number in agree_check. DisclaimerController's expiry works out to
	 * the same 90 days.
	 */
	private final int SKIPDAYS = 90; 

	public Disclaimer() {
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_disclaimer);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		// Pairs with unregisterReceiver in onDestroy. Moving one without the other leaks the
		// receiver or makes unregisterReceiver throw IllegalArgumentException.
		registerReceiver(mSystemReceiver, filter);

	}
	
	private final BroadcastReceiver mSystemReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED))
			{
				SLog.i("mSystemReceiver.ACTION_LOCALE_CHANGED");
				// The new views have no adapter or listeners until refreshPhoneScreen runs on the
				// next onResume.
				setContentView(R.layout.popup_disclaimer);

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		refreshPhoneScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSystemReceiver);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isSuper = true;
		int action = event.getAction();

		// Back is handled on key-up and isSuper stays true, so the event counts as consumed and
		// super never sees it. Key-down events and other keys go to super.
		if (action == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// RESULT_BACK differs from RESULT_OK and RESULT_RETRY, so the caller can tell back
				// apart from a declined agreement.
				setResult(Constant.RESULT_BACK);
				finish();
				break;
			default:
				isSuper = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			isSuper = super.dispatchKeyEvent(event);
		}

		return isSuper;
	}

	/**
	 * Row adapter over a list of strings. Rows are recycled through convertView, and a ViewHolder
	 * caches the TextView lookup.
	 */
	public class DisclaimerAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<String> mItems;

		public DisclaimerAdapter(Context context, ArrayList<String> item) {
			mInflater = LayoutInflater.from(context);
			mItems = item;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup_disclaimer_row,
						null);

				holder = new ViewHolder();
				holder.tvDisclaimer = (TextView) convertView
						.findViewById(R.id.tv_disclaimer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mItems.size() > 0) {
				holder.tvDisclaimer.setText(mItems.get(position));
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvDisclaimer;
		}
	}
	
	
	/**
	 * Builds a new one-item list and adapter each time, then attaches listeners to whatever views
	 * setContentView last inflated.
	 */
	private void refreshPhoneScreen() {
		mLvDisclaimer = (ListView) findViewById(R.id.ll_disclaimer);
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.disclaimer));
		mLvDisclaimer.setAdapter(new DisclaimerAdapter(this, items));

		mBtnAgree = (Button) findViewById(R.id.btn_agree);
		
		mBtnAgree.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// mCbAgree is assigned further down this method, but clicks arrive only after the
				// method returns, so the field is set by then.
				if(mCbAgree.isChecked()){
					setResult(AlertDialogHelper.RESULT_OK);
					finish();
				}else{
					setResult(AlertDialogHelper.RESULT_RETRY);
					finish();
				}
				
			}
		});

		mCbAgree = (CheckBox) super.findViewById(R.id.cb_selection);
		mCbAgree.setChecked(mCbAgree.isChecked());
		// SKIPDAYS fills the format argument of agree_check.
		mCbAgree.setText(String.format(getResources().getString(R.string.agree_check),SKIPDAYS));
		
		mCbAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mChecked = mCbAgree.isChecked();
				
			}
		});
	}
	
}
