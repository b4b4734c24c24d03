package https.socks.android.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setTextSize(18);
        text.setText(getString(org.slimfast.tunnel.R.string.app_name) + "\nVersion " + version);
        setContentView(text);
    }
}
