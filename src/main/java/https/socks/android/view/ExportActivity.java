package https.socks.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import https.socks.android.activities.BaseActivity;
import unnamed.ConfigFile;
import unnamed.ConfigManager;

/**
 * Writes the config that ConfigManager reads, as stored (encrypted), to a file that the user
 * creates.
 */
public class ExportActivity extends BaseActivity {

    static final int CREATE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new ConfigManager(this).getFile() == null) {
            Toast.makeText(this, "No config to export", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (savedInstanceState == null) {
            Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            create.addCategory(Intent.CATEGORY_OPENABLE);
            create.setType("text/plain");
            create.putExtra(Intent.EXTRA_TITLE, "config.txt");
            startActivityForResult(create, CREATE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATE_REQUEST && resultCode == RESULT_OK && data != null) {
            try (OutputStream out = getContentResolver().openOutputStream(data.getData())) {
                String name = new ConfigManager(this).getFile().getName();
                out.write(new ConfigFile(this, name).read().getBytes(StandardCharsets.UTF_8));
                Toast.makeText(this, "Config exported", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "Export failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }
}
