package com.ss.android.application.app.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.article.pagenewark.R;

import java.util.List;

/**
 * The language dialog's rows: each shows a language's name and reports its click with its position.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {

    public interface OnLanguageClickListener {
        void onLanguageClick(LanguageItem language, int position);
    }

    private final Context context;
    private final List<LanguageItem> languages;
    private OnLanguageClickListener listener;

    public LanguageAdapter(Context context, List<LanguageItem> languages) {
        this.context = context;
        // The list is kept, not copied. Changes to it need the adapter's notify calls to show.
        this.languages = languages;
    }

    public void setOnLanguageClickListener(OnLanguageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, or this cast throws.
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.language_dialog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final LanguageItem item = languages.get(position);
        holder.text.setText(item.getTitle());
        // Set on every bind, because a recycled holder may now show another language.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets the
                // click.
                if (listener != null) {
                    // The position is read at click time because rows may have moved since
                    // binding. It can be -1 (NO_POSITION) during a layout change.
                    listener.onLanguageClick(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
