/*
 * Builds a three-row offer list for the host app and reports the outcome through an
 * EltetecMiniOfferwallListener. createView inflates the layout and starts a chain of steps.
 * requestUserInfo checks the user and abuse status, and requestOfferwall then either reuses the
 * list stored in ExcludedAppStore or asks the server. loadOffers parses the JSON into the shared
 * offers field, and updateLayout picks the rows to show. Taps go through onOfferClick to
 * requestAttp or requestComp, and every server result returns through the single actionListener,
 * which edits offers, saves it and may restart requestOfferwall. createView has to run before
 * refresh, because it sets the listener, the loader and the views that every later step uses.
 */
package com.eltetec.offerwall.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.offerwall.EltetecMiniOfferwallListener;
import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.model.config.ChargeConfig;
import com.eltetec.offerwall.model.offer.Offer;
import com.eltetec.offerwall.common.ClickListener;
import com.eltetec.offerwall.common.error.ErrorMessageResolver;
import com.eltetec.offerwall.common.log.AppLog;
import com.eltetec.offerwall.common.prefs.ExcludedAppStore;
import com.eltetec.offerwall.common.check.AbuseChecker;
import com.eltetec.offerwall.common.user.UserInfoCallback;
import com.eltetec.offerwall.common.user.UserInfoLoader;
import com.eltetec.offerwall.common.dialog.listener.ChargeCallback;
import com.eltetec.offerwall.common.dialog.confirm.ConfirmDialog;
import com.eltetec.offerwall.utils.loader.ApiRequester;
import com.eltetec.offerwall.utils.loader.OfferActionLoader;
import com.android.volley.toolbox.ImageLoader;
import com.eltetec.offerwall.utils.view.imageview.EltetecCornerNetImageView;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.ResourceUtil;

/**
 * Shows exactly three offers in a list and reports the outcome to a EltetecMiniOfferwallListener:
 * onSuccess when three rows are shown, onError with 1001 to 1005 otherwise.
 */
public class MiniOfferwallView
{
    private static final String TAG = MiniOfferwallView.class.getSimpleName();

    /**
     * Used for resources, toasts and starting activities; the dialog path in onOfferClick casts it
     * to Activity.
     */
    private Context context;
    /**
     * Set in createView and null until then; every outcome, success or error code, is reported
     * through it.
     */
    private EltetecMiniOfferwallListener listener;
    private ListView listView;
    /**
     * The full loaded list, not just the three shown rows; removals and status changes edit it,
     * and saveOfferList persists it.
     */
    private ArrayList<Offer> offers;
    /**
     * Created on the first successful updateLayout and reused afterwards.
     */
    private MiniAdapter adapter;
    private TextView errorText;
    private ProgressBar progressBar;
    /**
     * Created in createView; loadOffers, saveOfferList and onOfferClick depend on it.
     */
    private OfferwallLoader offerLoader;
    /**
     * Replaced in requestUserInfo and passed to every OfferActionLoader request.
     */
    private ChargeConfig chargeConfig;

    public MiniOfferwallView(Context context, ChargeConfig chargeConfig)
    {
        this.context = context;
        this.chargeConfig = chargeConfig;
    }

    /**
     * Removes an offer that is still in the list, writes the shorter list back to storage and
     * reruns requestOfferwall. That call re-reads the stored list and either redraws from it or
     * fetches from the server when fewer than four offers remain or the stored time has run out. A
     * null offer, or one no longer in the list, is only logged, so nothing is saved or redrawn.
     */
    private void removeOfferwallItem(Offer offer)
    {
        if (offer != null && offers != null && offers.contains(offer))
        {
            offers.remove(offer);
            saveOfferList();
            requestOfferwall();
        }
        else
        {
            AppLog.error(TAG, "removeOfferwallItem null");
        }
    }

