/*
 * Content-feed slot that shows nothing: each view creation returns a fresh empty View for the host
 * activity, with no layout or data.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BlankContentFeedView extends BaseContentFeedView {

    public static BlankContentFeedView newInstance() {
        return new BlankContentFeedView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }
}
