/*
 * Plain string adapter for action bar navigation that adds nothing to ArrayAdapter; each string is
 * drawn with the given row layout resource.
 */
package com.calberio.paperboy.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ActionBarNavigationAdapter extends ArrayAdapter<String> {

    public ActionBarNavigationAdapter(Context context, int resourceId, List<String> objects) {
        super(context, resourceId, objects);
    }
}
