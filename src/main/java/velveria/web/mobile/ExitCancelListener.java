/*
 * Handles cancelling a dialog as a refusal, passing the held activity to the shared decline path
 * that records it and finishes the activity.
 */
package velveria.web.mobile;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnCancelListener {

	private final Activity activity;

	ExitCancelListener(Activity act) {
		activity = act;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		ExitDialogs.declineAndFinish(activity);
	}

}
