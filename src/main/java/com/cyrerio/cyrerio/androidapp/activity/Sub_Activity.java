/*
 * Concrete fragment host that gives Base_Activity the activity_sub layout to inflate.
 */
package com.cyrerio.cyrerio.androidapp.activity;

import com.cyrerio.cyrerio.androidapp.R;

public class Sub_Activity extends Base_Activity {
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_sub;
    }
}
