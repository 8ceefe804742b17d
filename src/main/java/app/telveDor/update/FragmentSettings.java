/*
 * Drives a settings screen: three toggle states are read from their own SharedPreferences files,
 * and two of them are written back whenever their boxes change. The plan name and expiry text come
 * from UserPreferences values: paid users see today plus the stored remaining days, and others see
 * their trial expiry. Scrolling down collapses the header card and scrolling up restores it. Taps
 * are routed through one onClick to the store page, a share chooser, web pages opened in
 * WebViewFragmment, or logout. Logout clears the connection preferences at once and clears the
 * login flags after a short delay.
 */
package app.telveDor.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.telveDor.R;
import app.telveDor.databinding.FragmentSetttingsBinding;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentSettings extends Fragment implements View.OnClickListener {

    public static final String TAG = FragmentSettings.class.getSimpleName();
    /**
     * Static, so the most recently inflated settings view replaces any earlier one, and the scroll
     * listener uses it.
     */
    public static FragmentSetttingsBinding mBinding;
    private Context mContext = null;
    private UserPreferences cache;

    public static FragmentSettings newInstance() {
        return new FragmentSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = UserPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_setttings, container, false);

        // Each toggle keeps one boolean in its own preferences file ("auto_connect"/"chk1",
        // "kill_switch"/"chk2"), and the listeners below write to the same file and key, so a box
        // shows the last saved state, or false if nothing was ever saved.
        SharedPreferences autoConnectPrefs = getContext().getSharedPreferences("auto_connect", Context.MODE_PRIVATE);
        Boolean autoConnect = autoConnectPrefs.getBoolean("chk1", false);
        // The state is set before the listener is attached on the lines below, so this initial
        // setChecked does not trigger a write back to the preferences.
        mBinding.checkBoxautoconn.setChecked(autoConnect);


        SharedPreferences killSwitchPrefs = getContext().getSharedPreferences("kill_switch", Context.MODE_PRIVATE);
        Boolean killSwitch = killSwitchPrefs.getBoolean("chk2", false);
        mBinding.checkBoxKillSwitch.setChecked(killSwitch);

        SharedPreferences showTrafficPrefs = getContext().getSharedPreferences("show_traffic", Context.MODE_PRIVATE);
        Boolean showTraffic = showTrafficPrefs.getBoolean("chk3", false);

        mBinding.checkBoxautoconn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean
                    isChecked) {

                SharedPreferences.Editor editor = getContext().getSharedPreferences("auto_connect", Context.MODE_PRIVATE).edit();
                editor.putBoolean("chk1", isChecked);
                // apply() writes asynchronously, so the listener returns without waiting for the
                // disk write.
                editor.apply();
            }
        });

        mBinding.checkBoxKillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean
                    isChecked) {

                SharedPreferences.Editor editor = getContext().getSharedPreferences("kill_switch", Context.MODE_PRIVATE).edit();
                editor.putBoolean("chk2", isChecked);
                editor.apply();
            }
        });

        mBinding.btnLogout.setOnClickListener(this);
        mBinding.txtFAQ.setOnClickListener(this);
        mBinding.txtPrivacyPolicy.setOnClickListener(this);
        mBinding.txtRating.setOnClickListener(this);
        mBinding.txtShare.setOnClickListener(this);
        mBinding.txtSupport.setOnClickListener(this);
        mBinding.txtTermServices.setOnClickListener(this);

        // For a paid user the expiry shown is today plus "remaining_days"; for example, 30 stored
        // days gives the date 30 days from now in dd-MM-yyyy form, and with the default 0 it gives
        // today.
        int no_of_left_days = cache.getInteger("remaining_days", 0);
        boolean sub_active_status = cache.getBoolean("doel_subscription", false);

        SimpleDateFormat days_format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, no_of_left_days);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String paidExpiryDate = sdf.format(new Date(c.getTimeInMillis()));
        // For a user without a subscription, the days left are counted from now to the stored
        // "pre_trial_expiry" millis through Util.getCountOfDays. Only a result of exactly 0 shows
        // "Expired"; any other count shows that stored timestamp formatted as dd-MM-yyyy.
        if (!sub_active_status) {
            long pre_trial_expiry = cache.getLong("pre_trial_expiry", 0);
            int remainingDays = Util.getCountOfDays(Calendar.getInstance().getTimeInMillis(), pre_trial_expiry);
            mBinding.txtPlan.setText("Free Plan");
            if (remainingDays == 0) {
                mBinding.txtExpiryDate.setText("Expired");
            } else {
                String trialExpiryDate = sdf.format(new Date(pre_trial_expiry));
                mBinding.txtExpiryDate.setText("Expiry: " + trialExpiryDate);
            }
        } else {
            mBinding.txtPlan.setText("Paid");
            mBinding.txtExpiryDate.setText("Expiry: " + paidExpiryDate);
        }


        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with the frame faded to 40% opacity and the card at its expanded minimum height
        // of 450, the same value the scroll-up branch restores.
        mBinding.frameLayout6.setAlpha(.4f);
        mBinding.cardhide.setMinimumHeight(450);
        mBinding.Scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The direction is judged from the change in scrollY alone. Moving down hides the
                // plan texts, caps the frame at 210 and drops the card minimum to 250; moving up
                // reverses all of this. An unchanged scrollY leaves the layout as it is.
                if (scrollY > oldScrollY) {
                    mBinding.view2.setVisibility(View.GONE);
                    mBinding.txtPlan.setVisibility(View.GONE);
                    mBinding.txtExpiryDate.setVisibility(View.GONE);
                    mBinding.frameLayout2.setMaxHeight(210);
                    mBinding.cardhide.setMinimumHeight(250);
                } else if (scrollY < oldScrollY) {
                    mBinding.view2.setVisibility(View.VISIBLE);
                    mBinding.txtPlan.setVisibility(View.VISIBLE);
                    mBinding.txtExpiryDate.setVisibility(View.VISIBLE);
                    mBinding.cardhide.setVisibility(View.VISIBLE);
                    mBinding.frameLayout2.setMaxHeight(1500);
                    mBinding.cardhide.setMinimumHeight(450);
                }
            }
        });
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogout:
                logoutUser();
                break;
            case R.id.txtRating:
                try {
                    // The store app's market scheme is tried first; if no activity can handle it,
                    // the ActivityNotFoundException falls back to opening the same package page
                    // over https.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                break;
            case R.id.txtShare:
                // Opens the system chooser with a fixed plain-text store link, so the text shared
                // does not depend on the running package name.
                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("text/plain")
                        .setChooserTitle("Share Onion")
                        .setText("https://play.google.com/store/apps/details?id=com.Onion.VPN")
                        .startChooser();
                break;
            // Writes the box state into UserPreferences under "auto_connect", a separate store
            // from the SharedPreferences file of the same name used by the checked-change
            // listener.
            case R.id.checkBoxautoconn:
                if (mBinding.checkBoxautoconn.isChecked()) {
                    UserPreferences.getInstance(getActivity()).saveBoolean("auto_connect", true);
                } else {
                    UserPreferences.getInstance(getActivity()).saveBoolean("auto_connect", false);
                }

                break;
            case R.id.txtSupport:
                // Each web page is opened as a new WebViewFragmment with its address under the
                // "webURL" argument key and shown through RegistrationActivity.openFragment, so
                // the host must be a RegistrationActivity.
                WebViewFragmment supportPage = new WebViewFragmment();
                Bundle supportArgs = new Bundle();
                supportArgs.putString("webURL", "https://tawk.to/chat/YOUR_PROPERTY_ID/default");
                supportPage.setArguments(supportArgs);
                ((RegistrationActivity) getActivity()).openFragment(supportPage);

                break;
            case R.id.txtTermServices:
                WebViewFragmment termsPage = new WebViewFragmment();
                Bundle termsArgs = new Bundle();
                termsArgs.putString("webURL", "https://vendor.example/privacy/index.html");
                termsPage.setArguments(termsArgs);
                ((RegistrationActivity) getActivity()).openFragment(termsPage);
                break;
            case R.id.txtPrivacyPolicy:
                WebViewFragmment privacyPage = new WebViewFragmment();
                Bundle privacyArgs = new Bundle();
                privacyArgs.putString("webURL", "https://vendor.example/privacy/index.html");
                privacyPage.setArguments(privacyArgs);
                ((RegistrationActivity) getActivity()).openFragment(privacyPage);
                break;
        }

    }


    /**
     * Connection state is reset at once: the reconnect and connected flags are cleared, the server
     * position goes back to 0 and the trial flag is cleared. The login flags are cleared only in
     * the delayed block below.
     */
    private void logoutUser() {
        UserPreferences.getInstance(getActivity()).saveBoolean("pre_reconnect", false);
        UserPreferences.getInstance(getActivity()).saveBoolean("pre_is_connected", false);
        UserPreferences.getInstance(getActivity()).saveInteger("pre_server_position", 0);
        UserPreferences.getInstance(getActivity()).saveBoolean("pre_is_trial", false);


        // The activity is kept here, since the fragment may be gone when the delay ends.
        final Activity activity = getActivity();
        // A Handler built without a Looper binds to the calling thread's; onClick runs on the main
        // thread, so the delayed block also runs there, 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                UserPreferences.getInstance(activity).saveBoolean("pre_user_is_login", false);
                UserPreferences.getInstance(activity).saveBoolean("pre_demo_login", false);
                ActivityStart.getInstance(activity);
                // Finishing the captured activity closes this screen, and
                // ActivityStart.getInstance is called just before that, while the activity is
                // still alive.
                activity.finish();
            }
        }, 500);
    }
}
