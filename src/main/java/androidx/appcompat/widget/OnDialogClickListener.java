/*
 * Callback that receives an i instance and the clicked View.
 */
package androidx.appcompat.widget;

import android.view.View;

import androidx.fragment.app.i;

public interface OnDialogClickListener {
  void onClick(i dialog, View view);
}
