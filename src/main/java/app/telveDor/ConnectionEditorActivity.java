/*
 * Shows a small form built in code, with two text fields and a save button, to edit a profile held
 * by ProfileManager. The profile is found by the UUID string in the extra named after the package
 * plus ".profileUUID". Saving writes both fields straight into that profile object and closes the
 * screen, so the change is kept only in memory.
 */
package app.telveDor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.telveDor.core.ProfileManager;

/** Edits a profile's name and server. */
public class ConnectionEditorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VpnProfile profile = ProfileManager.get(getIntent().getStringExtra(getPackageName() + ".profileUUID"));
        final EditText name = new EditText(this);
        final EditText server = new EditText(this);
        name.setText(profile.getName());
        server.setText(profile.mServerName);
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile.mName = name.getText().toString();
                profile.mServerName = server.getText().toString();
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(server);
        layout.addView(save);
        setContentView(layout);
    }
}
