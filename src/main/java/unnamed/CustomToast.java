package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose colour tells its type: 1 success (green), 3 error (red), others grey.
 */
public class CustomToast {

    public static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;

    public static Toast make(Context context, String text, int duration, int type) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(32, 16, 32, 16);
        view.setBackgroundColor(type == 1 ? 0xFF2E7D32 : type == 3 ? 0xFFC62828 : 0xFF424242);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }
}
