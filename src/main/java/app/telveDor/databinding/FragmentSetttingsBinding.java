/*
 * Looks up the settings screen's views once from the inflated root and keeps them in public final
 * fields for the fragment to use. It binds no variables, so it reserves no observable slots and
 * keeps LayoutBinding's empty binding behaviour.
 */
package app.telveDor.databinding;

import android.databinding.DataBindingComponent;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.telveDor.R;

/** Written by hand for the data binding compiler, which is not served: fragment_setttings' views. */
public class FragmentSetttingsBinding extends LayoutBinding {
    public final CheckBox checkBoxautoconn;
    public final CheckBox checkBoxKillSwitch;
    public final Button btnLogout;
    public final TextView txtFAQ;
    public final TextView txtPrivacyPolicy;
    public final TextView txtRating;
    public final TextView txtShare;
    public final TextView txtSupport;
    public final TextView txtTermServices;
    public final TextView txtPlan;
    public final TextView txtExpiryDate;
    public final View frameLayout6;
    public final View cardhide;
    public final NestedScrollView Scrollview;
    public final View view2;
    /**
     * Declared as ImageView, so the view with this id must be an ImageView or the implicit cast on
     * assignment fails.
     */
    public final ImageView frameLayout2;

    public FragmentSetttingsBinding(DataBindingComponent bindingComponent, View root) {
        // Zero local fields, because nothing on this screen is observed.
        super(bindingComponent, root, 0);
        // Each lookup gives null if the layout has no view with that id, so a layout change can
        // leave a field null without any error here.
        checkBoxautoconn = root.findViewById(R.id.checkBoxautoconn);
        checkBoxKillSwitch = root.findViewById(R.id.checkBoxKillSwitch);
        btnLogout = root.findViewById(R.id.btnLogout);
        txtFAQ = root.findViewById(R.id.txtFAQ);
        txtPrivacyPolicy = root.findViewById(R.id.txtPrivacyPolicy);
        txtRating = root.findViewById(R.id.txtRating);
        txtShare = root.findViewById(R.id.txtShare);
        txtSupport = root.findViewById(R.id.txtSupport);
        txtTermServices = root.findViewById(R.id.txtTermServices);
        txtPlan = root.findViewById(R.id.txtPlan);
        txtExpiryDate = root.findViewById(R.id.txtExpiryDate);
        frameLayout6 = root.findViewById(R.id.frameLayout6);
        cardhide = root.findViewById(R.id.cardhide);
        Scrollview = root.findViewById(R.id.Scrollview);
        view2 = root.findViewById(R.id.view2);
        frameLayout2 = root.findViewById(R.id.frameLayout2);
    }
}
