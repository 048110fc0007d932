// Stand-in for the shrunk name of the support library's FragmentManager (28.0.0): the fragments
// call it under the one-letter names; each call hands on to the real manager and transaction.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class n {
    private final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction. */
    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    public static class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** replace. */
        public Transaction a(int containerViewId, Fragment fragment) {
            transaction.replace(containerViewId, fragment);
            return this;
        }

        /** addToBackStack. */
        public Transaction a(String name) {
            transaction.addToBackStack(name);
            return this;
        }

        /** commit. */
        public int b() {
            return transaction.commit();
        }
    }
}
