/*
 * Shows either the login or the connect screen in one container, signs in to Firebase anonymously,
 * and keeps a local Realm store of active servers and subscription products in step with Firestore
 * through snapshot listeners. onCreate picks the first screen from a stored login flag, opens the
 * Realm, looks up a trial record and starts the sign-in. Only a successful sign-in attaches the
 * two listeners. It also fetches network info through two chained HTTP requests. onResume binds a
 * VPNConnector whose updates open the service dialog and record the connection state, and onPause
 * unbinds it. onDestroy removes the listeners before closing the Realm their callbacks write to.
 */
package app.telveDor.update;

import am.appwise.components.ni.NoInternetDialog;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.telveDor.R;
import app.telveDor.core.OpenVpnService;
import app.telveDor.core.ProfileManager;
import app.telveDor.core.VPNConnector;
import app.telveDor.update.base.BaseActivity;
import app.telveDor.update.models.Server;
import app.telveDor.update.models.SkuName;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity {
  LoginFragment loginFragment;
  ConnectFragment connectFragment;

  public interface OnBackPressedListener {
    void doBack();
  }
  /**
   * Static, so every instance shares it. onCreate sets it to true, and onBackPressed reads it:
   * true sends the task to the background instead of swapping screens.
   */
  public static boolean Fragment_one;
  private FirebaseAuth mAuth;
  protected FirebaseFirestore rootRef;

  private VPNConnector mConn;
  /**
   * Last connection state reported through updateUI. The starting value stays until the first
   * update that differs from it.
   */
  private int mConnectionState = 6;
  private NotificationManager iNotificationManager;
  /**
   * Opened in onCreate and closed in onDestroy. Both listener callbacks write through this
   * instance, so they must not run after it is closed.
   */
  public Realm onionDB;
  private UserPreferences cache;
  public List<Server> serverList;
  private static final String default_notification_channel_id = "default";
  public static final String NOTIFICATION_CHANNEL_ID = "10001" ;
  public static final String TAG = RegistrationActivity.class.getSimpleName();
  private static final String NOTIFICATION_CHANNEL_IDD="101";
  SkuName skuName=null;
  String NameSKu=null;
  String skuNamee=null;
  /**
   * Every SKU the subscription listener stores is appended here, and the list is not cleared in
   * this class. The prune step compares stored rows against everything gathered so far.
   */
  public ArrayList<SkuName> skuNameArrayList = new ArrayList<>();
  Server server = null;
  NoInternetDialog noInternetDialog;
  /**
   * Both stay null unless anonymous sign-in succeeds, which is why onDestroy checks them before
   * removing.
   */
  ListenerRegistration serversListener, subscriptionListener;


  protected OnBackPressedListener onBackPressedListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_registration);

    cache = UserPreferences.getInstance(this);
    mAuth = FirebaseAuth.getInstance();
    rootRef = FirebaseFirestore.getInstance();
    serverList = new ArrayList<Server>();
    Fragment_one = true;

    // An unset preference reads as false, so a first launch gets the login screen.
    boolean is_user_registered = UserPreferences.getInstance(this).getBoolean("pre_user_is_login", false);
    if (!is_user_registered) {

      loginFragment = LoginFragment.newInstance();
      openFragment(loginFragment);

    } else {

      connectFragment = ConnectFragment.newInstance();
      openFragment(connectFragment);

    }

    onionDB = Realm.getDefaultInstance();
    // Runs before sign-in completes. The trial lookup and the sign-in finish in whichever order
    // Firebase answers them.
    CheckTrial();
    mAuth.signInAnonymously()
      .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(Task<AuthResult> task) {
          if (task.isSuccessful()) {
            // Sign in success, load the server list
            Log.d(TAG, "signInAnonymously:success");
            mAuth.getCurrentUser();

            // Both listeners attach only after sign-in succeeds. On failure neither runs and the
            // user sees a toast.
            getServers();
            getSubscripition();
          } else {
            // If sign in fails, display a message to the user.
            Log.w(TAG, "signInAnonymously:failure", task.getException());
            Toast.makeText(RegistrationActivity.this, "Authentication failed.",
              Toast.LENGTH_SHORT).show();
          }
        }
      });

    Intent intent = getIntent();

    // Passes the launch intent through the same path as later intents. The connect screen is not
    // drawn yet, so a "msg" extra on the starting intent is skipped and the screen shows the state.
    onNewIntent(intent);
    LoadNetworkInfo();
  }

  /**
   * Makes two chained GET requests: the first gets the device's public address as plain text, and
   * the second appends that text to an info URL and stores the "as" field of the JSON reply. Both
   * URLs come from preferences, with built-in defaults. A failure at either step is ignored and
   * leaves the stored value as it was.
   */
  public void LoadNetworkInfo() {
    // Instantiate the RequestQueue.
    RequestQueue queue = Volley.newRequestQueue(this);
    String url = cache.getString("pre_ip_echo_url", "http://ifconfig.me/ip");

// Request a string response from the provided URL.
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
      new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          RequestQueue queue = Volley.newRequestQueue(RegistrationActivity.this);
          String url = cache.getString("pre_ip_info_url", "http://ip-api.com/json/") + response;
          StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                try {
                  JSONObject obj = new JSONObject(response);
                  // A reply without "as", or one that is not JSON, throws JSONException, so the
                  // stack trace is printed and nothing is saved.
                  cache.saveString("pre_network_info", obj.get("as").toString());

                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
          });
          queue.add(stringRequest);
        }
      }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }
    });
    queue.add(stringRequest);
  }

  public void setOnBackPressedListener(RegistrationActivity.OnBackPressedListener onBackPressedListener) {
    this.onBackPressedListener = onBackPressedListener;
  }

  @Override
  public void onDestroy() {
    onBackPressedListener = null;
    if (serversListener != null)
      serversListener.remove();
    if (subscriptionListener != null)
      subscriptionListener.remove();
    // Closed only after both listeners are removed, so no further snapshot callback reaches a
    // closed Realm.
    onionDB.close();
    super.onDestroy();

  }


  @Override
  protected void onResume() {
    UserPreferences userPreferences = UserPreferences.getInstance(this);
    boolean update = userPreferences.getBoolean("pre_update_pending", false);
    // When an update is pending, this calls the inherited back handling directly rather than this
    // class's override, which would only move the task to the back.
    if(update)
      super.onBackPressed();

    super.onResume();
    // A new connector is made on every resume. onPause unbinds it, so the two must stay paired.
    mConn = new VPNConnector(this, true) {
      @Override
      public void onUpdate(OpenVpnService service) {
        updateUI(service);
      }
    };
  }

  @Override
  protected void onPause() {
    // Relies on onResume having created mConn. The dialog is stopped before the connector unbinds.
    mConn.stopActiveDialog();
    mConn.unbind();
    super.onPause();

  }


  private void CheckTrial() {

    String android_id = Settings.Secure.getString(this.getContentResolver(),
      Settings.Secure.ANDROID_ID);
    // An empty device id shows a toast and skips the trial lookup, so no trial data is cached.
    if (TextUtils.isEmpty(android_id)) {
      Util.showToastMsg(this, "Rooted device is not allowed to use VPN. ");
     return;
    }

    // The trial document is keyed by the device's ANDROID_ID. A missing document or a failed read
    // leaves the cached trial values unchanged.
    rootRef.collection("TrialUsers").document(android_id)
      .get()
      .addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
        @Override
        public void onComplete(Task<DocumentSnapshot> task) {
          if (task.isSuccessful()) {
            DocumentSnapshot documentSnapshot = task.getResult();
            if (documentSnapshot.exists()) {
              Date t = documentSnapshot.getDate("ExpiryDate");
              long expTime = t.getTime();
              // The expiry is stored as epoch milliseconds, taken from the document's ExpiryDate
              // timestamp.
              cache.saveLong("pre_trial_expiry", expTime);
              cache.saveBoolean("pre_is_demo_taken", true);
            }

          }
        }
      });
  }

  //Load Servers data from FireBaseServer

  private void getServers() {
    // This is a snapshot listener, so the body below runs again on every change to active servers,
    // not just once, until onDestroy removes it. Profiles are cleared only once, before listening
    // starts.
    ProfileManager.ClearProfiles();
    // The query only matches documents whose IsActive is true, so servers switched off in
    // Firestore stop arriving here.
    serversListener = rootRef.collection("Servers").whereEqualTo("IsActive",true)
      .addSnapshotListener(new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(@Nullable QuerySnapshot snapshots,
                            @Nullable FirebaseFirestoreException e) {
          // A listener error returns early, leaving serverList, the Realm store and the cached
          // server as they were.
          if (e != null) {
            System.err.println("Listen failed:" + e);
            return;
          }

          for (DocumentSnapshot doc : snapshots.getDocuments()) {
            Log.d(TAG, doc.getId() + " => " + doc.getData());

            // A document missing any of these fields throws on toString. The empty catch then
            // skips just that document and the loop goes on.
            try {
              String Flag = doc.get("Flag").toString();
              String Ip = doc.get("IP").toString();
              String Password = doc.get("Password").toString();
              String ServerName = doc.get("ServerName").toString();
              String UserName = doc.get("UserName").toString();
              Boolean IsActive = Boolean.parseBoolean(doc.get("IsActive").toString());
              int Priority = Integer.parseInt(doc.get("Priority").toString());
              String CFId = doc.get("CFId").toString();
              server = new Server(Ip, Password, ServerName, UserName, Flag, IsActive, Priority, CFId,0,false);
              server.setCountry(Flag);

              onionDB.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                  // When a row with the same CFId already exists, its fields are overwritten and
                  // its connection-fail mark is cleared.
                  Server s = onionDB.where(Server.class).equalTo("CFId", server.getCFId()).findFirst();

                  if (s != null) {
                    s.setIp(server.getIp());
                    s.setFlag(server.getFlag());
                    s.setServerName(server.getServerName());
                    s.setIsActive(server.getIsActive());
                    s.setPriority(server.getPriority());
                    s.setUserName(server.getUserName());
                    s.setPassword(server.getPassword());
                    s.setCountry(server.getCountry());
                    s.setConnectionfail(false);

                    onionDB.insertOrUpdate(server);

                  }
                }
              });
              if (server != null)
                serverList.add(server);

              // The server is written again in its own transaction, so a document with no stored
              // row is saved as well.
              onionDB.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                  onionDB.insertOrUpdate(server);

                }
              });


            } catch (Exception ex) {
            }
          }

          // The server already cached takes priority. If none is cached, the first stored row with
          // Priority 1 is used, and failing that any first row. For example, with nothing cached
          // and rows of priorities 2 and 1, the priority-1 row is chosen and saved.
          Server s = cache.getServer();
          if (s == null) {
            s = onionDB.where(Server.class).equalTo("Priority", 1).findFirst();
            if (s != null)
              cache.saveServer(s);
            else {
              s = onionDB.where(Server.class).findFirst();
              // If the store is empty, findFirst gives null and that null is what gets saved.
              cache.saveServer(s);
            }
          }
          // Pruning needs at least one collected server, so an error-free but empty result never
          // wipes the stored rows.
          if (serverList != null && serverList.size() > 0) {
            List<Server> servers = onionDB.where(Server.class).findAll();
            for (Server s1 : servers) {
              // Only rows without a match are deleted.
              boolean found = false;
              for (Server se : serverList) {
                // Matching is by CFId alone. Since serverList keeps entries from earlier events, a
                // row survives if any event so far delivered its CFId.
                if (s1.getCFId().equals(se.getCFId())) {
                  found = true;
                  break;
                }
              }
              if (!found)
                onionDB.executeTransaction(new Realm.Transaction() {
                  @Override
                  public void execute(Realm realm) {
                    Server s = realm.where(Server.class).equalTo("CFId", s1.getCFId()).findFirst();
                    Server s2 = realm.where(Server.class).equalTo("IsActive",s1.getIsActive()).findFirst();
                    if(s2.equals("false"))
                    {
                      s2.deleteFromRealm();
                    }

                    // The row whose CFId was not found is deleted inside its own transaction.
                    if (s != null)
                      s.deleteFromRealm();
                  }
                });
            }
          }
          // Copies the selected server's credentials into preferences for the connection, when
          // there is one.
          if (s != null) {
            // Credentials come from whichever server was selected above. When there is none, the
            // stored ones are left untouched.
            cache.saveString("pre_user_name", s.getUserName());
            cache.saveString("pre_password", s.getPassword());
          }
        }
      });
  }

  //Load subscription data from FireBaseServer

  public void getSubscripition() {
    // Only documents with IsAvailable true are listened to. An error callback arrives with null
    // snapshots and does nothing.
    subscriptionListener = rootRef.collection("Subscription").whereEqualTo("IsAvailable",true)
      .addSnapshotListener(new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(@Nullable QuerySnapshot snapshots,
                            @Nullable FirebaseFirestoreException e) {
          if (snapshots != null) {

            for (DocumentSnapshot doc : snapshots.getDocuments()) {

              try {


                // PackageName serves both as the constructor value and as the product ID, and
                // ProductID is the field the prune step matches on.
                skuName = new SkuName(doc.get("PackageName").toString());
                skuName.setProductID(doc.get("PackageName").toString());

                onionDB.executeTransaction(new Realm.Transaction() {
                  @Override
                  public void execute(Realm realm) {
                    onionDB.insertOrUpdate(skuName);
                    skuNameArrayList.add(skuName);

                  }
                });
                // This prune runs once for each document, inside the loop, against the SKUs
                // gathered up to that point. Stored SKUs whose ProductID is not yet in the list
                // are deleted.
                if(skuNameArrayList!=null && skuNameArrayList.size()>0)
                {
                  List<SkuName> skuNames = onionDB.where(SkuName.class).findAll();
                  for (final SkuName s1 :skuNames)
                  {
                    boolean found = false;
                    for(SkuName skuName : skuNameArrayList){
                      if(s1.getProductID().equals(skuName.getProductID())){
                        found = true;
                        break;

                      }

                    }
                    if (!found)
                      onionDB.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm)
                        {
                          SkuName skuName = realm.where(SkuName.class).equalTo("ProductID", s1.getProductID()).findFirst();
                          if (skuName != null)
                            skuName.deleteFromRealm();
                        }
                      });
                  }
                }


              } catch (Exception ex) {
              }

            }


          }

        }


      });
  }






  /**
   * Returns an intent that opens this activity without starting it. getInstance, below, starts it
   * directly.
   */
  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, RegistrationActivity.class);
    return intent;
  }

  @Override
  public void onBackPressed()
  {
    // When the flag is false, back shows the connect screen. This relies on connectFragment having
    // been created.
    if(Fragment_one)
    {
      moveTaskToBack(true);
    }
    else
    {
      openFragment(connectFragment);
    }

  }

  /**
   * Replaces whatever is in the container without adding to the back stack, so back presses are
   * handled by onBackPressed, not by the fragment manager.
   */
  public void openFragment(Fragment fragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.container, fragment);
    transaction.commit();
  }

  public static void getInstance(Context context) {
    Intent intent = new Intent(context, RegistrationActivity.class);
    context.startActivity(intent);
  }


  @Override
  public void onStop() {
    super.onStop();

  }


  /**
   * Called on each service update while bound. It asks the service to start its dialog every time
   * and records the state only when it changes.
   */
  private void updateUI(OpenVpnService service) {
    int connectionState = service.getConnectionState();
    service.startActiveDialog(this);

    if (mConnectionState != connectionState) {
      mConnectionState = connectionState;
    }
  }

  /**
   * Does nothing if the connect screen was never created, for example when only the login screen
   * was shown.
   */
  public void disconnectVPN() {
    if (connectFragment != null) {
      connectFragment.stop_vpn();
    }
  }

  /**
   * The selection callback is empty, so choosing a row here does not feed back into this activity.
   */
  private void showBestLocation() {
    Fragment fragment = SpinnerDialogFragment.getInstance(1, serverList, new SpinnerItemCheckListener() {
      @Override
      public void onCheckChange(int pos) {
      }
    });
    openFragment(fragment);
  }


  /**
   * Logs the message as an error, then shows it in a dialog with a single OK button.
   */
  void complain(String message) {
    Log.e(TAG, "**** Onion Error: " + message);
    alert("Error: " + message);
  }

  void alert(String message) {
    AlertDialog.Builder bld = new AlertDialog.Builder(this);
    bld.setMessage(message);
    bld.setNeutralButton("OK", null);
    Log.d(TAG, "Showing alert dialog: " + message);
    bld.create().show();
  }


  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Bundle bundle = intent.getExtras();
    // Only intents that carry a "msg" extra change the screen. Any other intent passes through
    // unchanged.
    if (bundle != null && bundle.containsKey("msg")) {
      String msg = bundle.getString("msg");
      // Reaches into ConnectFragment's static binding, which is null until a connect screen is
      // drawn.
      if (ConnectFragment.mBinding != null)
        ConnectFragment.mBinding.tvStatus.setText(msg);

    }

  }


  /**
   * Posts a notification whose tap and action both reopen this activity with "msg" set to
   * "connected". That extra ends up in onNewIntent and updates the status text.
   */
  public void createNotification(View view) {
    Intent intent = new Intent(this, RegistrationActivity.class);
    intent.putExtra("msg", "connected");
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setAction(Intent.ACTION_MAIN);
    // With CLEAR_TOP and SINGLE_TOP, a running instance at the top receives the intent through
    // onNewIntent instead of a new instance being created.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, default_notification_channel_id);
    builder.setSmallIcon(R.drawable.ic_launcher_foreground);
    builder.setContentTitle("Connected");
    builder.setContentText("Do you want to dissconnect Server");
    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    builder.addAction(R.drawable.ic_launcher_background, "DissConnect", pendingIntent);
    builder.setContentIntent(pendingIntent);
    builder.setAutoCancel(true);
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // On Android O and later a channel must exist, so the builder is moved from the default
    // channel id to NOTIFICATION_CHANNEL_ID, and that channel is created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
      builder.setChannelId(NOTIFICATION_CHANNEL_ID);
      notificationManager.createNotificationChannel(notificationChannel);
    }
    // The id comes from the current time cut down to int. Calls made at different milliseconds get
    // different ids, so each posts a separate notification instead of replacing the last one.
    int pendingIntentId = (int) System.currentTimeMillis();
    Notification notification = builder.build();
    notificationManager.notify(pendingIntentId, notification);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results are only logged. No request code triggers any action.
    Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
  }


}
