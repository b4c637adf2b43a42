/*
 * Drives one premium offer, named by the "appkey" and "userInfo" extras, through two buttons that
 * each start an OfferWallLoader request with this activity as the listener. Participation may
 * answer through onCustomUrl, which opens http or https pages in a browser. A completion, or a
 * failure code of the fail, daily or completed kind, ends in removeFromList, which stores the app
 * key under "offerwall_list_remove_appkey" and closes the screen.
 */
package com.eltetec.offerwall.ui.premium;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.common.ClickListener;
import com.eltetec.offerwall.common.RewardFormatter;
import com.eltetec.offerwall.common.error.ErrorMessageResolver;
import com.eltetec.offerwall.common.prefs.ExcludedAppStore;
import com.eltetec.offerwall.model.config.ChargeConfig;
import com.eltetec.offerwall.model.info.BannerInfo;
import com.eltetec.offerwall.model.info.PointInfo;
import com.eltetec.offerwall.model.offer.Offer;
import com.eltetec.offerwall.utils.loader.OfferWallLoader;

import java.util.ArrayList;

import unnamed.ResourceUtil;

/**
 * A premium offer: take part (attp, then the offer's page) or check completion (comp). A
 * finished or dropped offer is handed back to the list as "offerwall_list_remove_appkey".
 */
public class EltetecPremiumDetailActivity extends FragmentActivity implements OfferWallLoader.OfferWallListener {

    /**
     * Set once in onCreate and shared by both requests and every exclusion record.
     */
    private String appKey;
    private ChargeConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appKey = getIntent().getStringExtra("appkey");
        config = (ChargeConfig) getIntent().getSerializableExtra("userInfo");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A fresh loader is built on every click, so repeated taps send repeated requests.
        layout.addView(button("eltetec_offerwall_participate", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                new OfferWallLoader(EltetecPremiumDetailActivity.this, EltetecPremiumDetailActivity.this).requestAttp(config, appKey);
            }
        }));
        layout.addView(button("eltetec_offerwall_install_check", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                new OfferWallLoader(EltetecPremiumDetailActivity.this, EltetecPremiumDetailActivity.this).requestComplete(config, appKey);
            }
        }));
        setContentView(layout);
    }

    private Button button(String textName, ClickListener listener) {
        Button button = new Button(this);
        button.setText(ResourceUtil.getString(this, getResources(), textName, "string", this));
        button.setOnClickListener(listener);
        return button;
    }

    private void removeFromList() {
        ExcludedAppStore.getInstance().putString(this, "offerwall_list_remove_appkey", appKey);
        finish();
    }

    @Override
    public void onCustomUrl(String url, String key) {
        // Any other scheme, and an empty or null URL, is ignored and the screen stays open.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onCompleted(String key, String message) {
        // The toast is skipped for an empty message, but the offer is removed either way.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        removeFromList();
    }

    @Override
    public void onFailure(int code, String msg, String key) {
        Toast.makeText(this, new ErrorMessageResolver(this).getMessage(code, msg), Toast.LENGTH_SHORT).show();
        // Any other code only shows its message and keeps the offer on screen for another try.
        if (RewardFormatter.isFailCode(code) || RewardFormatter.isDailyCode(code) || RewardFormatter.isCompletedCode(code)) {
            // Daily is tested first, so a code that is both daily and completed is recorded only
            // as daily; a fail code is removed without being recorded.
            if (RewardFormatter.isDailyCode(code)) {
                ExcludedAppStore.getInstance().addDailyAppKey(this, appKey);
            } else if (RewardFormatter.isCompletedCode(code)) {
                ExcludedAppStore.getInstance().addCompletedAppKey(this, appKey);
            }
            removeFromList();
        }
    }

    /**
     * The list and plain success callbacks are not used on this screen.
     */
    @Override
    public void onOfferListLoaded(ArrayList<Offer> offerList, BannerInfo bannerInfo, PointInfo pointInfo) {
    }

    @Override
    public void onSucResult(boolean success, String key) {
    }
}