    /**
     * Swaps the list for the error text. A null or empty message falls back to the string resource
     * named eltetec_offerwall_mini_ad_not_found, so callers pass null to get the default not-found
     * text.
     */
    private void showErrorText(String message)
    {
        listView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(message))
        {
            Resources resources = context.getResources();
            errorText.setText(ResourceUtil.getString(context, resources, "eltetec_offerwall_mini_ad_not_found", "string", context));
        }
        else
        {
            errorText.setText(message);
        }
    }

    /**
     * Reverse of showErrorText; only updateLayout calls it, and only once three rows are ready.
     */
    private void showContent()
    {
        errorText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Shown by each server request and hidden again by each actionListener callback.
     */
    private void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hands the JSON to OfferwallLoader, and the results come back through the callback. With
     * shouldUpdate false only offers changes in memory, which is the case when the stored list is
     * read; with true the rows are also redrawn through updateLayout.
     */
    private void loadOffers(String json, boolean shouldUpdate)
    {
        offerLoader.load(context, json, shouldUpdate, new OfferwallLoader.OfferwallLoadCallback()
        {
            @Override
            public void onLoaded(ArrayList<Offer> loadedOffers, boolean shouldUpdate)
            {
                // A null result leaves the previous offers in place and draws nothing.
                if (loadedOffers != null)
                {
                    offers = new ArrayList<>();
                    offers = loadedOffers;
                    if (shouldUpdate)
                    {
                        updateLayout();
                    }
                }
            }

            @Override
            public void onError(int code, String message)
            {
                // Code 1004 is forwarded with the not-found text and leaves the views as they are.
                // Any other code shows its message, is reported to the caller as 1005, and sets
                // the stored fetch time to zero. The next requestOfferwall then goes to the server
                // through its loadedTime == 0 test.
                if (code == 1004)
                {
                    listener.onError(1004, context.getString(context.getResources().getIdentifier("eltetec_offerwall_mini_ad_not_found", "string", context.getPackageName())));
                }
                else
                {
                    showErrorText(message);
                    listener.onError(1005, message);
                    ExcludedAppStore.getInstance().putLong(context, "offerwall_loaded_time", 0L);
                }
            }
        });
    }

    /**
     * Serialises offers back to storage through OfferwallLoader.convertJson. When that fails, the
     * stored list is cleared rather than left stale. loadSavedOffers then starts from an empty
     * list, and requestOfferwall sees fewer than four offers and fetches from the server.
     */
    private void saveOfferList()
    {
        AppLog.debug(TAG, "convertJSON");
        boolean isSuccess = offerLoader.convertJson(context, offers);
        if (!isSuccess)
        {
            clearSavedOfferList();
        }
    }

    /**
     * Picks up to three rows in two passes over offers: first the offers whose install type is
     * "1", in list order, then any others in list order that are not already chosen. For example,
     * A(type 0), B(1), C(0), D(1) gives B and D from the first pass and A from the second, so the
     * rows are B, D, A. Fewer than three offers in total reports 1004 instead of onSuccess.
     */
    private void updateLayout()
    {
        AppLog.error(TAG, "updateLayout");
        ArrayList<Offer> miniOffers = new ArrayList<>();
        for (Offer offer : offers)
        {
            if (miniOffers.size() == 3)
            {
                break;
            }
            if (offer.getInstallType().equals("1"))
            {
                miniOffers.add(offer);
            }
        }
        for (Offer offer : offers)
        {
            if (miniOffers.size() == 3)
            {
                break;
            }
            if (!miniOffers.contains(offer))
            {
                miniOffers.add(offer);
            }
        }

        if (miniOffers.size() < 3)
        {
            showErrorText(null);
            listener.onError(1004, ResourceUtil.getString(context, context.getResources(),
                    "eltetec_offerwall_mini_ad_not_found", "string", context));
        }
        else
        {
            showContent();

            // The adapter is built once and then fed new lists, so the ListView keeps the same
            // adapter across refreshes; the adapter holds miniOffers, a separate list from offers.
            if (adapter == null)
            {
                adapter = new MiniAdapter(miniOffers);
                listView.setAdapter(adapter);
            }
            else
            {
                adapter.setOffers(miniOffers);
            }

            // Called on each successful redraw, including those after a refresh or a removed
            // offer.
            listener.onSuccess();
        }
    }

    /**
     * Reads the stored JSON list. A non-empty value is parsed with shouldUpdate false, so offers
     * changes but no rows are drawn. A missing or empty value resets offers to an empty list,
     * which makes requestOfferwall fetch from the server because zero is below four.
     */
    private void loadSavedOffers()
    {
        String offerListJson = ExcludedAppStore.getInstance().getString(context, "offerwall_mini_list", null);
        AppLog.info(TAG, "json from pref = " + offerListJson);
        if (!TextUtils.isEmpty(offerListJson))
        {
            loadOffers(offerListJson, false);
        }
        else
        {
            offers = new ArrayList<>();
        }
    }

    /**
     * Writes null under the list key, so the next loadSavedOffers finds no stored list.
     */
    private void clearSavedOfferList()
    {
        ExcludedAppStore.getInstance().putString(context, "offerwall_mini_list", null);
    }

    /**
     * Handles a tap on a row, and a null offer is ignored. An offer whose category is not 1 asks
     * for confirmation first and requests participation only on the positive button. For category
     * 1 the install type decides. With "0", an app that is already installed is reported and
     * dropped, and otherwise participation is requested. With "1", an installed app requests
     * completion, while a missing app shows a toast and then requests participation. Any other
     * install type does nothing.
     */
    private void onOfferClick(final Offer offer)
    {
        if (offer != null)
        {
            if (offer.getCategory() != 1)
            {
                //cpe 광고 처리
                ConfirmDialog dialog = new ConfirmDialog(context, new ChargeCallback()
                {
                    @Override
                    public void onPositive()
                    {
                        AppLog.debug(TAG, "onPositive");
                        requestAttp(offer);
                    }

                    @Override
                    public void onNegative()
                    {
                        // Cancelling sends no request and leaves the list unchanged.
                        AppLog.debug(TAG, "onNegative");
                    }
                });
                // A context that is not an Activity makes the cast throw; the catch absorbs that,
                // and no dialog appears.
                try
                {
                    // context 가 Activity 일 경우에만 렌더링 한다
                    if (!((Activity) context).isFinishing())
                    {
                        dialog.show(null, offer.getMessage(), context.getString(context.getResources().getIdentifier("eltetec_offerwall_confirm", "string", context.getPackageName())),
                                context.getString(context.getResources().getIdentifier("eltetec_offerwall_cancel", "string", context.getPackageName())));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                //cpi 광고 처리
                if (offer.getInstallType().equals("0"))
                {
                    if (offerLoader.isPackageInstalled(context, offer.getPackageName()))
                    {
                        // The resource id from getIdentifier is passed straight to Toast.makeText,
                        // which looks the text up in the app's strings.
                        Toast.makeText(context, context.getResources().getIdentifier("eltetec_already_installed",
                                "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
                        removeOfferwallItem(offer);
                        return;
                    }
                }
                else if (offer.getInstallType().equals("1"))
                {
                    if (offerLoader.isPackageInstalled(context, offer.getPackageName()))
                    {
                        requestComp(offer);
                        return;
                    }
                    else
                    {
                        // There is no return in this branch, so after the toast the code falls
                        // through to requestAttp below.
                        Toast.makeText(context, context.getResources().getIdentifier("eltetec_not_installed",
                                "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // An install type other than "0" or "1" ends here with no request.
                    return;
                }

                requestAttp(offer);
            }
        }
    }

    /**
     * One listener is shared by every OfferActionLoader this view creates. Results of list
     * fetches, participation requests and completion requests all arrive here, and each callback
     * first hides the progress bar shown when its request started.
     */
    private final OfferActionLoader.OfferActionListener actionListener = new OfferActionLoader.OfferActionListener()
    {
        @Override
        public void onOfferMiniLoaded(String json)
        {
            hideProgress();
            AppLog.debug(TAG, "onReceiveOfferwall : " + json);
            if (!TextUtils.isEmpty(json))
            {
                // The fetch time is stored before parsing, so the two-hour reuse window in
                // requestOfferwall starts now. A parse error other than 1004 sets it back to zero
                // in loadOffers.
                ExcludedAppStore.getInstance().putLong(context, "offerwall_loaded_time", System.currentTimeMillis());
                loadOffers(json, true);
            }
            else
            {
                // An empty response also clears the stored list, so a later requestOfferwall
                // cannot fall back to an old list.
                clearSavedOfferList();
                showErrorText(null);
                listener.onError(1004, context.getString(context.getResources().getIdentifier("eltetec_offerwall_mini_ad_not_found", "string", context.getPackageName())));
            }
        }

        @Override
        public void onOfferCompleted(Offer completedOffer, String message)
        {
            hideProgress();
            if (!TextUtils.isEmpty(message))
            {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            // The completed app is started through its launch intent. getLaunchIntentForPackage
            // returns null when the package has no launchable activity, and the exception from
            // starting that is caught, so the offer is still removed below.
            if (completedOffer != null && !TextUtils.isEmpty(completedOffer.getPackageName()))
            {
                try
                {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(completedOffer.getPackageName());
                    context.startActivity(launchIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Removing the offer also reruns requestOfferwall, which can redraw or refetch the
            // rows; a null offer is only logged there.
            removeOfferwallItem(completedOffer);
        }

        @Override
        public void onOfferRedirect(Offer offer, String uri)
        {
            hideProgress();
            // Only http and https URIs are opened; any other value leaves offers and storage
            // untouched.
            if (!TextUtils.isEmpty(uri) && (uri.startsWith("http://") || uri.startsWith("https://")))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(intent);
                // An offer whose category is not 1 leaves the list once it is opened, while a
                // category 1 offer stays with its status set to "1". The change is saved, but the
                // adapter's own list is not rebuilt here, so the shown rows stay as they are until
                // the next updateLayout.
                if (offers.contains(offer))
                {
                    if (offer.getCategory() != 1)
                    {
                        offers.remove(offer);
                    }
                    else
                    {
                        int index = offers.indexOf(offer);
                        offers.get(index).setStatus("1");
                    }
                    saveOfferList();
                }
            }
        }

        @Override
        public void onOfferFailed(Offer offer, int code, String message)
        {
            hideProgress();
            Toast toast;
            // Codes 11, 21, 22, 23 and 88 drop the offer and show the server message unchanged.
            // Code 9999 shows the server message, or the eltetec_offerwall_mini_server_check
            // string when that message is empty. Every other code is turned into text by
            // ErrorMessageResolver. Each branch assigns toast, so the show call below always has a
            // value.
            switch (code)
            {
                case 11:
                case 21:
                case 22:
                case 23:
                case 88:
                    removeOfferwallItem(offer);
                    toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    break;
                default:
                {
                    if (code != 9999)
                    {
                        message = new ErrorMessageResolver(context).getMessage(code, message);
                        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        if (TextUtils.isEmpty(message))
                        {
                            message = context.getString(context.getResources().getIdentifier("eltetec_offerwall_mini_server_check", "string", context.getPackageName()));
                            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
            toast.show();
        }

        @Override
        public void onError(int code, String message)
        {
            hideProgress();
            AppLog.error(TAG, "onError : code=" + code + ", message=" + message);
            // Only code 1001 shows the error text and reaches the caller, with the network error
            // string; other codes are only logged.
            if (code == 1001)
            {
                showErrorText(null);
                listener.onError(code, context.getString(context.getResources().getIdentifier("eltetec_error_network", "string", context.getPackageName())));
            }
        }
    };

    /**
     * Asks the server to confirm completion for an installed app. A new OfferActionLoader is made
     * per request, and all of them share actionListener, whose callback hides the progress bar
     * again.
     */
    private void requestComp(Offer offer)
    {
        showProgress();
        AppLog.debug(TAG, "requestCompMini");
        OfferActionLoader actionLoader = new OfferActionLoader(context, actionListener);
        actionLoader.requestComp(chargeConfig, offer);
    }

    /**
     * Asks the server to start participation in an offer. It is used by confirmed taps on offers
     * whose category is not 1, and by category 1 taps that did not end earlier; results come back
     * through actionListener.
     */
    private void requestAttp(Offer offer)
    {
        showProgress();
        AppLog.debug(TAG, "requestAttpMini");
        OfferActionLoader actionLoader = new OfferActionLoader(context, actionListener);
        actionLoader.requestAttp(chargeConfig, offer);
    }

    /**
     * Decides between the stored list and a server fetch by comparing the stored fetch time plus
     * two hours with now. Fetched at 10:00 and checked at 11:30, the limit is 12:00, which is not
     * before 11:30, so the stored list is drawn if it holds enough offers. Checked at 12:30, the
     * limit has passed and the server is asked. A stored time of zero means no fetch has happened
     * yet, or a reset after a parse error, and also goes to the server.
     */
    private void requestOfferwall()
    {
        AppLog.debug(TAG, "requestOfferwallMini");
        long loadedTime = ExcludedAppStore.getInstance().getLong(context, "offerwall_loaded_time", 0L);
        Calendar offerTime = Calendar.getInstance();
        offerTime.setTimeInMillis(loadedTime);
        offerTime.add(Calendar.HOUR_OF_DAY, 2);
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        // Runs before the test below, which reads offers.size(); an empty stored value sets offers
        // to an empty list here.
        loadSavedOffers();

        // the cached list is reused for two hours when it holds at least four offers
        if (loadedTime == 0 || offerTime.before(currentTime) || offers.size() < 4)
        {
            AppLog.debug(TAG, "offerwall list from server(Mini)");
            showProgress();
            OfferActionLoader loader = new OfferActionLoader(context, actionListener);
            loader.requestOfferMini(chargeConfig);
        }
        else
        {
            AppLog.debug(TAG, "offerwall list from pref(Mini)");
            updateLayout();
        }
    }

    /**
     * Loads the user info and gates the offer request on it. A user with an id and a token who
     * passes AbuseChecker continues to requestOfferwall. A user refused by AbuseChecker gets 1003
     * and the error text, and no offers are requested.
     */
    private void requestUserInfo()
    {
        UserInfoLoader userInfoLoader = new UserInfoLoader(context, new UserInfoCallback()
        {
            @Override
            public void onSuccess()
            {
                // The config passed to the constructor is replaced by the user info held by
                // EltetecOfferwall. A missing user id or token reports 1002 and loads no offers.
                chargeConfig = EltetecOfferwall.getInstance().getUserInfo();
                final AbuseChecker checker = new AbuseChecker();
                if (chargeConfig != null && !TextUtils.isEmpty(chargeConfig.getUserId())
                        && !TextUtils.isEmpty(chargeConfig.getToken()))
                {
                    if (checker.isAllowed(context, chargeConfig))
                    {
                        requestOfferwall();
                    }
                    else
                    {
                        listener.onError(1003, context.getString(context.getResources().getIdentifier("eltetec_abusing_user", "string", context.getPackageName())));
                        showErrorText(null);
                    }
                }
                else
                {
                    listener.onError(1002, context.getString(context.getResources().getIdentifier("eltetec_error_user_info_fail", "string", context.getPackageName())));
                    showErrorText(null);
                }
            }

            @Override
            public void onFail()
            {
                // A failed load also clears the stored list, so the next successful attempt
                // fetches from the server instead of reusing it.
                clearSavedOfferList();
                listener.onError(1002, context.getString(context.getResources().getIdentifier("eltetec_error_user_info_fail", "string", context.getPackageName())));
                showErrorText(null);
            }
        });
    }

    /**
     * Sets the listener and offerLoader before requestUserInfo, because its callbacks and every
     * later step use them. The layout is inflated with a null root and is not attached, so the
     * caller adds the returned view to its own parent. Load results reach the caller through the
     * listener, not through the returned view.
     */
    public View createView(EltetecMiniOfferwallListener listener)
    {
        this.listener = listener;
        offerLoader = new OfferwallLoader();

        View miniOfferwallLayout = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("layout_mini_eltetec_offerwall",
                "layout", context.getPackageName()), null, false);

        Resources resources = context.getResources();
        listView = (ListView) ResourceUtil.findView(context, resources, "listview_eltetec_offerwall_mini", "id", miniOfferwallLayout);
        errorText = (TextView) ResourceUtil.findView(context, resources, "text_offerwall_mini_error", "id", miniOfferwallLayout);
        progressBar = (ProgressBar) ResourceUtil.findView(context, resources, "progress_offerwall_mini", "id", miniOfferwallLayout);

        requestUserInfo();

        return miniOfferwallLayout;
    }

    /**
     * Reruns the whole chain from the user info check, including the abuse check and the two-hour
     * cache test; createView must have run first.
     */
    public void refresh()
    {
        AppLog.debug(TAG, "offerwall mini refresh");
        requestUserInfo();
    }

    /**
     * Shows the chosen offers, at most three rows, using the outer view's context and sending taps
     * to onOfferClick.
     */
    class MiniAdapter extends BaseAdapter
    {
        private ArrayList<Offer> offers;
        private LayoutInflater inflater;
        private ImageLoader imageLoader;

        /**
         * A null list leaves the field null, which getCount turns into zero rows. The ImageLoader
         * comes from an ApiRequester built with a null second argument and is used for the icons.
         */
        public MiniAdapter(ArrayList<Offer> offers)
        {
            if (offers != null)
            {
                this.offers = offers;
            }
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ApiRequester apiRequester = new ApiRequester(context, null);
            imageLoader = apiRequester.getImageLoader(context);
        }

        /**
         * A null list is ignored and the current rows stay; otherwise notifyDataSetChanged redraws
         * the ListView.
         */
        public void setOffers(ArrayList<Offer> offers)
        {
            if (offers != null)
            {
                this.offers = offers;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount()
        {
            // Caps the row count at three: five offers give 3, two give 2, and null gives 0.
            if (offers != null)
            {
                if (offers.size() > 3)
                {
                    return 3;
                }
                else
                {
                    return offers.size();
                }
            }
            else
            {
                return 0;
            }
        }

        /**
         * getItem and getItemId return fixed values; getView reaches each row's offer by position
         * instead.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Builds a row or reuses one. A new row is inflated only when convertView is null, and its
         * child views are cached in a ViewHolder in the tag, so recycled rows skip the lookups.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                convertView = inflater.inflate(context.getResources().getIdentifier("layout_mini_eltetec_offerwall_item",
                        "layout", context.getPackageName()), parent, false);

                holder = new ViewHolder();
                holder.setLayout((RelativeLayout) convertView.findViewById(context.getResources().getIdentifier("layout_eltetec_offerwall_list_item",
                        "id", context.getPackageName())));
                holder.setTitleText((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_title",
                        "id", context.getPackageName())));
                holder.setSubtitleText((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_subtitle",
                        "id", context.getPackageName())));
                holder.setIconView((EltetecCornerNetImageView) convertView.findViewById(context.getResources().getIdentifier("image_offerwall_icon",
                        "id", context.getPackageName())));
                holder.setRewardLayout((RelativeLayout) convertView.findViewById(context.getResources().getIdentifier("layout_reward_mini",
                        "id", context.getPackageName())));
                holder.setRewardText((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_reward",
                        "id", context.getPackageName())));
                holder.setInstallCheckText((TextView) convertView.findViewById(context.getResources().getIdentifier("text_install_check", "id", context.getPackageName())));
                holder.setLineLayout((LinearLayout) convertView.findViewById(context.getResources().getIdentifier("layout_mini_line", "id", context.getPackageName())));

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The click listener is set again on every bind, because a recycled row may now show a
            // different position; it reads offers when the tap happens.
            holder.getLayout().setOnClickListener(new ClickListener()
            {
                @Override
                public void onViewClick(View view)
                {
                    onOfferClick(offers.get(position));

                }
            });

            holder.getTitleText().setText(offers.get(position).getTitle());
            holder.getSubtitleText().setText(offers.get(position).getSubTitle());
            // Both branches set a colour, so a recycled row never keeps the colour of the other
            // category.
            if (offers.get(position).getCategory() != 1)
            {
                holder.getSubtitleText().setTextColor(context.getResources().getColor(context.getResources().getIdentifier("clip_mini_offerwall_subtitle", "color", context.getPackageName())));
            }
            else
            {
                holder.getSubtitleText().setTextColor(context.getResources().getColor(context.getResources().getIdentifier("clip_mini_offerwall_subtitle_cpi", "color", context.getPackageName())));
            }
            // Icons are loaded only when a URL is present; without one a recycled row's icon is cleared.
            holder.getIconView().setRound(33);

            if (!TextUtils.isEmpty(offers.get(position).getIconUrl()))
            {
                holder.getIconView().setImageUrl(offers.get(position).getIconUrl(), imageLoader);
            }
            else
            {
                holder.getIconView().setImageUrl(null, imageLoader);
            }

            AppLog.debug(TAG, "category=" + offers.get(position).getCategory());

            // Each branch sets both the reward layout and the install check text, again because
            // rows are recycled. Category 1 offers with install type "1" show the install check
            // text instead of a reward; all others show the formatted point value.
            if (offers.get(position).getCategory() != 1)
            {
                // cpe 광고
                holder.getRewardLayout().setVisibility(View.VISIBLE);
                holder.getInstallCheckText().setVisibility(View.GONE);
                holder.getRewardText().setText(formatReward(offers.get(position).getPoint()));
            }
            else
            {
                // cpi 광고
                if (offers.get(position).getInstallType().equals("1"))
                {
                    holder.getRewardLayout().setVisibility(View.GONE);
                    holder.getInstallCheckText().setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.getRewardLayout().setVisibility(View.VISIBLE);
                    holder.getInstallCheckText().setVisibility(View.GONE);
                    holder.getRewardText().setText(formatReward(offers.get(position).getPoint()));
                }
            }


            // The divider shows under the first two rows and is hidden on the third, the last row
            // getCount allows.
            if (position < 2)
            {
                holder.getLineLayout().setVisibility(View.VISIBLE);
            }
            else
            {
                holder.getLineLayout().setVisibility(View.GONE);
            }


            return convertView;
        }

        /**
         * Caches one row's child views; they are set once when the row is inflated and read on
         * each bind.
         */
        class ViewHolder
        {
            private RelativeLayout layout;
            private LinearLayout lineLayout;
            private RelativeLayout rewardLayout;
            private TextView titleText;
            private TextView subtitleText;
            private TextView rewardText;
            private EltetecCornerNetImageView iconView;
            private TextView installCheckText;


            public LinearLayout getLineLayout()
            {
                return lineLayout;
            }

            public void setLineLayout(LinearLayout lineLayout)
            {
                this.lineLayout = lineLayout;
            }

            public RelativeLayout getLayout()
            {
                return layout;
            }

            public void setLayout(RelativeLayout layout)
            {
                this.layout = layout;
            }

            public TextView getTitleText()
            {
                return titleText;
            }

            public void setTitleText(TextView titleText)
            {
                this.titleText = titleText;
            }

            public EltetecCornerNetImageView getIconView()
            {
                return iconView;
            }

            public void setIconView(EltetecCornerNetImageView iconView)
            {
                this.iconView = iconView;
            }

            public RelativeLayout getRewardLayout()
            {
                return rewardLayout;
            }

            public void setRewardLayout(RelativeLayout rewardLayout)
            {
                this.rewardLayout = rewardLayout;
            }

            public TextView getRewardText()
            {
                return rewardText;
            }

            public void setRewardText(TextView rewardText)
            {
                this.rewardText = rewardText;
            }

            public TextView getSubtitleText()
            {
                return subtitleText;
            }

            public void setSubtitleText(TextView subtitleText)
            {
                this.subtitleText = subtitleText;
            }

            public TextView getInstallCheckText()
            {
                return installCheckText;
            }

            public void setInstallCheckText(TextView installCheckText)
            {
                this.installCheckText = installCheckText;
            }


        }
    }

    /**
     * Prefixes the point value with a plus sign: 500 gives "+500" and 0 gives "+0".
     */
    private String formatReward(long reward)
    {
        return "+" + reward;
    }
}
