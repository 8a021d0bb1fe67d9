package velveria.web.mobile;

import android.app.Activity;

/**
 * Dialog for prompts to exit the program.
 */
public final class ExitDialogs {

	/** Records the refusal and closes the activity. */
	static void declineAndFinish(Activity activity) {
		((BaseApplication) activity.getApplication()).setEulaAccepted(false);
		// The refusal is stored before the activity finishes.
		activity.finish();
	}
}
