/*
 * Builds an AlertDialog subclass from stored settings. Each Builder setter records one value and
 * returns the builder for chaining. create() applies only the values that were set to a fresh
 * dialog, and show() creates and shows it in one step. A static helper dismisses any Dialog
 * without letting a null argument or a thrown error escape.
 */
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * An AlertDialog whose Builder mirrors AlertDialog.Builder and returns a WeakAlertDialog, plus a
 * null-safe static dismiss.
 */
public class WeakAlertDialog extends AlertDialog {

    /**
     * A themeResId of 0, which the one-argument Builder passes, leaves the theme choice to
     * AlertDialog.
     */
    public WeakAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Dismisses the dialog if it is showing; a null dialog or a failure (detached window) is
     * ignored.
     */
    public static void dismiss(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        /**
         * Each of these stays null until its setter runs. create() skips null ones, so unset parts
         * keep the plain AlertDialog defaults.
         */
        private CharSequence title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private DialogInterface.OnDismissListener dismissListener;
        private View view;
        /**
         * Defaults to true, so a dialog built without setCancelable can be closed with back and by
         * touching outside it.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource text is resolved now through the builder's context, so a bad id throws here
         * rather than in create().
         */
        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Button text can only come from a resource id. A null listener still gives a visible
         * button.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = context.getText(textId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public WeakAlertDialog create() {
            WeakAlertDialog dialog = new WeakAlertDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            // A button is added only when its text was set; a listener without text adds nothing.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            // Dialog.setCanceledOnTouchOutside(true) also makes a dialog cancelable, so it is
            // called only when cancelable is true; otherwise it would undo setCancelable(false).
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // When no listener was set, null is passed, so the dialog has no dismiss listener.
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        public WeakAlertDialog show() {
            WeakAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
