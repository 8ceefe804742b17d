/*
 * Runs the login screen: the fields are pre-filled with the last saved credentials, and the login
 * button checks that both trimmed fields are non-empty before sending them to the login API
 * through RestClient. A response that is authenticated, active and not expired saves the
 * credentials, expiry date and remaining days, then opens ConnectFragment. Each other outcome
 * shows its own toast, and every path dismisses the progress dialog. The eye button toggles
 * whether the password is shown in plain text. getServers fetches a server list, upserts it into
 * Realm and prunes stored servers not matched, before also opening ConnectFragment.
 */
package app.telveDor.update;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.telveDor.DeolVpn.RestClient;
import app.telveDor.R;
import app.telveDor.databinding.LoginScrDoelBinding;
import app.telveDor.update.models.ApiResponse;
import app.telveDor.update.models.Server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment implements View.OnClickListener {
    public static LoginScrDoelBinding mBinding;
    public static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Filled by getServers only with servers from the response whose id was already stored, and
     * then used as the keep-list when stored servers are pruned.
     */
    ArrayList<Server> serverlist;
    Call<JsonObject> apiCallServers;
    Call<ApiResponse> apiCall;
    private Context mContext = null;
    private UserPreferences cache;
    private String userNameStr = null;
    private String passwordStr = null;
    /**
     * True while the password is shown in plain text; it starts false, matching a masked field.
     */
    private boolean isPassword = false;
    private Realm RealmDoelDB;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = UserPreferences.getInstance(getContext());
        RealmDoelDB = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = container.getContext();
        mBinding = DataBindingUtil.inflate(inflater, R.layout.login_scr_doel, container, false);

        serverlist = new ArrayList<>();
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBinding.btnLogin.setOnClickListener(this);
        mBinding.ibPassword.setOnClickListener(this);
        // The saved keys "pre_user_name_doel" and "pre_password_doel" are the ones LoginUser
        // writes after a successful login, so the last successful credentials reappear here; empty
        // strings are used when nothing was saved.
        mBinding.edtUserEmail.setText(UserPreferences.getInstance(getActivity()).getString("pre_user_name_doel", ""));
        mBinding.edtPassword.setText(UserPreferences.getInstance(getActivity()).getString("pre_password_doel", ""));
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

    /**
     * A login still running is cancelled with its progress dialog, since its answer would reach a
     * fragment that has no activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.cancelProgressDialog();
        if (apiCall != null) {
            apiCall.cancel();
        }
        RealmDoelDB.close();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogin) {
            // preValidation returns true when a field is missing, so a true result stops the click
            // before any request is sent.
            if (preValidation()) {
                return;
            }
            LoginUser();
        } else if (view.getId() == R.id.ibPassword) {
            showHidePassword();
        }
    }


    private void showHidePassword() {

        // Each branch flips isPassword, swaps the transformation and the icon, and puts the cursor
        // back at the end of the text, so typing continues after the last character.
        if (isPassword) {
            this.isPassword = false;
            mBinding.edtPassword.setTransformationMethod(new PasswordTransformationMethod());
            mBinding.ibPassword.setImageResource(R.drawable.ic_visibility);
            //Move the cursor at end
            mBinding.edtPassword.setSelection(mBinding.edtPassword.getText().length());
        } else {
            this.isPassword = true;
            mBinding.edtPassword.setTransformationMethod(null);
            mBinding.ibPassword.setImageResource(R.drawable.ic_visibility_off);
            mBinding.edtPassword.setSelection(mBinding.edtPassword.getText().length());
        }
    }

    private void LoginUser() {

        // The dialog is shown before the request, and every response and failure branch below
        // dismisses it; onDestroy also dismisses it if the fragment goes away first.
        Util.showProgressDialog(getContext(), "Authenticating...");
        // The base URL comes from the "pre_api_url" preference, with a fixed default when it is
        // unset; the call is kept in apiCall so onDestroy can cancel it.
        apiCall = RestClient.getInstance(cache.getString("pre_api_url", "https://vpn-backend.example/"), "").getApiServices()
                .requestForLoginAPI(mBinding.edtUserEmail.getText().toString(), mBinding.edtPassword.getText().toString());
        apiCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    Util.cancelProgressDialog();
                    // Checks run in the order authenticated, then active, then not expired, and
                    // each failing level shows its own toast. The fields are read again here
                    // rather than reusing the trimmed values from preValidation, so the untrimmed
                    // text is what gets saved.
                    if (response.body().isAuth()) {
                        if (response.body().isActive()) {
                            if (!response.body().isExpired()) {
                                String expiry_date = response.body().getExpiry_date();
                                String strUserName = mBinding.edtUserEmail.getText().toString();
                                String strPassword = mBinding.edtPassword.getText().toString();

                                cache.saveString("pre_expiry_date", expiry_date);
                                cache.saveString("pre_user_name_doel", strUserName);
                                cache.saveString("pre_password_doel", strPassword);
                                cache.saveBoolean("pre_user_is_login", true);

                                // Stays 0 when the expiry string does not parse as dd/MM/yyyy; the
                                // ParseException is only printed, so "0" is still saved under
                                // "left_days" and navigation goes ahead.
                                int no_of_left_days=0;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                    Date expiry = sdf.parse(expiry_date);
                                    System.out.println("Today is " + expiry.getTime());
                                     no_of_left_days = Util.getRemainingDays(expiry.getTime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String daysText = String.valueOf(no_of_left_days);
                                cache.saveString("left_days", daysText);
                                ((RegistrationActivity) getActivity()).openFragment(ConnectFragment.newInstance());
                            } else {
                                Toast.makeText(getContext(), "Your user has been expired!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), "Your user has been deactivated!", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Util.cancelProgressDialog();
                        Toast.makeText(getContext(), "Please enter valid information!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Util.cancelProgressDialog();
                    Toast.makeText(getContext(), "Login Failed!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Util.cancelProgressDialog();
                // A call cancelled by onDestroy arrives here too; returning early avoids a toast
                // on a fragment that may have no context.
                if (call.isCanceled()) {
                    return;
                }
                Toast.makeText(getContext(), "Response Failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getServers() {

        // The credentials come from "pre_user_name" and "pre_password", which are different keys
        // from the ones LoginUser saves.
        String strUserName = cache.getString("pre_user_name", "");
        String strPassword = cache.getString("pre_password", "");

        apiCallServers = RestClient.getInstance("https://vpn-backend.example/server-list", "").getApiServices().requestForServerApi(strUserName, strPassword);
        apiCallServers.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {

                    JsonArray jsonArray = response.body().getAsJsonArray("data");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject serverJson = jsonArray.get(i).getAsJsonObject();
                        // toString() on a JSON element gives its JSON text, quotes included, so
                        // the regex strips one leading and one trailing quote; for example
                        // "\"abc\"" becomes abc.
                        String name = serverJson.get("name").toString();
                        name = name.replaceAll("^\"|\"$", "");
                        int id = Integer.parseInt(serverJson.get("id").toString().replaceAll("^\"|\"$", ""));
                        String ip = serverJson.get("ip").toString();
                        ip = ip.replaceAll("^\"|\"$", "");

                        // The flag is lowercased, unquoted and split on "_", and its fourth part
                        // becomes the drawable name; fewer than four parts throws
                        // ArrayIndexOutOfBoundsException. getIdentifier returns 0 when no drawable
                        // has that name.
                        String flag = serverJson.get("flag").toString().toLowerCase();
                        flag = flag.replaceAll("^\"|\"$", "");
                        String[] array = flag.split("_");
                        flag = array[3];
                        final int resid = getResources().getIdentifier(flag, "drawable", getContext().getPackageName());

                        final Server server = new Server(ip, name, resid);

                        if (ip != null) {
                            // Inside one transaction per server: if a Server with the same id is
                            // already stored, it is added to serverlist, and then insertOrUpdate
                            // stores the new values either way.
                            RealmDoelDB.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    Server realm_server = RealmDoelDB.where(Server.class).equalTo("id", server.getId()).findFirst();
                                    if (realm_server != null) {
                                        serverlist.add(server);
                                    }
                                    RealmDoelDB.insertOrUpdate(server);
                                }
                            });
                        }


                    }
                    // Pruning runs only when at least one response server was already stored. Each
                    // stored server whose id matches none in serverlist is then deleted in its own
                    // transaction.
                    if (serverlist != null && serverlist.size() > 0) {
                        final RealmResults<Server> serversList = RealmDoelDB.where(Server.class).findAll();
                        for (final Server key : serversList) {
                            boolean found = false;
                            for (Server search : serverlist) {
                                if (key.getId() == search.getId()) {
                                    found = true;
                                    break;

                                }
                            }
                            if (!found) {
                                RealmDoelDB.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // The row is looked up again by id inside the transaction
                                        // and deleted only if it is still present.
                                        Server result = realm.where(Server.class).equalTo("id", key.getId()).findFirst();
                                        if (result != null) {
                                            result.deleteFromRealm();
                                        }
                                    }
                                });
                            }
                        }
                    }

                } else {
                    Log.w("Info", "Failed to get token");
                }
                // The dialog is dismissed and ConnectFragment opened whether or not the response
                // succeeded; onFailure does neither.
                Util.cancelProgressDialog();
                ((RegistrationActivity) getActivity()).openFragment(ConnectFragment.newInstance());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * The trimmed values are kept in fields, and the username is checked first, so at most one
     * field shows "Required" per tap. The return value is true when input is missing and false
     * when both fields are filled.
     */
    private boolean preValidation() {
        this.userNameStr = mBinding.edtUserEmail.getText().toString().trim();
        this.passwordStr = mBinding.edtPassword.getText().toString().trim();

        if (Util.isNullOrEmptyString(userNameStr)) {
            mBinding.edtUserEmail.setError("Required");
            return true;
        } else if (Util.isNullOrEmptyString(passwordStr)) {
            mBinding.edtPassword.setError("Required");
            return true;
        } else {
            return false;
        }
    }
}
