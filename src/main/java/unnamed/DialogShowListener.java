/*
 * Sets the text colour of the positive and negative buttons to colorPrimary when an androidx
 * AlertDialog is shown.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.obtedor.screenrecorder.videoeditor.R;

/**
 * Colours the buttons of an alert dialog with colorPrimary once it shows.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Other dialog types, including the platform AlertDialog class, are left unchanged.
        if (!(dialogInterface instanceof AlertDialog)) {
            return;
        }
        AlertDialog dialog = (AlertDialog) dialogInterface;
        // The colour is resolved from the dialog's own context each time it is shown.
        int color = ContextCompat.getColor(dialog.getContext(), R.color.colorPrimary);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // getButton returns null for a button the dialog does not have; the neutral button
            // keeps its colour.
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }
}
