/*
 * Draws a game icon clipped to the shape of a mask bitmap, with a badge bitmap laid on top when
 * mask_index is 1. Each setImageAndMask overload first frees the old bitmaps with recycleBitmap.
 * It then loads the icon, mask and badge, sets the icon offsets and the orientation, and queues a
 * redraw; onDraw composites those fields in an offscreen layer. The drawable overload also scales
 * the icon to a square size chosen by GameHub.resolutionType, which may replace the offsets it has
 * just set.
 */
package com.sec.android.app.gamehub.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sec.android.app.gamehub.GameHub;
import com.sec.android.app.gamehub.R;
import com.sec.android.app.gamehub.constant.Constant;

public class PopularGameView extends ImageView
{
	/**
	 * Rotation value modulo 2, so it is 0 or 1 for rotations 0 to 3 (rotation 3 gives 1); onDraw
	 * reads it only to place the badge on WXGA screens.
	 */
	private int orientation = 0;
	private Bitmap iconImage = null;
	private Bitmap imageMask = null;
	private Bitmap ralnevanIcon = null;
	/**
	 * onDraw adds the badge only when this is 1.
	 */
	private int mask_index = 0;
	/**
	 * Offsets at which the icon is drawn inside the mask layer; negative values shift a larger
	 * icon up and left under the mask.
	 */
	private int marginLeft = 0;
	private int marginTop = 0;
	
	public PopularGameView(Context context)
	{
		super(context);
	}

	public PopularGameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The other constructors leave orientation at 0 until a setter runs.
		orientation = GameHub.getInstance().getWindowManager().getDefaultDisplay().getRotation()%2;
	}
	
	public PopularGameView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void setImageAndMask(Drawable drawable, int mask_index)
	{
		// Frees the previous bitmaps before the fields are overwritten.
		recycleBitmap();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;	// A good guess for most Images.
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		orientation = GameHub.getInstance().getRotation()%2;
		
		this.mask_index= mask_index;

		// These values are kept only if resolutionType is none of HD720, WSVGA or WXGA; for those
		// three, resizeBitmapImage sets its own offsets.
		marginLeft = -20;
		marginTop = -15;
		
		// Any other drawable type leaves iconImage null, so onDraw skips its custom drawing.
		if(drawable != null && drawable instanceof BitmapDrawable)
		{
			iconImage = ((BitmapDrawable)drawable).getBitmap();
			resizeBitmapImage(mask_index);
		}	
				
		Resources r = GameHub.getInstance().getResources();
		imageMask = BitmapFactory.decodeResource(r, R.drawable.gamehub_image_mask);
		ralnevanIcon = BitmapFactory.decodeResource(r, R.drawable.icon_ralnevan);
				
		postInvalidate();
	}
	
	/* for default image */
	public void setImageAndMask(int resource, int mask_index)
	{
		recycleBitmap();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;	// A good guess for most Images.		

		Resources r = GameHub.getInstance().getResources();
		iconImage = BitmapFactory.decodeResource(r, resource);
		imageMask = BitmapFactory.decodeResource(r, R.drawable.gamehub_image_mask);
		ralnevanIcon = BitmapFactory.decodeResource(r, R.drawable.icon_ralnevan);
		this.mask_index = mask_index; 
		
		marginTop = 0;
		// Index 5 keeps the icon flush left; any other index shifts it 9 pixels left.
		marginLeft = (mask_index == 5) ? 0: -9;
		
		orientation = GameHub.getInstance().getRotation()%2;
		postInvalidate();
	}
		
	public void recycleBitmap()
	{
		if(iconImage != null)
		{
			iconImage.recycle();
			iconImage = null;
		}
		if(imageMask != null)
		{
			imageMask.recycle();
			imageMask= null;
		}
		if(ralnevanIcon != null)
		{
			ralnevanIcon.recycle();
			ralnevanIcon= null;
		}
	}
	
	/**
	 * Requires a non-null iconImage. The target is square, so the aspect ratio is not kept: a
	 * 100x50 icon on HD720 gets factors 3.4 and 6.8 and ends near 340x340. Unknown resolution
	 * types get 280x280 and keep the caller's offsets.
	 */
	public void resizeBitmapImage(int mask_index)
	{
		int width = 0;
		int height = 0; 
		
		width = iconImage.getWidth();
		height = iconImage.getHeight();

		int newWidth=280, newHeight=280;
		
		if (GameHub.resolutionType == Constant.HD720)
		{
			newWidth  = 340;
			newHeight = 340;
			marginLeft = -45;
			marginTop = -30;
		}
		else if (GameHub.resolutionType == Constant.WSVGA)
		{
			newWidth  = 250;
			newHeight = 250;
			marginLeft = -25;
			marginTop = -25;
		}
		else if (GameHub.resolutionType == Constant.WXGA)
		{
			newWidth  = 320;
			newHeight = 320;
			marginLeft = -25;
			marginTop = -25;
		}
		

		float scaleWidth = ((float)newWidth) / width;
		float scaleHeight = ((float)newHeight) / height;

		newWidth = (int)(width*scaleWidth);
		newHeight = (int)(height*scaleHeight);
		iconImage = Bitmap.createScaledBitmap(iconImage, newWidth, newHeight, true);

	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		this.clearFocus();

		if(iconImage != null)
		{
			int x = 0;
			int y = 0;
			Paint paint = new Paint();			
			paint.setFilterBitmap(false);
			canvas.translate(0, 0);
			paint.setStyle(Paint.Style.STROKE);
			paint.setShader(null);		
			paint.setStyle(Paint.Style.FILL);

			// The 280x280 offscreen layer makes the blend modes mix only with the mask, not with
			// the ImageView content beneath; anything drawn past 280 pixels from the origin is
			// clipped.
			int sc = canvas.saveLayer(x, y, x + 280, y + 280, null, Canvas.ALL_SAVE_FLAG);
			canvas.translate(x, y);
			canvas.drawBitmap(imageMask, 0, 0, paint);
			// SRC_IN keeps icon pixels only where the mask is opaque, so the mask has to be drawn
			// first.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(iconImage, marginLeft, marginTop, paint);			
						
			if(mask_index == 1)
			{
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
				if (GameHub.resolutionType == Constant.HD720)
					{
						canvas.drawBitmap(ralnevanIcon, 175, -5, paint);
					}
					else if (GameHub.resolutionType == Constant.WSVGA)
					{
						canvas.drawBitmap(ralnevanIcon, 150, 0, paint);
					}
					else if (GameHub.resolutionType == Constant.WXGA)
					{
						if (orientation == 0)
							canvas.drawBitmap(ralnevanIcon, 213, 0, paint);
						else
							canvas.drawBitmap(ralnevanIcon, 200, 0, paint);
					}
			}
			
			paint.setXfermode(null);
			// Composites the layer onto the view's canvas and restores the saved canvas state.
			canvas.restoreToCount(sc);
			paint.setStyle(Paint.Style.STROKE);
			paint.setShader(null);
		}
	}
}
