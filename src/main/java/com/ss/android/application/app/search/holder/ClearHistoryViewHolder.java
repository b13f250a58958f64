/*
 * List row that offers clearing the whole search history behind a confirmation dialog. Tapping the
 * text opens an alert; confirming calls the listener's onClearHistory, cancelling calls its
 * onMoreClick, and either choice is then reported as a click event with "clear" or "cancel".
 */
package com.ss.android.application.app.search.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.search.view.SearchActionListener;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSTextView;

public class ClearHistoryViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private SearchActionListener callback;

    public ClearHistoryViewHolder(
        View itemView, SearchActionListener callback) {
        super(itemView);
        this.callback = callback;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        // The item view's context is kept because the dialog builder and its string lookups need
        // it later.
        context = itemView.getContext();
        SSTextView clear = (SSTextView) itemView.findViewById(R.id.clear_history_text);
        clear.setText(R.string.search_clear_history);
        clear.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                showClearDialog();
            }
        });
    }

    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.clear_history_title))
            .setPositiveButton(context.getString(R.string.clear_history_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null; the dialog still closes and the choice is
                        // still reported.
                        if (callback != null) {
                            callback.onClearHistory();
                        }
                        // The event is sent after the callback, so the choice is recorded even
                        // when no listener is set.
                        trackChoice("clear");
                    }
                })
            .setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onMoreClick();
                        }
                        trackChoice("cancel");
                    }
                });
        // A new dialog is built on each tap, and nothing keeps a reference to it for later
        // dismissal.
        builder.create().show();
    }

    private void trackChoice(String choice) {
        StatEventParams.ClearSearchHistoryClickEvent event = new StatEventParams.ClearSearchHistoryClickEvent();
        // mChoose receives either "clear" or "cancel", from the two dialog button handlers.
        event.mChoose = choice;
        EventReporter.reportEvent(event);
    }

}
