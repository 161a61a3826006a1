/*
 * Loads a game's thumbnail off the UI thread and then shows it. In the background it fills the
 * game info's m_Image from the WebImage cache, or downloads and caches it, and falls back to a
 * direct fetch. On the UI thread it sets the image on the view when one was obtained. An image
 * already present skips all loading, and load errors are only printed.
 */
package com.sec.android.app.gamehub.common;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.sec.android.app.gamehub.CommonStructure;
import com.sec.msc.android.common.util.WebImage;

import java.io.IOException;

public class ThumbnailAsyncTask extends AsyncTask<Void,Void,Void> {
	private CommonStructure.GameInfo mThumbnailInfo;
	private ImageView mImageView;
	
	public ThumbnailAsyncTask(CommonStructure.GameInfo thumbnailInfo, ImageView imageView) {
		mThumbnailInfo = thumbnailInfo;
		mImageView = imageView;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		if ( mThumbnailInfo.m_Image == null )
		{
			if ( WebImage.getInstance().checkCachedwebImage( mThumbnailInfo.getImageUri() ) )
			{
				mThumbnailInfo.m_Image = WebImage.getInstance().getCachedwebImage( mThumbnailInfo.getImageUri() );
			}
			else
			{
				try
				{
					boolean bRet = WebImage.getInstance().getAndSaveWebImage( mThumbnailInfo.getImageUri() );
					if (bRet)
					{
						mThumbnailInfo.m_Image = WebImage.getInstance().getCachedwebImage( mThumbnailInfo.getImageUri() );
					}
					// Covers both a failed save and a cached read that still returned null by
					// fetching the image directly.
					if ( mThumbnailInfo.m_Image == null )
					{
						mThumbnailInfo.m_Image = WebImage.getInstance().getWebImage( mThumbnailInfo.getImageUri() );
					}
				} catch ( IOException e ) {
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// A null image, for example after a failed load, leaves the view's current drawable
		// untouched.
		if ( mThumbnailInfo.m_Image != null )
		{
			mImageView.setImageDrawable(mThumbnailInfo.m_Image);
		}
	}
}
