/*
 * Shows a list of LanguageLocale entries as single-choice rows, each with a text label and a radio
 * button. A SingleSelector keeps the chosen locale together with its list position. Each bind
 * checks the radio only for the row whose locale equals the selected one. A tap moves the
 * selection and redraws both the old row and the new row, and getSelectedLocale reads the current
 * choice.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talravik.app.R;
import com.talravik.app.db.LanguageLocale;
import com.talravik.app.util.SingleSelector;

import java.util.List;

public class LanguageRecyclerViewAdaptor extends BaseRecyclerViewAdaptor<LanguageLocale, LanguageRecyclerViewAdaptor.LanguageViewHolder> {

    private SingleSelector<LanguageLocale> selectedLocale;

    public LanguageRecyclerViewAdaptor(Context context, List<LanguageLocale> data, LanguageLocale currentLanguage) {
        super(context, data);

        // The position comes from indexOf, so it is -1 when currentLanguage is not in data, even
        // though the locale itself is still stored as selected.
        selectedLocale = new SingleSelector<>(currentLanguage, data.indexOf(currentLanguage));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_list_item_3_single_choice, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {
        LanguageLocale languageLocale = mData.get(position);
        holder.setLanguageLocale(languageLocale);
        // Both branches set the radio explicitly, because recycled holders may still carry a
        // checked state from an earlier row.
        if (languageLocale.equals(selectedLocale.getSelectedItem())) {
            holder.setChecked(true);
        } else {
            holder.setChecked(false);
        }

        // The listener is replaced on every bind, so it captures the position and the holder's
        // locale for the row now shown.
        setHolderViewOnClickListener(holder, position);
    }

    @Override
    public void update(List<LanguageLocale> newList) {
        // Delegates to the base adaptor's list comparison, so the current selection is left as it
        // is.
        compareAndUpdate(newList);
    }

    public LanguageLocale getSelectedLocale() {
        return selectedLocale.getSelectedItem();
    }

    private void setHolderViewOnClickListener(final LanguageViewHolder holder, final int position) {
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old position must be read before setSelectedLocale overwrites it. For
                // example, moving from row 2 to row 5 redraws row 2, which now binds unchecked,
                // and row 5, which binds checked.
                int oldPosition = selectedLocale.getPosition();
                setSelectedLocale(holder.languageLocale, position);
                notifyItemChanged(oldPosition);
                notifyItemChanged(position);
            }
        });
    }

    private void setSelectedLocale(LanguageLocale locale, int position) {
        selectedLocale.setSelectedItem(locale);
        selectedLocale.setPosition(position);
    }

    /**
     * Keeps the bound locale so the click listener can pass it to the selector. The root view is
     * kept for attaching that listener.
     */
    public static class LanguageViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private LanguageLocale languageLocale;

        @Bind(R.id.text1)
        TextView textView;

        @Bind(R.id.radio)
        RadioButton radioButton;

        public LanguageViewHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);
        }

        public void setLanguageLocale(LanguageLocale languageLocale) {
            this.languageLocale = languageLocale;
            setTextView(languageLocale.getLanguageName());
        }

        public LanguageLocale getLocale() {
            return languageLocale;
        }

        private void setTextView(String languageName) {
            textView.setText(languageName);
        }

        public View getView() {
            return view;
        }

        public void setChecked(boolean checked) {
            radioButton.setChecked(checked);
        }
    }
}
