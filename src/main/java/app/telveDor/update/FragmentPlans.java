/*
 * Builds a plans screen whose layout is inflated through data binding, with a vertical
 * RecyclerView list and a back button that hands control to ConnectFragment through the hosting
 * RegistrationActivity. Two Realm default instances are opened at different lifecycle points and
 * each is closed at the matching teardown point. The subscription flag is read from
 * UserPreferences once per fragment creation. The soft keyboard is hidden on every resume and
 * pause. complain and alert report errors both to the log and in a dialog.
 */
package app.telveDor.update;

import android.app.AlertDialog;
import android.app.Application;
import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.telveDor.R;
import app.telveDor.databinding.FragmentPlansBinding;
import app.telveDor.update.models.PurchaseList;

import io.realm.Realm;

import java.util.ArrayList;

public class FragmentPlans extends Fragment implements LifecycleObserver, View.OnClickListener {
    public static final String TAG = FragmentPlans.class.getSimpleName();
    static final int RC_REQUEST = 10001;
    public static FragmentPlansBinding mBinding;
    RecyclerView recyclerPkgList;
    ArrayList<PurchaseList> PurchaseProList;
    Application apps;
    Realm onionDB;
    private Context mContext = null;
    /**
     * Read once in onCreate from the "doel_subscription" preference, so it is false when that key
     * has never been saved.
     */
    private boolean mSubscribedToOnion = false;
    private UserPreferences cache;
    private Realm deolProductDb;
    String mSelectedSubscriptionPeriod = "";

    public static FragmentPlans newInstance() {
        return new FragmentPlans();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = UserPreferences.getInstance(getActivity());
        mSubscribedToOnion = cache.getBoolean("doel_subscription", false);
        // Opened in onCreate and closed in onDestroy, so it lives as long as the fragment itself,
        // across view rebuilds.
        onionDB = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in a static field, so the most recently inflated plans view replaces any earlier
        // one.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_plans, container, false);
        mBinding.imgbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host activity is a RegistrationActivity; any other host
                // throws ClassCastException on the back press.
                ConnectFragment connectFragment = new ConnectFragment();
                ((RegistrationActivity) getActivity()).openFragment(connectFragment);
            }
        });
        // Opened each time the view is built and closed in onDestroyView, so every open has
        // exactly one matching close.
        deolProductDb = Realm.getDefaultInstance();
        // Clears the activity's static Fragment_one flag each time this view is created.
        RegistrationActivity.Fragment_one = false;
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is recreated empty with every new view, so no entries carry over from an
        // earlier view.
        PurchaseProList = new ArrayList<>();
        recyclerPkgList = mBinding.recyclerview;
        recyclerPkgList.setNestedScrollingEnabled(true);
        recyclerPkgList.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Util.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Closes the instance opened in onCreateView; it runs before super so the Realm is
        // released while the view is still being torn down.
        deolProductDb.close();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        onionDB.close();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }


    @Override
    public void onClick(View view) {


    }

    /**
     * Logs the message at error level, then shows it with an "Error: " prefix through alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** Onion Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Needs an attached activity, because the builder uses getActivity(); the neutral OK button
     * has a null listener, so pressing it only dismisses the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

}
