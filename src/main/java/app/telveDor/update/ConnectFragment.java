/*
 * Runs the VPN connect screen: it shows the status, the selected server and the days left, and
 * handles the side-drawer actions. A tap on the connect button first checks the network.
 * makeConnection then pings the cached server. If the ping succeeds, the matching VpnProfile goes
 * to GrantPermissionsActivity. If it fails, RemoveServerAndReconnect demotes the server and calls
 * makeConnection again. Service state arrives through the VPNConnector made in onCreateView; its
 * onUpdate and updateUI drive connecting, connected and disconnected, which share the
 * isConnecting, isConnected and isMarkedConnected flags and mirror "pre_is_connected" into
 * UserPreferences. Error broadcasts received between onStart and onStop are written to Firestore
 * and start a server switch, and the Realm instance is open from onCreate to onDestroy.
 */
package app.telveDor.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.TooltipCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.telveDor.CommonUtlites;
import app.telveDor.ConnectionEditorActivity;
import app.telveDor.DeolVpn.RestClient;
import app.telveDor.R;
import app.telveDor.VpnProfile;
import app.telveDor.api.GrantPermissionsActivity;
import app.telveDor.core.FragCache;
import app.telveDor.core.OpenVpnService;
import app.telveDor.core.ProfileManager;
import app.telveDor.core.VPNConnector;
import app.telveDor.databinding.FragmentConnectedDeolBinding;
import app.telveDor.fragments.AllFragment;
import app.telveDor.fragments.FeedbackFragment;
import app.telveDor.update.models.ApiResponse;
import app.telveDor.update.models.OnionLog;
import app.telveDor.update.models.Server;
import app.telveDor.update.models.States;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import io.realm.Realm;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag used by ErrorReceiver.
     */
    public static final String TAG = ConnectFragment.class.getSimpleName();
    /**
     * Package id appended to the store URI opened by the rating entry in the drawer.
     */
    private static final String APP_PNAME = "com.telveDor";
    private static final String default_notification_channel_id = "default" ;
    private Context mContext = null;
    /**
     * Last state handled by updateUI, which returns early when a new update repeats it. It starts
     * at 6, so a first update of 6 only reaches the onUpdate mapping, where disconnected runs if
     * no connection is pending.
     */
    protected int mConnectionState = 6;
    /**
     * Bound to the layout through setState in onCreateView; updateUI writes the session time into
     * it while the state is 5.
     */
    private States connectionStates = new States();
    private String mServerName = null, mServerIp = null, mUserName = null, mPassword = null;
    private int mServerIcon, mServerPosition = 0;
    private boolean isConnected =false;
    private EditText mDialogEntry;
    private AlertDialog mDialog;
    private VPNConnector mConn;
    private Boolean mIsActive=false;
    /**
     * mDaysLeft is derived in onCreate from the stored trial expiry; mTotalDays comes from
     * "pre_trial_days". Both progress methods raise mTotalDays to 100 when it is zero or negative.
     */
    private int mDaysLeft = 0,mTotalDays=0;
    private String mUserNameFireBase = null, mPasswordFireBase = null,mUUID = null;
    private String LEFT_DAYS;
    private TextView txtExpiryDate;
    public DrawerLayout drawer;
    /**
     * Set in onCreateView and read by almost every UI method and callback, including the getExpiry
     * response handler.
     */
    public static FragmentConnectedDeolBinding mBinding;
    protected FirebaseFirestore rootRef;
    private TextView txtLogout, txtRating, txtcustomersupport, txtversion;
    /**
     * Cleared and refilled from Realm each time showBestLocation runs, so the picker gets the
     * current priorities and failure flags.
     */
    final List<Server> serverList = new ArrayList<>();
    List<VpnProfile> allvpn = null;
    boolean mSubscribedToDoel = false, demo_available = false;
    public Realm onionDB;
    private UserPreferences cache;
    private Dialog dialog;
    private String mDeviceId = "";
    /**
     * Set just before makeConnection on a user tap. While it is true, a state-6 update does not
     * call disconnected, so a connection that is still being set up is not torn down.
     */
    private boolean isConnecting = false;
    /**
     * Limits MarkConnected to once per connection even though connected runs on every state-5
     * update; disconnected resets it.
     */
    boolean isMarkedConnected = false;
    boolean mAutoRenewEnabled = false;
    public static ConnectFragment newInstance() {
        return new ConnectFragment();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Realm instance is kept for the whole fragment lifetime and closed in onDestroy;
        // every server query in this class goes through it.
        onionDB = Realm.getDefaultInstance();
        cache = UserPreferences.getInstance(getActivity());
        rootRef = FirebaseFirestore.getInstance();
        mSubscribedToDoel = cache.getBoolean("doel_subscription", false);
        demo_available = cache.getBoolean("pre_is_demo_available", false);
        long mTrialExpiry = cache.getLong("pre_trial_expiry", 0L);
        long mCurrentTime = Calendar.getInstance().getTimeInMillis();
        // Days between now and the cached trial expiry in milliseconds; the expiry defaults to 0L
        // when it was never stored.
        mDaysLeft = Util.getCountOfDays(mCurrentTime, mTrialExpiry);
        mTotalDays = cache.getInteger("pre_trial_days", 0);
        // Created here so that onStart can register it and onStop can unregister the same
        // instance.
        errorReceiver = new ErrorReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {

            // Registered only while the fragment is started, so error broadcasts sent while it is
            // stopped are not handled.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(errorReceiver,
                    new IntentFilter("app.onionvpn.VPN_ERRORS"));
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        if (getContext() != null) {

            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(errorReceiver);

        }

    }

    /**
     * Marks the cached server as failed and moves it to the lowest priority, then picks the next
     * server that has not failed. The chosen server is promoted to priority 1, saved as the cached
     * server, and a new connection is started. makeConnection calls back into this method whenever
     * its ping fails, so each unreachable server triggers another round, until every server has
     * failed.
     */
    private void RemoveServerAndReconnect()
    {
        Server onionServer = cache.getServer();
        // Only a server with a non-empty CFId can be found again in Realm and flagged as failed.
        if(onionServer.getCFId()!=null && !onionServer.getCFId().equals(""))
        {
            onionDB.beginTransaction();
            Server onionResult = onionDB.where(Server.class)
                    .equalTo("CFId",onionServer.getCFId()).findFirst();
            onionResult.setConnectionfail(true);
            int serverCount = (int)onionDB.where(Server.class)
                    .count();
            // A rank one past the number of rows puts the failed server below every other one;
            // with 5 servers it gets priority 6.
            onionResult.setPriority(serverCount + 1);
            onionDB.commitTransaction();
        }
        // The search starts at the failed server's old priority and walks upward. For example, if
        // the failed server had priority 1 and the others have priorities 2 and 3, then i=1 finds
        // nothing (that row now has priority 6 and is flagged), and i=2 is chosen.
        int i=onionServer.getPriority();
        boolean isContinue = true;
        Server onionResult =null;
        while(isContinue)
        {

            // Highest priority among servers not flagged as failed; null means no such server is
            // left.
            Number maxServer = onionDB.where(Server.class)
                    .equalTo("IsConnectionfail",false)
                    .max("Priority");
            if(maxServer==null)
            {
                // Every server failed: clear the failure flag on the active ones for the next
                // attempt, and end this one with onionResult null.
                isContinue=false;
                List<Server> activeServers = onionDB.where(Server.class)
                        .equalTo("IsActive",true)
                        .findAll();
                // Each flag reset runs in its own Realm transaction.
                for (Server activeServer:activeServers) {
                    onionDB.beginTransaction();
                    activeServer.setConnectionfail(false);
                    onionDB.commitTransaction();
                }
            }
            else
            {
                int maxCount = Integer.parseInt(onionDB.where(Server.class)
                        .equalTo("IsConnectionfail",false)
                        .max("Priority").toString());
                // Once i is above the highest remaining priority, no candidate is left at or after
                // the start point, so the search stops with no result.
                if(i>maxCount)
                {
                    isContinue=false;
                    onionResult=null;
                }
                else
                {
                    onionResult = onionDB.where(Server.class)
                            .equalTo("IsConnectionfail",false)
                            .equalTo("Priority",i)
                            .findFirst();
                    if(onionResult==null)
                    {
                        // A gap in the priorities (no unfailed server at i) moves the search up by
                        // one.
                        i++;
                    }
                    else {
                        isContinue = false;
                    }
                }
            }
        }
        if(onionResult!=null)
        {
            // Writing to a managed Realm object needs an open transaction, so the cache update and
            // the promotion share one.
            onionDB.beginTransaction();
            cache.saveServer(onionResult);
            cache.saveString("pre_user_name", onionResult.getUserName());
            cache.saveString("pre_password", onionResult.getPassword());
            // Priority 1 is the rank onViewCreated falls back to when no server is cached. The
            // priorities of the other servers are left as they are.
            onionResult.setPriority(1);
            onionDB.commitTransaction();
            // The button is reset to the disconnected look before the next attempt starts.
            ivConnectDesConnect.setBackgroundResource(R.drawable.btn_vpn_dissconnected);
            makeConnection();
        }
        else
        {
            // No server left: show a message, stop the VPN and put the UI back to disconnected.
            Util.showToastMsg(getContext(),"Something went wrong, please try again");
            disconnected();
            MarkDisconnected();
        }
    }
    /**
     * Builds one JSON snapshot from app version, time, device build fields, server, user, days
     * left and cached network info. It is stored as the single string field "Log" of a new
     * document in the Firestore "FeedBack" collection; the write task is not awaited.
     */
    private void LogError(OnionLog onionLog) {

        PackageInfo pinfo = null;
        try {
            // Package info supplies versionName for the snapshot.
            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("AppVersion",pinfo.versionName);
            obj.put("Date", new Date().toString());
            obj.put("Message",onionLog.getMessage());
            obj.put("ErrorType",onionLog.getErrorType());
            obj.put("Make", Build.MANUFACTURER);
            obj.put("Model", Build.MODEL);
            obj.put("Brand", Build.BRAND);
            obj.put("AndroidVersion", Build.VERSION.RELEASE);
            obj.put("ServerName", onionLog.getServerName());
            obj.put("ServerIP", onionLog.getServerIP());
            obj.put("UserName",onionLog.getUserName());
            obj.put("RemainingDays",onionLog.getRemainingDays());
            obj.put("NetworkInfo",cache.getString("pre_network_info",""));
            Map<String, Object> Logs = new HashMap<>();
            Logs.put("Log", obj.toString());
            rootRef.collection("FeedBack").add(Logs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Listens for local error broadcasts from the VPN side while the fragment is started.
     */
    protected class ErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: ");
            if ("app.onionvpn.VPN_ERRORS".equals(intent.getAction())) {
                // The type defaults to 2 when missing and is only written to the log line.
                int errorType = intent.getIntExtra("app.onionvpn.EXTRA_TYPE",2);
                final String message = intent.getStringExtra("com.toofanboss.EXTRA_MESSAGE");
                Log.i(TAG, "onReceive: Handle errors: "+message+" TYPE: "+errorType);
                // Only the "Error" message records a log entry and switches servers; "Success" has
                // an empty case.
                switch(message){
                    case "Error":
                    {
                        Server onionServer = cache.getServer();
                        OnionLog log = new OnionLog();
                        log.setMessage("Error While Connecting to server");
                        log.setRemainingDays(mDaysLeft);
                        // The failing server is read from the cache before
                        // RemoveServerAndReconnect replaces it.
                        log.setServerIP(onionServer.getIp());
                        log.setServerName(onionServer.getServerName());
                        log.setUserName(cache.getString("pre_user_name",""));
                        LogError(log);
                        RemoveServerAndReconnect();

                    }
                    case "Success":{}
                }
            }

        }
    }
    /**
     * Created in onCreate, then registered in onStart and unregistered in onStop.
     */
    protected ErrorReceiver errorReceiver;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBinding.btnBestLocation.setOnClickListener(this);
        // The same button also exists on mBinding; this reference is the one that MarkConnected,
        // MarkDisconnected and RemoveServerAndReconnect change.
        ivConnectDesConnect = view.findViewById(R.id.ivConnectDesConnect);
        ivConnectDesConnect.setOnClickListener(this);
        // "left_days" is written by the getExpiry callback, so it holds the last value received
        // from the server.
        LEFT_DAYS = cache.getString("left_days","");
        mBinding.tvLeftDays.setText(LEFT_DAYS+" Days Left");
        Server selectedServer = UserPreferences.getInstance(getActivity()).getServer();
        // With no cached server, the server ranked priority 1 in Realm is shown.
        if(selectedServer==null)
        {
            selectedServer = onionDB.where(Server.class)
                    .equalTo("Priority",1).findFirst();
        }
        // The chosen server's name, address and credentials are copied to the preference keys that
        // the logging and connection code read later.
        if(selectedServer!=null && !selectedServer.getCFId().equals(""))
        {
            mBinding.serverName.setText(selectedServer.getServerName());
            mBinding.serverImage.setCountryCode(selectedServer.getCountry());
            cache.saveString("pre_server_name",selectedServer.getServerName());
            cache.saveString("pre_server_ip",selectedServer.getIp());
            cache.saveString("pre_user_name",selectedServer.getUserName());
            cache.saveString("pre_password",selectedServer.getPassword());
        }

        TooltipCompat.setTooltipText(mBinding.ivConnectDesConnect, "Tap here to connect!");
        // Uses the trial day count worked out in onCreate.
        DaysLeft(mDaysLeft);
        txtRating =view. findViewById(R.id.txtRateUs);
        txtcustomersupport = view.findViewById(R.id.txtcustomersupport);
        txtLogout = view.findViewById(R.id.txtLogout);
        txtversion = view.findViewById(R.id.txtversion);
        txtExpiryDate = view.findViewById(R.id.txtExpiryDateDoel);
        // The expiry date is saved by getExpiry and cleared on logout.
        txtExpiryDate.setText(cache.getString("pre_expiry_date",""));

        txtRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
            }
        });

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showlogout();

            }
        });
        txtcustomersupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsapp();
            }
        });
        // "pre_version_num" is written in onActivityCreated, which the fragment lifecycle calls
        // after onViewCreated.
        txtversion.setText("Version "+cache.getString("pre_version_num",""));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The version string is stored here and shown by the drawer's version text.
        cache.saveString("pre_version_num","1.01");
        mUUID = UserPreferences.getInstance(getActivity()).getString("pre_uuid", "");
        mUserNameFireBase = UserPreferences.getInstance(getActivity()).getString("pre_user_name_firebase", "");
        mPasswordFireBase = UserPreferences.getInstance(getActivity()).getString("pre_password_firebase", "");
        mPassword = UserPreferences.getInstance(getActivity()).getString("pre_password", "");
        mServerName = UserPreferences.getInstance(getActivity()).getString("pre_server_name", "Select Server");
        mServerIcon = UserPreferences.getInstance(getActivity()).getInteger("pre_server_icon", 0);
        mServerPosition = UserPreferences.getInstance(getActivity()).getInteger("pre_server_position", 0);
        // The persisted connection flag lets onResume restore the connected UI after the view is
        // recreated.
        isConnected = UserPreferences.getInstance(getActivity()).getBoolean("pre_is_connected", false);
        // mDeviceId gets ANDROID_ID here; handleNewVPNEntry later replaces it with
        // "pre_device_id".
        String mAndroidId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mDeviceId = mAndroidId;
        String mCreatedDate = UserPreferences.getInstance(getActivity()).getString("pre_created_date", "0");
        String mExpiryDate = UserPreferences.getInstance(getActivity()).getString("pre_expiry_date", "0");

        mSubscribedToDoel = cache.getBoolean("doel_subscription", false);
        demo_available = cache.getBoolean("pre_is_demo_available", false);
        boolean isTrial = UserPreferences.getInstance(getActivity()).getBoolean("pre_is_trial", false);
        if (!isTrial)
        {
              // Only non-trial users see the stored server name in tvServerName.
              mBinding.tvServerName.setText(mServerName);
        }
          if (mServerIcon > 0) {
              ImageLoader.load(mServerIcon, mBinding.ivServerLogo);
           };
        if (mSubscribedToDoel) {
            mBinding.btnConnectDisconnect.setText("Connect");
        }
        // A "serverId" argument is matched against CFId in Realm, and that server's name and flag
        // are shown.
        if(getArguments()!=null) {
            String serverId = getArguments().getString("serverId");
            Server selectedServer = onionDB.where(Server.class)
                    .equalTo("CFId", serverId).findFirst();
            if(selectedServer!=null) {
                mBinding.tvStatus.setText(selectedServer.getServerName());
                mBinding.serverImage.setCountryCode(selectedServer.getCountry());

            }
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume so that a persisted connected state is drawn again first.
        if(isConnected)
        {
            connected();
            MarkConnected();
        }
        super.onResume();
        // Reloads the cached server every time, because the server picker may have changed it
        // while the fragment was paused.
        Server selectedServer = cache.getServer();
        if(selectedServer!=null)
        {

            mBinding.serverName.setText(selectedServer.getServerName());
            mBinding.serverImage.setCountryCode(selectedServer.getCountry());
            cache.saveString("pre_server_name",selectedServer.getServerName());
            cache.saveString("pre_server_ip",selectedServer.getIp());
            cache.saveString("pre_user_name",selectedServer.getUserName());
            cache.saveString("pre_password",selectedServer.getPassword());

        }
        Util.hideSoftKeyboard(getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();
        Util.hideSoftKeyboard(getActivity());
        // The dialog's entry text is kept in FragCache under "VPNProfileList" before the dialog is
        // dismissed; with no dialog the entry is cleared to null.
        if (mDialog != null) {
            FragCache.put("VPNProfileList", "mDialogEntry", mDialogEntry.getText().toString());
            mDialog.dismiss();
            mDialog = null;
        } else {
            FragCache.put("VPNProfileList", "mDialogEntry", null);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the service binding made by the VPNConnector in onCreateView.
        mConn.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After this, onionDB must not be used by any callback that is still pending.
        onionDB.close();
        super.onDestroy();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context of the parent container, taken before the view is inflated.
        mContext = container.getContext();
        // Maps service states to local flags: 4 connecting, 5 connected, 6 disconnected unless a
        // user-started connection is pending. updateUI then handles the remaining states and the UI.
        mConn = new VPNConnector(getActivity(), false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                if (mConn.service.getConnectionState() == 4) {
                    connecting();
                } else if (mConn.service.getConnectionState() == 5) {
                    connected();
                } else if (mConn.service.getConnectionState() == 6 && !isConnecting) {
                    disconnected();
                }
                updateUI(service);
            }
        };
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_connected_deol, container, false);
        RegistrationActivity.Fragment_one = true;
        // The request is asynchronous; its callback writes to mBinding once a response arrives.
        getExpiry();
        mBinding.imgmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBinding.drawer.openDrawer(Gravity.LEFT);

            }
        });
        // Binds connectionStates so that session-time changes reach the layout.
        mBinding.setState(connectionStates);
        return mBinding.getRoot();
    }

    /**
     * Stops the VPN only when the connector has bound to the service; before that, service is null
     * and nothing happens.
     */
    public void stop_vpn() {
        if (mConn != null) {
            if (mConn.service != null) {
                mConn.service.stopVPN();
            }
        }
    }

    /**
     * Found in onViewCreated; it must be set before any Mark method or server switch touches it.
     */
    Button ivConnectDesConnect;

    /**
     * Before connecting, checks for an active network and pings the pre_ping_host setting
     * (google.com by default). An exception thrown by the ping is swallowed, so the connection
     * attempt still goes ahead. A tap while connecting cancels, and a tap while connected
     * disconnects and clears the user-intent flag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBestLocation:
                showBestLocation();
                 break;
            case R.id.ivConnectDesConnect :

                // The network checks run only when not connected, so a tap to disconnect works
                // without connectivity.
                if(!isConnected) {
                    try {
                        if (!isNetworkConnected()) {
                            Util.showToastMsg(getActivity(), "Check your internet connection");
                            return;
                        }
                        try {
                            if (!isConnectedPing(cache.getString("pre_ping_host", "google.com"))) {
                                Util.showToastMsg(getActivity(), "Check your internet connection");
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                    }
                }
                // A tap during a pending connection cancels it through disconnected, which clears
                // isConnecting.
                if (isConnecting)
                {
                    disconnected();
                }
                else {
                    if (!isConnected) {
                        // Set before makeConnection so that state-6 updates arriving during setup
                        // do not reset the UI.
                        isConnecting = true;
                        makeConnection();
                    } else {
                        // Clears the flag that updateUI sets on state 5, recording that the user
                        // ended the session.
                        cache.saveBoolean("pre_is_connected_by_user", false);
                        disconnected();
                        MarkDisconnected();
                    }
                }
                break;
        }
    }
    /**
     * Switches the status text, tooltip and button drawable to the connected look; connected calls
     * it once per connection.
     */
    private void MarkConnected()
    {
        if(mBinding!=null) {
            mBinding.tvStatus.setTextColor(getResources().getColor(R.color.hdg_orange_clr));
            mBinding.tvStatus.setText("Connected");
            TooltipCompat.setTooltipText(mBinding.ivConnectDesConnect, "Tap here to Disconnect!");
        }
        ivConnectDesConnect.setBackgroundResource(R.drawable.btn_vpn_connected);
    }
    /**
     * Resets the status text, session timer, tooltip and button drawable to the disconnected look.
     */
    private void MarkDisconnected()
    {

        if(mBinding!=null) {
            mBinding.tvStatus.setTextColor(getResources().getColor(R.color.hdg_orange_clr));

            mBinding.tvStatus.setText("Disconnected");
            mBinding.tvSessionTime.setText("00:00:00");
            TooltipCompat.setTooltipText(mBinding.ivConnectDesConnect, "Tap here to connect!");
        }
        ivConnectDesConnect.setBackgroundResource(R.drawable.btn_vpn_dissconnected);
    }

    /**
     * Incremented on every call to connected.
     */
    private int counter=0;
    /**
     * True when an active network exists and reports itself connected; this does not show that the
     * internet is reachable, which is why onClick also pings.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
    /**
     * Returns true whenever the host name resolves, because an InetAddress is never equal to a
     * String; returns false when resolution throws.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }

    }
    /**
     * Runs the system ping once, for at most 2 seconds, and treats exit code 0 as reachable.
     * Whitespace is stripped, so " google.com" becomes "google.com". Empty hosts and hosts starting
     * with "-" are rejected so they cannot be read as ping options. Passing an argument array
     * avoids shell parsing.
     */
    public boolean isConnectedPing(String url) throws InterruptedException, IOException
    {
        String host = url == null ? "" : url.replaceAll("\\s", "");
        if (host.isEmpty() || host.startsWith("-")) {
            return false;
        }
        String[] cmd = {"ping", "-c", "1", "-w", "2", host};
        Process ping = Runtime.getRuntime().exec(cmd);
        try {
            return ping.waitFor() == 0;
        } finally {
            ping.destroy();
        }
    }
    /**
     * Marks a connection as pending and persists "pre_is_connected" as false.
     */
    private void connecting() {
        try {
            isConnecting =true;
            mBinding.tvStatus.setText("Connecting...");
            isConnected = false;
            UserPreferences.getInstance(getActivity()).saveBoolean("pre_is_connected", isConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the session as up and persists "pre_is_connected" as true on every state-5 update,
     * while the visual change happens only once.
     */
    private void connected() {
        try {
             counter++;

            isConnected = true;
            isConnecting = false;
            if(!isMarkedConnected)
            {
                MarkConnected();
                isMarkedConnected =true;
            }

            UserPreferences.getInstance(getActivity()).saveBoolean("pre_is_connected", isConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the service if it is bound and clears all three connection flags. Cancel, disconnect,
     * server change, expiry and logout all use it.
     */
    private void disconnected()
    {
        try {
            if (mConn.service != null) {
                mConn.service.stopVPN();
            }
        isMarkedConnected=false;
         isConnected = false;
            isConnecting = false;
            cache.saveBoolean("pre_is_connected", isConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Does nothing without a stored support number. Otherwise it opens a messaging send URI built
     * from that number; any exception from startActivity, such as no app handling the URI, is
     * caught and printed.
     */
    private void openWhatsapp() {
        if (TextUtils.isEmpty(UserPreferences.getInstance(getActivity()).getString("pre_support_number", ""))) {
            return;
        }
        try {
            Uri uri = Uri.parse("whatsapp://send?phone=" + UserPreferences.getInstance(getActivity()).getString("pre_support_number", ""));
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Loads every server from Realm and opens AllFragment at the last saved position. Picking an
     * entry stops the current VPN; the choice itself is handled by AllFragment.
     */
    private void showBestLocation() {
        serverList.clear();
        serverList.addAll(onionDB.where(Server.class).findAll());
        Fragment fragment = AllFragment.getInstance(mServerPosition,serverList, new SpinnerItemCheckListener() {
            @Override
            public void onCheckChange(int position) {

                disconnected();
            }
        });
        ((RegistrationActivity) getActivity()).openFragment(fragment);
    }

    /**
     * With zero or fewer days, it stops the VPN, marks the demo unavailable and hides the days
     * panel. With days left and no subscription, it shows the panel and marks the demo available;
     * a subscriber with days left changes neither.
     */
    private void DaysLeft(int count) {
        if (count <= 0) {
            disconnected();
            UserPreferences.getInstance(getContext()).saveBoolean("pre_is_demo_available", false);
            mBinding.txtProgress.setText(String.valueOf(count));
            mBinding.DaysLayout.setVisibility(View.GONE);
        } else {
            if (!mSubscribedToDoel) {
                mBinding.DaysLayout.setVisibility(View.VISIBLE);
                UserPreferences.getInstance(getContext()).saveBoolean("pre_is_demo_available", true);
                mBinding.txtProgress.setText(String.valueOf(count));
            }
        }
        // Progress is count out of mTotalDays. For example, 12 of 30 gives 12/30; with mTotalDays
        // 0 the bar becomes 0 of 100.
        int completedDays = count;
        if (mTotalDays <= 0) {
            mTotalDays = 100;
            completedDays = 0;
        }
        mBinding.progressBar.setMax(mTotalDays);
        mBinding.progressBar.setSecondaryProgress(mTotalDays);
        mBinding.progressBar.setProgress(completedDays);
    }
    /**
     * Negative counts are clamped to 0. A count of 0 or 1 shows the singular "Day Left" label, and
     * 0 also stops the VPN; for example, -3 shows "0". When not connected, the button reads
     * Connect for subscribers and Plans otherwise.
     */
    private void setLeftDays(int count) {
        if (count <= 0) {
            disconnected();
          }
        else {
            if (!isConnected) {
                if (mSubscribedToDoel) {
                    mBinding.btnConnectDisconnect.setText("Connect");
                }  else {
                    mBinding.btnConnectDisconnect.setText("Plans");
                }
            }
         }
        count = count < 0 ? 0: count;
        mBinding.txtProgress.setText(String.valueOf(count));
        if (count == 0) {
            mBinding.tvDaysLeft.setText("Day Left");
            disconnected();
        } else if (count == 1) {
            mBinding.tvDaysLeft.setText("Day Left");
        }
        int remainingDays = count;
        if (mTotalDays <= 0) {
            mTotalDays = 100;
            remainingDays = 0;
        }
        mBinding.progressBar.setMax(mTotalDays);
        mBinding.progressBar.setSecondaryProgress(mTotalDays);
        mBinding.progressBar.setProgress(remainingDays);
    }

    /**
     * Posts a notification with fixed big text on channel "my_channel_01"; a tap opens
     * SplashActivity. Notification id 0 means a repeated call replaces the earlier one, and
     * FLAG_UPDATE_CURRENT reuses the PendingIntent.
     */
    private void showNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity(), "my_channel_01")
                        .setSmallIcon(R.drawable.icon_round)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText("2 days left"));

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(getActivity(), SplashActivity.class);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(getActivity(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
    }


    /**
     * Pings the cached server's address. An unreachable server is logged and handed to
     * RemoveServerAndReconnect, which calls back here with the next server.
     */
    private void makeConnection() {
        Server currentServer = cache.getServer();
        try {
            boolean isServerConnected = isConnectedPing(currentServer.getIp());
            if(!isServerConnected){
                OnionLog log = new OnionLog();
                log.setMessage("Error While Connecting to server"+currentServer.getIp());
                log.setRemainingDays(mDaysLeft);
                log.setServerIP(currentServer.getIp());
                log.setServerName(currentServer.getServerName());
                log.setUserName(cache.getString("pre_user_name",""));
                LogError(log);
                RemoveServerAndReconnect();
                    return;
            }
        } catch (Exception e) {
        }
        handleNewVPNEntry();
    }
    private void handleNewVPNEntry() {

        String mAndroidId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mDeviceId = mAndroidId;

        // The stored "pre_device_id" replaces the ANDROID_ID that was just read.
        mDeviceId = cache.getString("pre_device_id","");
        Server currentServer = cache.getServer();
        String vpnName = currentServer.getServerName();
        String vpnServer = currentServer.getIp();
        // Whitespace is removed from the address; an empty address starts nothing.
        vpnServer=vpnServer.replaceAll("\\s","");
        if(vpnServer.equals("")) {
        }
        else {
            FeedbackFragment.recordProfileAdd(getActivity());
            // A profile already named after the server is reused; otherwise a new one is created
            // from the address and the name.
            VpnProfile newVPN = ProfileManager.getProfileByName(vpnName);
            if (newVPN == null)
                newVPN = ProfileManager.createWithName(vpnServer, vpnName);
            startVPN(newVPN);
                    }
    }

    /**
     * Opens the profile editor, passing the UUID and name under keys prefixed with the package
     * name.
     */
    private void editVPN(VpnProfile profile) {
        String fullname = getActivity().getPackageName();
        Intent intent = new Intent(getActivity(), ConnectionEditorActivity.class);
        intent.putExtra(fullname + ".profileUUID", profile.getUUID().toString());
        intent.putExtra(fullname + ".profileName", profile.getName());
        startActivity(intent);

    }

    /**
     * Passes the profile UUID under "<package>.UUID" to GrantPermissionsActivity, where the VPN
     * permission and start are handled.
     */
    private void startVPN(VpnProfile profile) {
        Intent intent = new Intent(getActivity(), GrantPermissionsActivity.class);
        String fullname = getActivity().getPackageName();
        intent.putExtra(fullname + ".UUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }
    @Override
    public void onDetach() {
        super.onDetach();

        // Clear the child fragment manager through reflection so it is rebuilt on the next attach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // Any reflection failure is rethrown unchecked, so detach fails loudly.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called after onUpdate on each service update. States 4, 1 and 3 set the connecting look on
     * every update; the rest of the method reacts only when the state differs from
     * mConnectionState.
     */
    protected void updateUI(OpenVpnService service) {
        int connectionState = service.getConnectionState();
        // The service gets the current activity on every update.
        service.startActiveDialog(getActivity());
        if(connectionState == 5)
        {
            // The session timer is refreshed on each state-5 update from the service's start time.
            connectionStates.setSessionTime(OpenVpnService.formatElapsedTime(service.startTime.getTime()));
        }
        if (connectionState == 4
                || connectionState == 1
                || connectionState == 3) {
            mBinding.tvStatus.setTextColor(getResources().getColor(R.color.hdg_orange_clr));


            connecting();
        }
        if (mConnectionState == connectionState) {

            return;
        }
        // State 6 resets the timer and UI unless a user-started connection is still pending.
        if (connectionState == 6 && !isConnecting) {
            mBinding.tvSessionTime.setText("00:00:00");
            disconnected();
            MarkDisconnected();
            isConnected = false;

        } else if (connectionState == 5) {
            // Reaching state 5 records that the session was started by the user.
            cache.saveBoolean("pre_is_connected_by_user", true);
            connected();
        } else if (connectionState == 4) {
            connecting();

        }else if (connectionState == 1) {
            // State 1 shows the authentication label on the connect button.
            mBinding.btnConnectDisconnect.setText(getString(R.string.authentication));
        }
        mConnectionState = connectionState;
    }
   /**
    * Kept as fields so the nested completion listeners can reach them.
    */
   ReviewManager manager;
    Task<ReviewInfo> request;
    ReviewInfo reviewInfo;

    /**
     * Asks for review info; on success it launches the review flow on the current activity. A
     * failed request and the flow result are both ignored.
     */
    public void InAppReview()
    {
        manager =  ReviewManagerFactory.create(getContext());

        request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {

                // We can get the ReviewInfo object
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });

                }
            }
        });


    }
    /**
     * Yes stops the VPN, resets the UI, clears the expiry date, login flag and user-intent flag,
     * then opens LoginFragment; No only closes the dialog.
     */
    private void showlogout() {
        dialog = CommonUtlites.getDialog(getContext(), R.layout.logout_new);
        TextView tvYes = dialog.findViewById(R.id.tvYes);
        TextView tvNo = dialog.findViewById(R.id.tvNo);
        TextView tvAreYouSure = dialog.findViewById(R.id.tvAreYouSure);
        dialog.setCancelable(true);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnected();
                MarkDisconnected();
                cache.saveString("pre_expiry_date","");
                cache.saveBoolean("pre_user_is_login", false);
                cache.saveBoolean("pre_is_connected_by_user", false);

                // Log out and go back to the login screen
                dialog.dismiss();
                LoginFragment fragment = new LoginFragment();
                ((RegistrationActivity) getActivity()).openFragment(fragment);
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Calls the login API with the stored credentials, using a base URL from "pre_api_url". A
     * successful response updates the cached expiry date and the days-left text.
     */
    private void getExpiry() {
        String mUserNameDoel = cache.getString("pre_user_name_doel", "");
        String mPasswordDoel = cache.getString("pre_password_doel", "");
        Call<ApiResponse> call = RestClient.getInstance(cache.getString("pre_api_url", "https://api.vpn-service.example/"), "")
                .getApiServices().requestForLoginAPI(mUserNameDoel, mPasswordDoel);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    Util.cancelProgressDialog();

                    ApiResponse loginResponse = response.body();
                    // Only an authenticated, active and unexpired account updates the expiry
                    // values.
                    if (loginResponse.isAuth() && loginResponse.isActive()) {
                        if (!loginResponse.isExpired()) {

                            String expDate = loginResponse.getExpiry_date();
                            cache.saveString("pre_expiry_date", expDate);
                            int mRemainingDays = 0;
                            try {
                                // The expiry string is parsed as day/month/four-digit year. If
                                // parsing fails, the count stays 0, so "0 Days Left" is saved and
                                // shown.
                                String expectedPattern = "dd/MM/yyyy";
                                SimpleDateFormat formatter = new SimpleDateFormat(expectedPattern);
                                Date date = formatter.parse(expDate);
                                System.out.println("Today is " + date.getTime());
                                 mRemainingDays = Util.getRemainingDays(date.getTime());
                            } catch (ParseException e) {
                                    e .printStackTrace();
                            }
                            String remainingDays =  String.valueOf(mRemainingDays);
                            // The count is saved as text so that onViewCreated can show it on the
                            // next start.
                            cache.saveString("left_days",remainingDays );
                            mBinding.tvLeftDays.setText(remainingDays+" Days Left");

                        }
                    }
                }}
            // A failed request leaves the cached "left_days" and expiry date unchanged.
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

            }
        });

    }

}
