/*
 * Connects a NativeNumberViewHolder to its card layout. It assigns the number, SMS and type text
 * views to fields and wires the SMS and call views to the holder's startSMS and startCall methods.
 * Every lookup is required, and unbind clears the three field references.
 */
package com.talravik.app.view.adaptor;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class NativeNumberAdaptor$NativeNumberViewHolder$$ViewBinder<T extends NativeNumberAdaptor.NativeNumberViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_native_number, "field 'tv_number'");
        target.tv_number = finder.castView(view, R.id.tv_native_number, "field 'tv_number'");
        // This view is used twice: it is stored as tv_sms and it also receives the click that
        // starts an SMS.
        view = finder.findRequiredView(source, R.id.tv_sms_native, "field 'tv_sms' and method 'startSMS'");
        target.tv_sms = finder.castView(view, R.id.tv_sms_native, "field 'tv_sms'");
        // ButterKnife's debouncing listener drops rapid repeated taps, so one quick double tap
        // does not post two events.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startSMS();
            }
        });
        view = finder.findRequiredView(source, R.id.phone_type, "field 'tv_type'");
        target.tv_type = finder.castView(view, R.id.phone_type, "field 'tv_type'");
        // The call view gets only a click handler and is not kept in any field.
        view = finder.findRequiredView(source, R.id.tv_call_native, "method 'startCall'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startCall();
            }
        });
    }

    /**
     * Only the field references are cleared; the click listeners stay attached to their views.
     */
    @Override
    public void unbind(T target) {
        target.tv_number = null;
        target.tv_sms = null;
        target.tv_type = null;
    }
}
