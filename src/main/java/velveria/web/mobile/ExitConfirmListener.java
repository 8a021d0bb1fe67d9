/*
 * Click handler that records acceptance on the activity's application, cast to BaseApplication;
 * unlike the decline handlers, it leaves the activity running.
 */
package velveria.web.mobile;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	ExitConfirmListener(Activity act) {
		activity = act;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		((BaseApplication) activity.getApplication()).setEulaAccepted(true);
	}

}
