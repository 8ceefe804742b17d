/*
 * Holds the views of the connect screen layout and binds one value, the session time of a States
 * object, into tvSessionTime. setState registers the object as observable field 0 and marks the
 * binding dirty, and a change reported by that object marks it dirty through onFieldChange.
 * executeBindings then clears the dirty flag under the lock and writes the text only if work was
 * pending.
 */
package app.telveDor.databinding;

import android.databinding.DataBindingComponent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.telveDor.R;
import app.telveDor.update.models.States;

import com.haipq.android.flagkit.FlagImageView;

/**
 * Written by hand for the data binding compiler, which is not served: fragment_connected_deol's
 * views, with tvSessionTime bound to the state's session time.
 */
public class FragmentConnectedDeolBinding extends LayoutBinding {
    public final Button btnBestLocation;
    public final Button ivConnectDesConnect;
    public final TextView tvLeftDays;
    public final TextView serverName;
    public final FlagImageView serverImage;
    public final TextView tvServerName;
    public final ImageView ivServerLogo;
    public final Button btnConnectDisconnect;
    public final TextView tvStatus;
    public final TextView txtProgress;
    public final View DaysLayout;
    public final ProgressBar progressBar;
    public final TextView tvDaysLeft;
    public final TextView tvSessionTime;
    public final Button imgmenu;
    public final DrawerLayout drawer;
    /**
     * Set under this object's lock by invalidateAll and onFieldChange and cleared by
     * executeBindings, so several invalidations before a rebind lead to a single text update.
     */
    private States mState;
    private boolean mDirty;

    public FragmentConnectedDeolBinding(DataBindingComponent bindingComponent, View root) {
        // Reserves one local field slot, which setState uses for the observed state object.
        super(bindingComponent, root, 1);
        btnBestLocation = root.findViewById(R.id.btnBestLocation);
        ivConnectDesConnect = root.findViewById(R.id.ivConnectDesConnect);
        tvLeftDays = root.findViewById(R.id.tvLeftDays);
        serverName = root.findViewById(R.id.serverName);
        serverImage = root.findViewById(R.id.serverImage);
        tvServerName = root.findViewById(R.id.tvServerName);
        ivServerLogo = root.findViewById(R.id.ivServerLogo);
        btnConnectDisconnect = root.findViewById(R.id.btnConnectDisconnect);
        tvStatus = root.findViewById(R.id.tvStatus);
        txtProgress = root.findViewById(R.id.txtProgress);
        DaysLayout = root.findViewById(R.id.DaysLayout);
        progressBar = root.findViewById(R.id.progressBar);
        tvDaysLeft = root.findViewById(R.id.tvDaysLeft);
        tvSessionTime = root.findViewById(R.id.tvSessionTime);
        imgmenu = root.findViewById(R.id.imgmenu);
        // The root view is itself the drawer, so the layout's root must be a DrawerLayout or this
        // cast fails.
        drawer = (DrawerLayout) root;
    }

    public void setState(States state) {
        // Registering before storing lets changes of the new object trigger rebinds, and it
        // replaces whatever object held slot 0 before.
        updateRegistration(0, state);
        mState = state;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            if (!mDirty) {
                return;
            }
            mDirty = false;
        }
        // With no state set yet, the session time text is left as it is.
        if (mState != null) {
            tvSessionTime.setText(mState.getSessionTime());
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public synchronized boolean hasPendingBindings() {
        return mDirty;
    }

    @Override
    protected synchronized boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        mDirty = true;
        return true;
    }
}
