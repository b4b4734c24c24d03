package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

/**
 * The version number (versionCode) of the installed build.
 */
public class ConfigVersion {

    public static int get(Context context) throws IOException {
        try {
            return context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }
}
