/*
 * Lists each constant of the Preferences enum with its current value. An ArrayAdapter over
 * Preferences.values() binds two-line rows, putting the constant's name on the first line and its
 * value on the second.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talravik.app.R;
import com.talravik.app.preferences.Preferences;

/**
 * QA screen: every variable the app stores (Preferences) with the value it holds now.
 */
public class VariablesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_variables, container, false);
        initializeFragment(view);

        ListView variables = (ListView) view.findViewById(R.id.lv_variables);
        // simple_list_item_2 with text1 as the adapter's text field: super.getView inflates or
        // reuses the row and writes toString() into text1, which getView then overwrites with
        // name().
        variables.setAdapter(new ArrayAdapter<Preferences>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, Preferences.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Values are read when a row is bound, so a row shows the value at the time it
                // scrolls into view, not when the screen opened.
                Preferences preference = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(preference.name());
                ((TextView) row.findViewById(android.R.id.text2)).setText(String.valueOf(preference.get()));
                return row;
            }
        });
        return view;
    }
}
