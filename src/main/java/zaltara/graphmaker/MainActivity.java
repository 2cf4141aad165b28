/*
 * Entry activity that only chooses which screen to open from the saved currentActivity value. 0
 * opens GraphActivity, 1 opens Graph3DActivity and 2 opens FunctionZActivity; any other value
 * opens nothing.
 */
package zaltara.graphmaker;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import settings.SettingsState;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent newLaunch;
        super.onCreate(savedInstanceState);
        int currentActivity = SettingsState.getInstance().currentActivity;
        if (currentActivity != 0) {
            switch (currentActivity) {
                case 1:
                    newLaunch = new Intent(this, Graph3DActivity.class);
                    break;
                case 2:
                    newLaunch = new Intent(this, FunctionZActivity.class);
                    break;
                default:
                    // An unknown value starts no activity, so the app only closes this launcher.
                    newLaunch = null;
                    break;
            }
        } else {
            newLaunch = new Intent(this, GraphActivity.class);
        }
        if (newLaunch != null) {
            startActivity(newLaunch);
        }
        // finish runs in every case, so this launcher never stays on the back stack.
        finish();
    }
}
