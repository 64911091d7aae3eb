/*
 * Empty abstract base that groups the content-feed fragment types under BaseFragment.
 */
package com.talravik.app.view.fragment;

abstract public class BaseContentFeedView extends BaseFragment {
}
