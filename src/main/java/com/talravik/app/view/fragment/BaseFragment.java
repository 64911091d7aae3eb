package com.talravik.app.view.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.talravik.app.TalraVikApp;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments: initializeFragment binds the views of the fragment and puts it on
 * the bus until its view is destroyed.
 */
public class BaseFragment extends Fragment {

    private boolean initialized;

    protected void initializeFragment(View view) {
        ButterKnife.bind(this, view);
        if (!initialized) {
            TalraVikApp.bus().register(this);
            initialized = true;
        }
    }

    @Override
    public void onDestroyView() {
        if (initialized) {
            TalraVikApp.bus().unregister(this);
            ButterKnife.unbind(this);
            initialized = false;
        }
        super.onDestroyView();
    }
}
