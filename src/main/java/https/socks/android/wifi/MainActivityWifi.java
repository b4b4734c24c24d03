package https.socks.android.wifi;

import android.os.Bundle;
import android.widget.TextView;

import https.socks.android.activities.BaseActivity;
import unnamed.AppSettings;
import unnamed.NetUtils;
import unnamed.TunnelStatus;

/**
 * Tells other devices on the Wi-Fi where to find the tunnel's local proxy: this device's address
 * and the proxy port, or that the tunnel is not running.
 */
public class MainActivityWifi extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setTextSize(18);
        if (TunnelStatus.isTunnelActive()) {
            String port = new AppSettings(this).getPrefs().getString(AppSettings.LOCAL_PORT, "1080");
            text.setText("Address: " + NetUtils.getLocalIp() + "\nProxy port: " + port);
        } else {
            text.setText("The tunnel is not running");
        }
        setContentView(text);
    }
}
