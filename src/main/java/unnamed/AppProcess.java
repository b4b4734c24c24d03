package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import https.socks.android.MainActivity;

/**
 * Ends the app's process, after relaunching the main screen or after closing the task.
 */
public class AppProcess {

    public static void restart(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    public static void exit(Activity activity) {
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
