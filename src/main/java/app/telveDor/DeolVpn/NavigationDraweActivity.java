/*
 * An activity whose creation only sets the navigation drawer layout as its content, with no other
 * setup.
 */
package app.telveDor.DeolVpn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.telveDor.R;

public class NavigationDraweActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawe);
    }

}
