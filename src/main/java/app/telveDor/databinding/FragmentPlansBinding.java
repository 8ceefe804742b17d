package app.telveDor.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import app.telveDor.R;

/** Written by hand for the data binding compiler, which is not served: fragment_plans' views. */
public class FragmentPlansBinding extends LayoutBinding {
    public final Button imgbtnback;
    public final RecyclerView recyclerview;

    public FragmentPlansBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        imgbtnback = root.findViewById(R.id.imgbtnback);
        recyclerview = root.findViewById(R.id.recyclerview);
    }
}
