package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the pre-AndroidX support library's AppCompatActivity (com.android.support:
 * appcompat-v7, which no registry here serves), named by the served JZ player AAR (cn.jzvd 6.4.1).
 * The SDK's screens are AndroidX activities, so the player never meets one of these and takes its
 * plain-Activity path.
 */
public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return null;
    }
}
