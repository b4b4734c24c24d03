package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Spinner adapter over the config's payloads, showing each entry's "Name".
 */
public class PayloadAdapter extends ServerAdapter {

    /**
     * The same as ServerAdapter: spinnerId is passed on and never used as a layout.
     */
    public PayloadAdapter(Context context, int spinnerId, ArrayList<JSONObject> items) {
        super(context, spinnerId, items);
    }
}
