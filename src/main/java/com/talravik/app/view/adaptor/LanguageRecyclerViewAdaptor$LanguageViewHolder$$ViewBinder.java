/*
 * Connects a LanguageViewHolder to its layout by finding R.id.text1 and R.id.radio in the source
 * view and assigning them to textView and radioButton. Each lookup is required, and the quoted
 * field description names the failing field if the view is absent. unbind clears both references.
 */
package com.talravik.app.view.adaptor;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class LanguageRecyclerViewAdaptor$LanguageViewHolder$$ViewBinder<T extends LanguageRecyclerViewAdaptor.LanguageViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.text1, "field 'textView'");
        target.textView = finder.castView(view, R.id.text1, "field 'textView'");
        view = finder.findRequiredView(source, R.id.radio, "field 'radioButton'");
        target.radioButton = finder.castView(view, R.id.radio, "field 'radioButton'");
    }

    @Override
    public void unbind(T target) {
        target.textView = null;
        target.radioButton = null;
    }
}
