/*
 * Fills each closed and drop-down spinner row with the entry's "Name" string, replacing the
 * JSONObject text that ArrayAdapter puts there.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Spinner adapter over config entries, showing each entry's "Name". The int given is the
 * spinner's view id, not a layout.
 */
public class ServerAdapter extends ArrayAdapter<JSONObject> {

    public ServerAdapter(Context context, int spinnerId, ArrayList<JSONObject> items) {
        // spinnerId is not used. Both row layouts are the platform spinner layouts, whose root is
        // a TextView; name relies on that in its cast.
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return name(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return name(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * optString gives an empty label for an entry with no Name.
     */
    private View name(View view, int position) {
        ((TextView) view).setText(getItem(position).optString("Name"));
        return view;
    }
}
