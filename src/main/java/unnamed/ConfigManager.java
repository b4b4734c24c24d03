package unnamed;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the stored config: the encrypted file that was written last, read afresh on each call.
 * Without a readable file the lists are empty.
 */
public class ConfigManager {

    public static final String KEY = "tunnel-config-key";

    /** The names that the config is written under: paste, update, file import, added server. */
    private static final long[] FILES = {
        3136781170740274513L, 3136760288609281361L, 3136778658184406353L, 3136787527291872593L
    };

    private final Context context;

    public ConfigManager(Context context) {
        this.context = context;
    }

    /** The config file that was written last, or null when there is none. */
    public File getFile() {
        File latest = null;
        for (long id : FILES) {
            File file = new File(context.getFilesDir(), StringDecoder.decode(id));
            if (file.exists() && (latest == null || file.lastModified() >= latest.lastModified())) {
                latest = file;
            }
        }
        return latest;
    }

    private JSONObject read() {
        try {
            String text = new ConfigFile(context, getFile().getName()).read();
            return new JSONObject(CryptoUtil.decrypt(KEY, text));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public JSONArray getServers() {
        JSONArray servers = read().optJSONArray(StringDecoder.decode(3136787553061676369L));
        return servers != null ? servers : new JSONArray();
    }

    public JSONArray getPayloads() {
        JSONArray payloads = read().optJSONArray(StringDecoder.decode(3136761886337115473L));
        return payloads != null ? payloads : new JSONArray();
    }

    public String getVersion() {
        return read().optString(StringDecoder.decode(3136761972236461393L), "0");
    }

    public String getLinks() {
        return read().optString(StringDecoder.decode(3136762053840840017L), "");
    }

    /**
     * Compares dotted version numbers part by part. A version that is not a number is not newer.
     */
    public boolean isNewer(String newVersion, String current) {
        String[] a = newVersion.trim().split("\\.");
        String[] b = current.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }
}
