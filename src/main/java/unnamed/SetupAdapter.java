package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over the setup modes. The int given is the spinner's view id, not a layout.
 */
public class SetupAdapter extends ArrayAdapter<String> {

    /**
     * spinnerId is not used. The entries show the given strings in array order.
     */
    public SetupAdapter(Context context, int spinnerId, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
