/*
 * Builds a single-image page whose drawable comes from the fragment arguments that getInstance
 * sets.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talravik.app.R;

/**
 * A page that shows one picture, e.g. a page of the login tour.
 */
public class ImageViewFragment extends BaseFragment {

    private static final String IMAGE_ARG = "image_res_id";

    /**
     * The resource id goes into the arguments instead of a field, because arguments are restored
     * when the system recreates the fragment.
     */
    public static ImageViewFragment getInstance(@DrawableRes int imageResId) {
        Bundle args = new Bundle();
        args.putInt(IMAGE_ARG, imageResId);

        ImageViewFragment fragment = new ImageViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_view, container, false);
        // Binds the views and registers the fragment on the bus through BaseFragment before the
        // image is set.
        initializeFragment(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image_view);
        imageView.setImageResource(getArguments().getInt(IMAGE_ARG));
        return view;
    }
}
