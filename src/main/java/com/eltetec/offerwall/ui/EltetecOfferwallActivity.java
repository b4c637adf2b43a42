/*
 * Builds an OfferwallListView from the shared user config in onCreate and shows the view it
 * creates; a close request from that view finishes the activity. onResume skips its first call,
 * which follows onCreate directly, and refreshes the view on every later one.
 */
package com.eltetec.offerwall.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.EltetecOfferwallReqCloseListener;
import com.eltetec.offerwall.ui.adapter.OfferwallListView;

/**
 * Hosts the full offerwall. createView loads the list once; each later resume refreshes it
 * (back from the terms screen, the store or a detail screen).
 */
public class EltetecOfferwallActivity extends FragmentActivity {

    private OfferwallListView offerwallView;
    /**
     * False until the first onResume, so the load done by createView is not repeated at once by a
     * refresh.
     */
    private boolean resumedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is passed as it stands, including null when init was never called.
        offerwallView = new OfferwallListView(this, EltetecOfferwall.getInstance().getUserInfo(), true);
        setContentView(offerwallView.createView(new EltetecOfferwallReqCloseListener() {
            @Override
            public void onReqClose() {
                finish();
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumedOnce) {
            offerwallView.refresh();
        }
        resumedOnce = true;
    }
}
