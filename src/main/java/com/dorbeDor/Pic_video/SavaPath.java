/*
 * Holds the chosen image paths in one static list shared by every instance, so a selection made on
 * one page can be read from another until clear is called. The methods are thin wrappers around
 * that list. Duplicates are not checked here, and callers look up a path before adding it.
 */
package com.dorbeDor.Pic_video;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SavaPath {
    public static List<String> IwantYou = new ArrayList<String>();

    public SavaPath() {

    }

    public String[] getPath() {
        String[] str_array = new String[IwantYou.size()];
        for (int i = 0; i < IwantYou.size(); i++) {
            str_array[i] = IwantYou.get(i);
        }
        return str_array;
    }

    public void set(String str) {
        IwantYou.add(str);
    }

    public String get(int position) {
        return IwantYou.get(position);
    }

    public void del(int i) {
        IwantYou.remove(i);
    }

    public int getSize() {
        return IwantYou.size();
    }

    public void clear() {
        IwantYou.clear();
    }

    /**
     * Hides the badge when the list is empty; otherwise shows the count, for example "3".
     */
    public void msg_num_Show(TextView msg_num_tv) {

        if (IwantYou.size() == 0) {
            msg_num_tv.setVisibility(View.GONE);

        } else {
            msg_num_tv.setVisibility(View.VISIBLE);

            msg_num_tv.setText("" + IwantYou.size());

        }
    }

}
