/*
 * A single Robolectric test that launches the main screen and checks its starting state. It
 * expects the Start button label, a two-page view pager, the toolbar, and the setup switch and
 * server spinner shown, with the setup mode spinner hidden.
 */
package https.socks.android;

import static https.socks.android.TestHost.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.slimfast.tunnel.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void mainScreenStartsWithItsControls() {
        MainActivity activity = launch();
        assertEquals("Start", ((Button) activity.findViewById(R.id.activity_starterButtonMain)).getText().toString());
        // The pager's adapter must hold exactly two pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.toolbar_main));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ckSetup).getVisibility());
        assertEquals(View.VISIBLE, ((Spinner) activity.findViewById(R.id.serverSpinner)).getVisibility());
        // The mode spinner stays hidden until the setup switch is checked, as MainScreenJobsTest
        // shows.
        assertEquals(View.GONE, activity.findViewById(R.id.setupSpinner).getVisibility());
    }
}
