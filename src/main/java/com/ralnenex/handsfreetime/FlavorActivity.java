/*
 * Abstract base activity whose findCachedView remembers findViewById results by id in a lazily
 * created map, so a view that was found once is not searched for again. Subclasses may override it
 * with their own map.
 */
package com.ralnenex.handsfreetime;

import android.view.View;

import java.util.HashMap;

/**
 * Base activity.
 */
public abstract class FlavorActivity extends ApplicationActivity {
    private HashMap viewCache3;

    @Override
    public View findCachedView(int id) {
        if (this.viewCache3 == null) {
            this.viewCache3 = new HashMap();
        }

        // The int id is autoboxed to an Integer key. A null lookup result is stored as null and
        // searched for again on the next call.
        View view = (View) this.viewCache3.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache3.put(id, view);
        }

        return view;
    }
}
