/*
 * Shows a single padded TextView that fills the inquiry message with the user id from the
 * "userInfo" ChargeConfig extra, and opens the configured homepage in a browser when tapped.
 */
package com.eltetec.offerwall.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.model.config.ChargeConfig;

import unnamed.ResourceUtil;

/**
 * Missing-reward inquiry: tells the user which member id to quote and opens the offerwall's
 * homepage on a tap.
 */
public class EltetecContactActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the config is null, so the message gets an empty id and taps do
        // nothing.
        final ChargeConfig config = (ChargeConfig) getIntent().getSerializableExtra("userInfo");
        TextView text = new TextView(this);
        text.setPadding(40, 40, 40, 40);
        text.setText(String.format(ResourceUtil.getString(this, getResources(), "eltetec_contact_message", "string", this),
                config == null ? "" : config.getUserId()));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The homepage URL is read again on each tap, and an empty or null one is ignored.
                if (config != null && !TextUtils.isEmpty(config.getViewInfo().getHomepageUrl())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getViewInfo().getHomepageUrl())));
                }
            }
        });
        setContentView(text);
    }
}
