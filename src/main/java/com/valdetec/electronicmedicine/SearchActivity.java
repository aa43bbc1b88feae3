/*
 * Only sets srch_main_with_frag as its content; any search behaviour comes from what that layout
 * holds.
 */
package com.valdetec.electronicmedicine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SearchActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srch_main_with_frag);

    }

}
