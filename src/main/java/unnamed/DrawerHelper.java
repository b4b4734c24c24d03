package unnamed;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Gives the drawer toggle of the activity's drawer, once the drawer is on screen.
 */
public class DrawerHelper {

    private final Activity activity;
    private ActionBarDrawerToggle toggle;

    public DrawerHelper(Activity activity) {
        this.activity = activity;
    }

    public ActionBarDrawerToggle getToggle() {
        if (toggle == null) {
            DrawerLayout drawer = activity.findViewById(org.slimfast.tunnel.R.id.drawer);
            if (drawer != null) {
                toggle = new ActionBarDrawerToggle(activity, drawer,
                    org.slimfast.tunnel.R.string.app_name, org.slimfast.tunnel.R.string.app_name);
            }
        }
        return toggle;
    }
}
