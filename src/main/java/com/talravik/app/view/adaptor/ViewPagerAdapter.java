package com.talravik.app.view.adaptor;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, each with a title and, for tabs, an icon. Pages may be added after the pager
 * shows the adapter; call notifyDataSetChanged then.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Drawable> icons = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        addFragment(fragment, title, null);
    }

    public void addFragment(Fragment fragment, String title, Drawable icon) {
        fragments.add(fragment);
        titles.add(title);
        icons.add(icon);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public Drawable getIcon(int position) {
        return icons.get(position);
    }

    /**
     * The title, which may be null. A page with an icon shows the icon in place of its title's
     * text, while the text stays the title (a tab shows the icon, toString() gives the title).
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title = titles.get(position);
        Drawable icon = icons.get(position);
        if (icon == null || title == null || title.isEmpty()) {
            return title;
        }
        if (icon.getBounds().isEmpty()) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        SpannableString iconTitle = new SpannableString(title);
        iconTitle.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return iconTitle;
    }
}
