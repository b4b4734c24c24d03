package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A text file in the app's files folder.
 */
public class ConfigFile {

    private final File file;

    public ConfigFile(Context context, String name) {
        file = new File(context.getFilesDir(), name);
    }

    public String read() throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
