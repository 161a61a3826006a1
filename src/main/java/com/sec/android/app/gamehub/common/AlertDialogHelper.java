/*
 * Builds and shows alert dialogs for a parent activity, and shows one shared toast at a time. A
 * factory wraps a caller's AlertDialog.Builder in a helper, creates the dialog and attaches a key
 * listener that can finish the parent on back. The show factories also add a message, buttons, a
 * title and an icon, then show the dialog at once. Their buttons report through a caller's Handler
 * by sending an empty message whose what is RESULT_OK or RESULT_CANCEL. The toast and the
 * start-app flag are static, so every helper shares them.
 */
package com.sec.android.app.gamehub.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sec.android.app.gamehub.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Alert dialog process helper.
 */
public class AlertDialogHelper {

	/**
	 * The context this helper's dialog was created with. The key listener casts it to Activity.
	 */
	private Context mParentsContext = null;

	/**
	 * Set once by create(), and every setter dereferences it, so a helper exists only through the
	 * factories, which call create() first.
	 */
	private AlertDialog mDialog;

	/**
	 * Shares the value 0 with RESULT_CANCEL, so a Handler reading msg.what cannot tell the two
	 * apart.
	 */
	public static final int RESULT_DISMISS = 0;
	/**
	 * Disclaimer also passes RESULT_OK and RESULT_RETRY to Activity.setResult, alongside
	 * Constant.RESULT_BACK for back.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_RETRY = 2;

	/**
	 * One toast for the whole process, replaced by showToast while it holds the lock on
	 * mToastRetry.
	 */
	private static Toast mToast;
	/**
	 * True only while showToast is retrying itself, which limits a failing show to a single retry.
	 */
	private static AtomicBoolean mToastRetry = new AtomicBoolean(false);

	/**
	 * Static, so setStartApp changes the back-key behaviour of every helper's dialog, including
	 * dialogs already showing.
	 */
	private static boolean mStartApp = false;

	private AlertDialogHelper(Context context) {
		mParentsContext = context;
	}

	private void create(AlertDialog.Builder builder) {
		mDialog = builder.create();
		// Replaces any key listener set on the builder. A later setOnKeyListener call replaces
		// this one in turn and drops the back handling.
		mDialog.setOnKeyListener(keyListener);
	}

