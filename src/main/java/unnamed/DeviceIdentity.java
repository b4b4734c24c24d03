package unnamed;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id of this device, made from its build fields.
 */
public class DeviceIdentity {

    public static String get() {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
            + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(fields.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
