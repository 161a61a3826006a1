/*
 * An ImageView subclass that supplies its own hover popup when its popup type is 2 and a
 * restriction view has been set, and otherwise falls back to the platform popup. That popup
 * measures its content, centers it on the image, shrinks and shifts it to fit inside the
 * restriction view's on-screen bounds, and scrolls an enclosing AbsListView so the image lies
 * within the anchor view. Its content is an inflated ImageEx with popup type 0 and a translate
 * animation. setHoveringPopupParam must run before the popup is first requested, because the
 * custom popup is only built when the restriction view is already set and is kept afterwards.
 */
package com.sec.android.app.gamehub.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.HoverPopupWindow;
import android.widget.ImageView;

import com.sec.android.app.gamehub.R;

/**
 * This is a extended ImageView to support advanced hovering type in GameHub
 */
public class ImageEx extends ImageView {

    /**
     * While null, getHoverPopupWindow returns the superclass popup; the custom popup reads this
     * field on every positioning pass.
     */
    private View mHoverPopupRestrictionView = null;

    public ImageEx(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with a default style of 0.
        this(context, attrs, 0);
    }

    public ImageEx(Context context) {
        super(context);
    }

    public ImageEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Get the Image view hover popup instance.
     */
    public HoverPopupWindow getHoverPopupWindow() {
        // Builds the custom popup lazily on the first call where the type is 2 and a restriction
        // view exists; in any other case it returns the superclass popup without storing one here.
        if (null == mHoverPopup) {
            if (mHoverPopupType == 2 &&
                    null != mHoverPopupRestrictionView) {
                mHoverPopup = new MoreInfoHPW(this, mHoverPopupType);
            } else {
                return super.getHoverPopupWindow();
            }
        }
        return mHoverPopup;
    }

    /**
     * Sets the view whose on-screen bounds restrict the position and size of the hovering popup.
     */
    public void setHoveringPopupParam(View restrictionView) {
        // Because computePopupPosition reads the field each time, changing it later moves the
        // bounds used on the next positioning.
        mHoverPopupRestrictionView = restrictionView;
    }

    /**
     * This is the extended hovering popup for image view.
     * Used for hover popup type 2 when a restriction view is set.
     */
    private class MoreInfoHPW extends HoverPopupWindow {
        private static final String TAG = "MoreInfoHPW";
        private static final boolean DEBUG = true;
        /**
         * Id stamped on the inflated content view so makeDefaultContentView can recognize and
         * reuse it.
         */
        private static final int ID_INFOVIEW = 0x10112295;

        /**
         * Typed handle to the owning image, assigned once the constructor has checked its type.
         */
        ImageEx mParentImageView = null;

        public MoreInfoHPW(View parentView, int type) {
            super(parentView, type);
            mPopupGravity = Gravity.CENTER;
            // Any parent other than an ImageEx raises IllegalStateException; getHoverPopupWindow
            // always passes its own ImageEx.
            if (!(mParentView instanceof ImageEx)) {
                if (DEBUG)
                    Log.e(TAG,"Parent view is not a ImageView");
                throw new IllegalStateException("Parent view is not a ImageView");
            }
            mParentImageView = (ImageEx) mParentView;
        }

        @Override
        protected void setInstanceByType(int type) {
            super.setInstanceByType(type);
            // For type 2 the popup uses top gravity, a 300 ms hover delay and a guide line whose
            // fade offset is 6 dp converted to pixels.
            if (type == 2) {
                mPopupGravity = Gravity.TOP;
                mAnimationStyle = android.R.style.Theme_DeviceDefault_Light_NoActionBar_TranslucentDecor;
                mHoverDetectTimeMS = 300;
                mIsGuideLineEnabled = true;
                mGuideLineFadeOffset = convertDPtoPX(6.0f, null);
            }
        }

        @Override
        public boolean isHoverPopupPossible() {
            // Always true, overriding whatever check the superclass would make.
            return true;
        }

