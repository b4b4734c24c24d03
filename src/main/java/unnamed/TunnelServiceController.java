package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.slipkprojects.ultrasshservice.SocksHttpService;

/**
 * Starts the tunnel service, and stops it through its local stop broadcast.
 */
public class TunnelServiceController {

    public static void start(Context context) {
        context.startService(new Intent(context, SocksHttpService.class));
    }

    /**
     * Only a receiver registered with LocalBroadcastManager in this process for ACTION_STOP sees
     * this. If none is registered, nothing stops.
     */
    public static void stop(Context context) {
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(new Intent(SocksHttpService.ACTION_STOP));
    }
}
