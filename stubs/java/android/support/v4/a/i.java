// Stand-in for the shrunk name of the support library's Fragment (android.support.v4.app.Fragment,
// 28.0.0): the app's fragments extend it and override its lifecycle under the one-letter names.
package android.support.v4.a;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** onAttach. */
    public void a(Context context) {
        super.onAttach(context);
    }

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** onDetach. */
    public void c() {
        super.onDetach();
    }

    /** onResume. */
    public void r() {
        super.onResume();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        a(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    @Override
    public final void onDetach() {
        c();
    }

    @Override
    public final void onResume() {
        r();
    }

    public final Bundle h() {
        return getArguments();
    }

    public final Context j() {
        return getContext();
    }

    public final FragmentActivity k() {
        return getActivity();
    }

    public final Resources l() {
        return getResources();
    }

    public final n m() {
        return new n(getFragmentManager());
    }

    public final LayoutInflater p() {
        return getLayoutInflater();
    }
}