        @Override
        protected void computePopupPosition(View v, int gravity, int xOffset, int yOffset) {
            // The gravity and offset parameters are not used; the position comes only from the
            // image, the content size and the restriction view.
            Rect onScreenView = new Rect();
            Rect onScreenAnchor = new Rect();
            int[] lastKnownOnScreenXY = new int[2];;
            int anchorWidth = mParentView.getMeasuredWidth();
            int anchorHeight = mParentView.getMeasuredHeight();
            mParentView.getLocationOnScreen(lastKnownOnScreenXY);
            onScreenView.left = lastKnownOnScreenXY[0];
            onScreenView.top = lastKnownOnScreenXY[1];
            onScreenView.right = onScreenView.left + anchorWidth;
            onScreenView.bottom = onScreenView.top + anchorHeight;

            // Measure the popup content view
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int popupWidthSpec = MeasureSpec.makeMeasureSpec(dm.widthPixels,
                    MeasureSpec.AT_MOST);
            int popupHeightSpec = MeasureSpec.makeMeasureSpec(dm.heightPixels,
                    MeasureSpec.AT_MOST);
            // AT_MOST with the display size caps the content's measured size at the screen
            // dimensions.
            mContentView.measure(popupWidthSpec, popupHeightSpec);
            // Get the spec of popup content view
            int widthSpec = mContentView.getMeasuredWidth();
            int heightSpec = mContentView.getMeasuredHeight();

            // Centers the content on the image: an image at (100,200) sized 80x60 with 40x20
            // content gives left 120, right 160, top 220, bottom 240; integer halving drops a
            // pixel when the content size is odd, so a width of 41 gives a rect 40 wide.
            onScreenAnchor.left = onScreenView.left + anchorWidth / 2 - widthSpec / 2;
            onScreenAnchor.right = onScreenView.left + anchorWidth / 2 + widthSpec / 2;
            onScreenAnchor.top = onScreenView.top + anchorHeight / 2 - heightSpec / 2;
            onScreenAnchor.bottom = onScreenView.top + anchorHeight / 2 + heightSpec / 2;

            // Adjust onScreenAnchor to fit contained inside mHoverPopupRestrictionView
            anchorWidth = mHoverPopupRestrictionView.getMeasuredWidth();
            anchorHeight = mHoverPopupRestrictionView.getMeasuredHeight();
            mHoverPopupRestrictionView.getLocationOnScreen(lastKnownOnScreenXY);
            adjustContainRect(onScreenAnchor, lastKnownOnScreenXY[0], lastKnownOnScreenXY[1],
                    anchorWidth, anchorHeight);

            // The popup is placed at the clamped rect's corner, and the content is laid out at the
            // rect's final size.
            mPopupPosX = onScreenAnchor.left;
            mPopupPosY = onScreenAnchor.top;
            mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                    onScreenAnchor.right - onScreenAnchor.left,
                    onScreenAnchor.bottom - onScreenAnchor.top));

            // Scroll the containing list so the image stays inside the anchor view
            if (mParentView.getParent() instanceof AbsListView) {
                ((AbsListView) mParentView.getParent()).smoothScrollBy(
                        getCutScrollHeight(v), 300);
            }
        }

        /**
         * Compute The cut area size of a parent view, if subview is higher than parent give it
         * the lower cut size, or is lower than parent give the upper cut size
         */
        private int getCutScrollHeight(View anchor) {
            // Returns a negative amount when the image top is above the anchor top, otherwise a
            // positive amount when its bottom passes the anchor's bottom, else 0; with the anchor
            // at top 100 and height 400 and the image at top 450 and height 80, 530 exceeds 500,
            // so it returns 30.
            int[] lastKnownOnScreenXY = new int[2];
            anchor.getLocationOnScreen(lastKnownOnScreenXY);
            int pTop = lastKnownOnScreenXY[1];

            ImageEx.this.getLocationOnScreen(lastKnownOnScreenXY);
            int top = lastKnownOnScreenXY[1];

            if (top < pTop) {
                return (top - pTop);
            } else if (top + ImageEx.this.getHeight() > pTop + anchor.getHeight()) {
                return (top + ImageEx.this.getHeight()) - (pTop + anchor.getHeight());
            }
            return 0;
        }

        /**
         * Adjust rect restriction for this specific image hovering popup
         */
        private void adjustContainRect
                (Rect rect, int restLeft, int restTop, int restWidth, int restHeight) {
            // Apply simple rect size settings first
            if (rect.right - rect.left > restWidth) {
                rect.right = rect.left + restWidth;
            }
            if (rect.bottom - rect.top > restHeight) {
                rect.bottom = rect.top + restHeight;
            }

            // Apply simple rect location fix
            if (rect.left < restLeft) {
                moveRect(rect, restLeft - rect.left, 0, restWidth, restHeight);
            } else if (restLeft + restWidth < rect.right) {
                moveRect(rect, restLeft + restWidth - rect.right, 0, restWidth, restHeight);
            }
            if (rect.top < restTop) {
                moveRect(rect, 0, restTop - rect.top, restWidth, restHeight);
            } else if (restTop + restHeight < rect.bottom) {
                moveRect(rect, 0, restTop + restHeight - rect.bottom, restWidth, restHeight);
            }
        }

        /**
         * The width and height arguments are not used; all four edges move by the same amount, so
         * the size is preserved.
         */
        private void moveRect(Rect r, int adjustX, int adjustY, int width, int height) {
            r.left += adjustX;
            r.right += adjustX;
            r.top += adjustY;
            r.bottom += adjustY;
        }

        /**
         * This is animation will be used for the popup window
         */
        private Animation drawPopupAnimation() {
            // Slides from no offset to a full parent width right and a full parent height down,
            // with acceleration.
            Animation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f);
            anim.setDuration(5500);  // duration 5.5s
            anim.setInterpolator(new AccelerateInterpolator());
            return anim;
        }

        /**
         * Default content view, reused if already created; its own hover popup type is set to 0
         */
        @Override
        protected void makeDefaultContentView() {
            ImageEx ii;
            // Reuses the existing content only if it carries ID_INFOVIEW; otherwise it inflates
            // the layout, whose root must be an ImageEx or the cast throws ClassCastException.
            if (null == mContentView || mContentView.getId() != ID_INFOVIEW) {
                ii = (ImageEx) LayoutInflater.from(mContext).inflate
                        (R.layout.hover_image_popup, null);
                // Type 0 keeps getHoverPopupWindow from ever building a MoreInfoHPW for the inner
                // image.
                ii.setHoverPopupType(0);
                ii.setAnimation(drawPopupAnimation());
                ii.setId(ID_INFOVIEW);
            } else {
                ii = (ImageEx) mContentView;
            }
            mContentView = ii;
        }
    }
}
