package https.socks.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import https.socks.android.activities.BaseActivity;
import unnamed.AppProcess;
import unnamed.ConfigManager;
import unnamed.CryptoUtil;
import unnamed.StringDecoder;

/**
 * Lets the user pick a config file, checks that it decrypts, stores it as the config file and
 * restarts the app.
 */
public class ImportActivity extends BaseActivity {

    static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType("*/*");
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            String content = new String(text.toByteArray(), StandardCharsets.UTF_8).trim();
            CryptoUtil.decrypt(ConfigManager.KEY, content);
            File file = new File(getFilesDir(), StringDecoder.decode(3136781170740274513L));
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            AppProcess.restart(this);
        } catch (Exception e) {
            Toast.makeText(this, "Not a valid config file", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
