package app.telveDor.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import app.telveDor.R;
import app.telveDor.update.models.Server;

import com.haipq.android.flagkit.FlagImageView;

/** Written by hand for the data binding compiler, which is not served: a server's flag and name. */
public class ItemAppSpinnerBinding extends LayoutBinding {
    public final FlagImageView ivFlag;
    public final TextView tvName;

    public ItemAppSpinnerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        ivFlag = root.findViewById(R.id.ivFlag);
        tvName = root.findViewById(R.id.tvName);
    }

    public void setAttribute(Server attribute) {
        ivFlag.setCountryCode(attribute.getCountry());
        tvName.setText(attribute.getServerName());
    }
}
