/*
 * Collects a dialog's title, message, up to three buttons, cancelability and cancel listener in a
 * builder, then sets them on a fresh AlertDialog2 in create. Text resource ids are resolved at
 * once through the builder's context, so the builder holds only text. show is create followed by
 * showing the dialog, and it returns that dialog. Fields left null are not set on the dialog, so a
 * button that was never set does not appear.
 */
package app.alert;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog, built with AlertDialogBuilder.
 */
public class AlertDialog2 extends AlertDialog {

    /**
     * Protected, so outside this package and its subclasses dialogs are made only through
     * AlertDialogBuilder.
     */
    protected AlertDialog2(@NonNull Context context) {
        super(context);
    }

    public static class AlertDialogBuilder {
        @NonNull
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        /**
         * Defaults to true, so a dialog is cancelable unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;

        public AlertDialogBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * The int overloads resolve the id through the context and delegate to the CharSequence
         * setter; a later call to either overload replaces the earlier value.
         */
        public AlertDialogBuilder setTitle(@StringRes int titleId) {
            return setTitle(context.getText(titleId));
        }

        public AlertDialogBuilder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(@StringRes int messageId) {
            return setMessage(context.getText(messageId));
        }

        public AlertDialogBuilder setMessage(@Nullable CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setPositiveButton(@NonNull CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Unlike the positive button there is no CharSequence overload here, so the text is
         * resolved directly.
         */
        public AlertDialogBuilder setNegativeButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNeutralButton(@StringRes int textId, @Nullable DialogInterface.OnClickListener listener) {
            this.neutralText = context.getText(textId);
            this.neutralListener = listener;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Every button closes the dialog after its listener, if any, has run.
         */
        @NonNull
        public AlertDialog2 create() {
            AlertDialog2 dialog = new AlertDialog2(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // A button is added only when its text was set; a listener set without text is
            // dropped.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            // The cancel listener is set even when null, which leaves the dialog without one.
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        @NonNull
        public AlertDialog2 show() {
            // Each call builds a new dialog, so calling show twice shows two dialogs.
            AlertDialog2 dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
