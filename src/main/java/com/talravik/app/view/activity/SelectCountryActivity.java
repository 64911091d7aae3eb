package com.talravik.app.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.db.Country;
import com.talravik.app.events.CountrySearchEvent;
import com.talravik.app.util.CountryUtil;
import com.talravik.app.view.adaptor.CountryAdaptor;
import com.talravik.app.view.interfaces.ListItemClickListenerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries, searchable by name or dialling prefix. The chosen country goes back to the
 * selector that asked, as a successful CountrySearchEvent with the selector's request code.
 */
public class SelectCountryActivity extends BaseActivity implements ListItemClickListenerInterface {

    private int requestCode;
    private List<Country> countries;
    private CountryAdaptor countryAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.select_country_title);

        requestCode = getIntent().getIntExtra("request_code_extra", 0);

        countries = CountryUtil.getCountryList(this);
        // The adaptor keeps and changes the list it is given, so it gets a copy of the full list.
        countryAdaptor = new CountryAdaptor(this, new ArrayList<>(countries));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(countryAdaptor);

        EditText searchBar = (EditText) findViewById(R.id.et_search_bar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countryAdaptor.update(CountryUtil.getFilteredList(countries, s.toString()));
            }
        });
    }

    @Override
    public void onItemClick(boolean isActionMode) {
        // true means a country was selected (false: the selection was taken back).
        if (isActionMode) {
            CountrySearchEvent event = new CountrySearchEvent(countryAdaptor.getSelectedCountry(), requestCode);
            event.setSuccessful();
            TalraVikApp.bus().post(event);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
