/*
 * Maps layout resource ids and root view tags to the binding classes of this app's layouts.
 * getLayoutId turns a root tag such as "layout/fragment_plans_0" into its layout id, and
 * getDataBinder turns that id and the inflated root into a binding that looks up the layout's
 * views. For any layout not listed here, both return a miss value: null or 0.
 */
package android.databinding;

import android.view.View;

import app.telveDor.R;
import app.telveDor.databinding.FragmentConnectedDeolBinding;
import app.telveDor.databinding.FragmentPlansBinding;
import app.telveDor.databinding.FragmentSetttingsBinding;
import app.telveDor.databinding.ItemAppSpinnerBinding;
import app.telveDor.databinding.LoginScrDoelBinding;

/** Written by hand for the data binding compiler, which is not served: layouts to their bindings. */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    /**
     * A layout id outside the five cases falls through to null rather than throwing.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.fragment_connected_deol:
                return new FragmentConnectedDeolBinding(bindingComponent, view);
            case R.layout.fragment_plans:
                return new FragmentPlansBinding(bindingComponent, view);
            case R.layout.fragment_setttings:
                return new FragmentSetttingsBinding(bindingComponent, view);
            case R.layout.item_app_spinner:
                return new ItemAppSpinnerBinding(bindingComponent, view);
            case R.layout.login_scr_doel:
                return new LoginScrDoelBinding(bindingComponent, view);
        }
        return null;
    }

    /**
     * Bindings built from several root views are not supported, so any layout id gives null here.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Tags must match exactly, the _0 suffix included, and any other string gives 0, which is no
     * valid resource id.
     */
    public int getLayoutId(String tag) {
        switch (tag) {
            case "layout/fragment_connected_deol_0":
                return R.layout.fragment_connected_deol;
            case "layout/fragment_plans_0":
                return R.layout.fragment_plans;
            case "layout/fragment_setttings_0":
                return R.layout.fragment_setttings;
            case "layout/item_app_spinner_0":
                return R.layout.item_app_spinner;
            case "layout/login_scr_doel_0":
                return R.layout.login_scr_doel;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        return null;
    }
}
