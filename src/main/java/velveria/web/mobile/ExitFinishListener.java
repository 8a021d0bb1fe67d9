/*
 * Click handler that treats its button as a refusal: it records false and finishes the held
 * activity, the same way cancelling does.
 */
package velveria.web.mobile;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitFinishListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	ExitFinishListener(Activity act) {
		activity = act;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		ExitDialogs.declineAndFinish(activity);
	}

}