	// Consumes long-pressed menu keys; back closes the parent activity unless an app was started.
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Returning true consumes the key. Only a long-pressed menu key does, so back and
			// every other key still reach the dialog's own handling.
			boolean dispatch = false;

			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
					dispatch = true;
				}
			} else {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (!mStartApp) {
						// Back acts on key-up only. The context passed to the factory must be an
						// Activity, or this cast throws ClassCastException.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							((Activity) mParentsContext).finish();
						}
					}
				}
			}

			return dispatch;
		}
	};

	public static AlertDialogHelper createDialog(Context context, AlertDialog.Builder builder) {
		AlertDialogHelper helper = new AlertDialogHelper(context);
		helper.create(builder);
		return helper;
	}
	
	/**
	 * Same steps as createDialog; the two differ only by name.
	 */
	public static AlertDialogHelper createSimStateDialog(Context context, AlertDialog.Builder builder) {
		AlertDialogHelper helper = new AlertDialogHelper(context);
		helper.create(builder);
		return helper;
	}
	
	public static AlertDialogHelper showNetworkErrorDialog(Context context, final Handler resultHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getText(R.string.no_data_connection));
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// A null Handler is allowed, and the button then only closes the dialog.
				if (resultHandler != null) {
					resultHandler.sendEmptyMessage(RESULT_OK);
				}
			}
		});
		
		// Title and icon are set on the created dialog through the helper rather than on the
		// builder. The dialog is already showing when it is returned.
		AlertDialogHelper helper = createDialog(context, builder);
		helper.setTitle(context.getText(R.string.app_name));
		helper.setIcon(android.R.drawable.ic_dialog_alert);
		helper.show();

		return helper;
	}

	public static AlertDialogHelper showInvalidRequestErrorDialog(Context context, final Handler resultHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getText(R.string.network_or_server_unstable));
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (resultHandler != null) {
					resultHandler.sendEmptyMessage(RESULT_OK);
				}
			}
		});
		
		AlertDialogHelper helper = createDialog(context, builder);
		helper.setTitle(context.getText(R.string.app_name));
		helper.setIcon(android.R.drawable.ic_dialog_alert);
		helper.show();

		return helper;
	}

	public static AlertDialogHelper showNetworkUsedDialog(Context context, final Handler resultHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getText(R.string.wifi_diable_not_connected));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (resultHandler != null) {
					resultHandler.sendEmptyMessage(RESULT_OK);
				}
			}
		});
		// Cancel sends RESULT_CANCEL (0). Closing the dialog with back sends nothing to the
		// Handler.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				if (resultHandler != null) {
					resultHandler.sendEmptyMessage(RESULT_CANCEL);
				}
			}
		});

		AlertDialogHelper helper = createDialog(context, builder);
		helper.setTitle(context.getText(R.string.app_name));
		helper.setIcon(android.R.drawable.ic_dialog_alert);
		helper.show();

		return helper;
	}

	public static AlertDialogHelper showSignalToBusyErrorDialog(Context context, final Handler resultHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Same message text as showInvalidRequestErrorDialog.
		builder.setMessage(context.getText(R.string.network_or_server_unstable));
		 
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {	

				if (resultHandler != null) {
					resultHandler.sendEmptyMessage(RESULT_OK);
				}
			}
		});

		AlertDialogHelper helper = createDialog(context, builder);
		helper.setTitle(context.getText(R.string.app_name));
		helper.setIcon(android.R.drawable.ic_dialog_alert);
		helper.show();

		return helper;
	}

	public AlertDialog getDialog() {
		return mDialog;
	}

	public AlertDialogHelper setTitle(CharSequence title) {
		mDialog.setTitle(title);
		return this;
	}

	public AlertDialogHelper setMessage(CharSequence message) {
		mDialog.setMessage(message);
		return this;
	}

	
	public AlertDialogHelper setIcon(int resId) {
		mDialog.setIcon(resId);
		return this;
	}

	public AlertDialogHelper setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		mDialog.setOnDismissListener(dismissListener);
		return this;
	}

	
	public AlertDialogHelper setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
		mDialog.setOnKeyListener(keyListener);
		return this;
	}

	
	/**
	 * Does nothing when the dialog is hidden. Any exception from the window is printed and
	 * swallowed instead of reaching the caller.
	 */
	public void dismiss() {
		if (mDialog != null) {
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Skipped when the dialog is already showing. Exceptions from the window are printed, not
	 * thrown.
	 */
	public void show() {
		if (mDialog != null) {
			try {
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Message util.

	
	public static void showToast(Context context, int resid, int duration) {

		if (context != null) {
			// A null context makes the call do nothing, and resid must name a string resource.
			CharSequence s = context.getResources().getText(resid);
			showToast(context, s, duration);
		}

	}

	
	public static void showToast(Context context, CharSequence s, int duration) {
		if (context != null) {
			synchronized (mToastRetry) {
				// dismissToast sets mToast to null first, so the null check below always passes.
				// Each call therefore cancels the previous toast and makes a new one from the
				// given context.
				dismissToast();
				if (mToast == null)
					mToast = Toast.makeText(context, "", duration);
				try {
					mToast.setText(s);
					mToast.setDuration(duration);
					mToast.show();
				} catch (Exception e) {
					// Retry trace: the first failure finds the flag false, sets it and calls
					// itself once. The nested call re-enters the same lock, and if it fails too it
					// sees the flag true and stops. Each level then clears the flag, so a later
					// showToast can retry again.
					mToast = null;
					e.printStackTrace();
					if (!mToastRetry.get()) {
						mToastRetry.set(true);
						showToast(context, s, duration);
					}
					mToastRetry.set(false);
				}
			}
		}

	}

	/**
	 * Not synchronized on its own; it runs under the lock only when showToast calls it.
	 */
	public static void dismissToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}

	}
	
	/**
	 * While true, back on any helper's dialog no longer finishes the parent activity.
	 */
	public static void setStartApp(boolean bStart) {
		mStartApp = bStart;
	}
}
