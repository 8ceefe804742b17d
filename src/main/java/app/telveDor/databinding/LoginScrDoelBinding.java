/*
 * Keeps the login screen's four views, found once by id in the inflated root, for whatever
 * inflates the layout; no values are bound.
 */
package app.telveDor.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import app.telveDor.R;

/** Written by hand for the data binding compiler, which is not served: login_scr_doel's views. */
public class LoginScrDoelBinding extends LayoutBinding {
    public final Button btnLogin;
    public final ImageButton ibPassword;
    public final EditText edtUserEmail;
    public final EditText edtPassword;

    public LoginScrDoelBinding(DataBindingComponent bindingComponent, View root) {
        // Nothing is observed, so no local field slots are reserved.
        super(bindingComponent, root, 0);
        btnLogin = root.findViewById(R.id.btnLogin);
        ibPassword = root.findViewById(R.id.ibPassword);
        edtUserEmail = root.findViewById(R.id.edtUserEmail);
        edtPassword = root.findViewById(R.id.edtPassword);
    }
}
