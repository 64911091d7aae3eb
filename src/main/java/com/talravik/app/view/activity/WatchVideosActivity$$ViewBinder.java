/*
 * Binds WatchVideosActivity's toolbar and button views by id and copies six string resources into
 * its fields. bind must run before the activity reads AD_APP_ID, ZONE_ID or the button texts.
 * unbind clears only the two view fields and leaves the strings set.
 */
package com.talravik.app.view.activity;

import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class WatchVideosActivity$$ViewBinder<T extends WatchVideosActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.btn_watch_video, "field 'video_button'");
    target.video_button = finder.castView(view, R.id.btn_watch_video, "field 'video_button'");
    // Strings are read from the resources of the Context resolved from source, not from the view
    // tree, so no required-view lookup is needed for them.
    Resources res = finder.getContext(source).getResources();
    target.AD_APP_ID = res.getString(R.string.ad_colony_app_id);
    target.ZONE_ID = res.getString(R.string.ad_colony_watch_video_zone_id);
    target.WATCH_VIDEOS = res.getString(R.string.watch_videos);
    target.VIDEO_READY_TEXT = res.getString(R.string.watch_video_ready);
    target.VIDEO_UNAVAILABLE_TEXT = res.getString(R.string.watch_video_unavailable);
    target.VIDEO_SUCCESS_TEXT = res.getString(R.string.watch_video_success_dialog);
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.video_button = null;
  }
}
