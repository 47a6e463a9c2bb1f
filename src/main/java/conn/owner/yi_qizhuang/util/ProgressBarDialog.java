/*
 * Keeps the last progress and maximum in bytes and redraws the bar and both labels from them
 * whenever either changes, so the two setters can be called in any order.
 */
package conn.owner.yi_qizhuang.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import conn.owner.yi_qizhuang.R;

/**
 * Download progress: a bar with the percentage and "done/total" in KB. The view is built in the
 * constructor, so progress can be set before the dialog shows.
 */
public class ProgressBarDialog extends AlertDialog {
    private View view;
    private ProgressBar progressBar;
    private TextView tvPercent;
    private TextView tvNumber;
    private double progress;
    private double max;

    public ProgressBarDialog(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        tvPercent = (TextView) view.findViewById(R.id.progress_percent);
        tvNumber = (TextView) view.findViewById(R.id.progress_number);
        // The bar counts in percent, not bytes, so a byte total of any size fits its int range.
        progressBar.setMax(100);
        // The back key and outside touches do not close it, so it stays until code dismisses it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    public void setDProgress(double progress) {
        this.progress = progress;
        refresh();
    }

    public void setDMax(double max) {
        this.max = max;
        refresh();
    }

    private void refresh() {
        // The percent is truncated, not rounded: 51200 of 204800 bytes gives 25. While max is 0 or
        // less, as it is before setDMax is first called, the bar shows 0 rather than dividing by
        // zero.
        int percent = max > 0 ? (int) (progress * 100 / max) : 0;
        progressBar.setProgress(percent);
        tvPercent.setText(percent + "%");
        // Both byte counts are truncated to whole KB, so 51200 and 204800 bytes read 50/200KB, and
        // anything under 1024 bytes reads 0.
        tvNumber.setText((long) (progress / 1024) + "/" + (long) (max / 1024) + "KB");
    }
}
