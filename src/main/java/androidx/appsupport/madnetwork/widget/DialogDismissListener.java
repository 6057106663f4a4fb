/*
 * Click listener that dismisses the dialog it was given; BaseAdView wires it to the info dialog's
 * button, ignoring any error.
 */
package androidx.appsupport.madnetwork.widget;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {

	public final Dialog dialog;

	public DialogDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		try {
			dialog.dismiss();
		} catch (Throwable t) { /* IGNORE */}
	}
}
