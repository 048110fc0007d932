// Stand-in for the shrunk name of the support library's AlertDialog (28.0.0) and its builder d.a:
// the builder keeps what it is given and hands it to a real AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d extends AlertDialog {

    d(Context context) {
        super(context);
    }

    public static class a {
        private final Context context;
        private View view;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public a(Context context) {
            this.context = context;
        }

        /** setView. */
        public a b(View view) {
            this.view = view;
            return this;
        }

        /** setMessage. */
        public a b(CharSequence message) {
            this.message = message;
            return this;
        }

        /** setPositiveButton. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /** create. */
        public d b() {
            d dialog = new d(context);
            if (view != null) {
                dialog.setView(view);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            return dialog;
        }

        /** show. */
        public d c() {
            d dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
