package unnamed;

import org.json.JSONObject;

/**
 * Told of the server entry that ServerDialog made.
 */
public interface ServerSaveListener {
    /**
     * Called on the main thread from the dialog's Save click, at most once per click and only when
     * the host is not empty.
     */
    void onSave(JSONObject server);
}
