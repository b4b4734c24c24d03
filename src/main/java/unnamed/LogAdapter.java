package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tunnel log, one line per entry, and keeps the newest line in view.
 */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LineHolder> implements TunnelStatus.LogListener {

    static class LineHolder extends RecyclerView.ViewHolder {
        LineHolder(TextView view) {
            super(view);
        }
    }

    private final LinearLayoutManager layoutManager;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<TunnelStatus.LogItem> lines = new ArrayList<>();

    public LogAdapter(LinearLayoutManager layoutManager, Context context) {
        this.layoutManager = layoutManager;
        this.context = context;
    }

    /**
     * Shows the log as it is and follows it from now on.
     */
    public void start() {
        TunnelStatus.addLogListener(this);
        onLogChanged();
    }

    @Override
    public void onLogChanged() {
        handler.post(() -> {
            lines = TunnelStatus.getLog();
            notifyDataSetChanged();
            if (!lines.isEmpty()) {
                layoutManager.scrollToPosition(lines.size() - 1);
            }
        });
    }

    public int getLogCount() {
        return lines.size();
    }

    public String getLogText(int position) {
        TunnelStatus.LogItem item = lines.get(position);
        String message = item.message != null ? item.message : context.getString(item.resId);
        return item.time + " " + message;
    }

    public void clear() {
        TunnelStatus.clearLog();
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        ((TextView) holder.itemView).setText(getLogText(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }
}
