package cn.com.elrotor.cs.utils;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.elrotor.cs4android.R;

public class TableOperate {

    /** Adds a tab tagged tag whose indicator is the tab_main_nav layout with the icon and title. */
    public static void addTab(TabHost host, String tag, int iconResId, String title, Intent content) {
        // Inflated with no parent, because the TabHost attaches the indicator itself.
        View indicator = LayoutInflater.from(host.getContext()).inflate(R.layout.tab_main_nav, null);
        ((ImageView) indicator.findViewById(R.id.tab_main_nav_ivIcon)).setImageResource(iconResId);
        ((TextView) indicator.findViewById(R.id.tab_main_nav_tvTitle)).setText(title);
        // The tag also identifies the tab for setCurrentTabByTag; because content is an Intent,
        // the tab shows an activity.
        host.addTab(host.newTabSpec(tag).setIndicator(indicator).setContent(content));
    }
}
