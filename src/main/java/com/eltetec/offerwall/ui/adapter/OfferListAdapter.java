/*
 * Binds a list of offers to the rows of an Android AdapterView, choosing one of six row layouts
 * from the banner settings' orientation and view type. In portrait each row shows one offer. In
 * landscape each row shows two, so the row count is halved and getView reads offers at position *
 * 2 and position * 2 + 1. getView inflates a layout only for a new view, looks up each child view
 * by resource name and caches them in a ViewHolder stored as the view's tag, then fills text,
 * colours, images and sizes for the row. Row taps go to the OfferClickListener, and the offer's
 * status string chooses the callback.
 */
package com.eltetec.offerwall.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.offerwall.common.ClickListener;
import com.eltetec.offerwall.common.RewardFormatter;
import com.eltetec.offerwall.common.log.AppLog;
import com.eltetec.offerwall.model.info.BannerInfo;
import com.eltetec.offerwall.model.offer.Offer;
import com.eltetec.offerwall.utils.loader.ApiRequester;
import com.android.volley.toolbox.ImageLoader;
import com.eltetec.offerwall.utils.view.imageview.EltetecCornerNetImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Every layout, view id, colour, drawable and string is resolved by name at run time through
 * Resources.getIdentifier against the host package, so each named resource has to exist in that
 * package for inflation and lookups to succeed.
 */
public class OfferListAdapter extends BaseAdapter {

    /**
     * Log tag, used here when an offer has an unknown category.
     */
    public static final String TAG = OfferListAdapter.class.getSimpleName();
    /**
     * The offers behind the rows; setItems swaps this list. Click handlers read it at tap time, so
     * a tap resolves its index against whatever list is current then.
     */
    public ArrayList<Offer> items;
    /**
     * Supplies orientation, view type, theme colour and the install-check flag; every branch in
     * getView and in the bind helpers is decided from it, and getCount reads it as soon as items
     * is non-null.
     */
    public final BannerInfo settings;
    public final Context context;
    public final LayoutInflater inflater;
    public final OfferClickListener listener;
    public final ImageLoader imageLoader;
    /**
     * Passed with each reward amount to RewardFormatter.format.
     */
    public final String currencyCode;
    public final boolean expanded;
    /**
     * Width of the default display in pixels, measured once in the constructor. It stays 0 when no
     * WindowManager is returned, and the featured sizing branches in getView only run when it is
     * above 0.
     */
    public int screenWidth = 0;

    /**
     * Resolves the inflater and image loader once so getView does not fetch them per row. data may
     * be null, in which case getCount reports no rows until setItems supplies a list.
     */
    public OfferListAdapter(Context context, ArrayList<Offer> data, boolean expanded, String currencyCode, BannerInfo settings,
                            OfferClickListener listener) {
        this.context = context;
        this.items = data;
        this.expanded = expanded;
        this.currencyCode = currencyCode;
        this.settings = settings;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The ApiRequester is built here only to obtain the Volley ImageLoader that every icon and
        // banner in this adapter loads through.
        ApiRequester apiRequester = new ApiRequester(context, null);
        this.imageLoader = apiRequester.getImageLoader(context);
        // The width comes from the default display, not from the parent view, so row and icon
        // sizes below are fractions of the full screen width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }
    }

    /**
     * A null list is ignored and the old items stay. Otherwise the reference is stored as passed
     * and notifyDataSetChanged asks the attached view to rebuild its rows.
     */
    public void setItems(ArrayList<Offer> data) {
        if (data != null) {
            this.items = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        // Portrait shows one offer per row, so rows equal offers.
        if (settings.isPortrait()) {
            return items.size();
        } else {
            // Landscape packs two offers per row and rounds up, so an odd count ends with a
            // half-filled row: 5 offers give Math.round(2.5) = 3 rows, 4 offers give 2.
            return (int) Math.round((items.size() / 2.0));
        }
    }

    /**
     * No row object is exposed; getView reads offers straight from items, and a landscape row
     * spans two of them.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses or builds the row view, then binds in a fixed order: view type 4 sizing, the click
     * handler, category or subtitle text, title, image, reward, and last the right-hand offer in
     * landscape. Each bind step runs on every call because a recycled view still carries the
     * previous row's text, visibility, listeners and sizes.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and id lookup happen only when no view is offered for reuse; a recycled view
        // is taken to have the layout the current settings would choose.
        if (convertView == null) {
            holder = new ViewHolder();

            // Portrait layouts: view type 3 uses premium, 4 and above premium2, 1 and 2 the card
            // item, 0 or less the plain item. Landscape has only a card variant (type above 0) and
            // a plain variant.
            if (settings.isPortrait()) {
                if (settings.getViewType() >= 3) {
                    if (settings.getViewType() == 3) {
                        convertView = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_premium_item", "layout", context.getPackageName()), parent, false);
                    } else {
                        convertView = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_premium2_item", "layout", context.getPackageName()), parent, false);
                    }
                } else {
                    if (settings.getViewType() > 0) {
                        convertView = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_card_item", "layout", context.getPackageName()), parent, false);
                    } else {
                        convertView = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_item", "layout", context.getPackageName()), parent, false);
                    }
                }
            } else {
                if (settings.getViewType() > 0) {
                    convertView = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_card_item_landscape", "layout", context.getPackageName()), parent, false);
                } else {
                    convertView = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_item_landscape", "layout", context.getPackageName()), parent, false);
                }
            }

            // findViewById returns null for an id the inflated layout lacks, so holder slots for
            // views absent from the chosen layout stay null; the null checks in the bind helpers
            // and in getView depend on that.
            holder.setListItem((RelativeLayout) convertView.findViewById(context.getResources().getIdentifier("layout_eltetec_offerwall_list_item", "id", context.getPackageName())));

            // Premium types (above 2) also keep the category label, the subtitle and the context
            // block.
            if (settings.getViewType() > 2) {

                holder.setType((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_type", "id", context.getPackageName())));
                holder.setSubTitle((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_sub_title", "id", context.getPackageName())));
                holder.setContextLayout((LinearLayout) convertView.findViewById(context.getResources().getIdentifier("layout_context", "id", context.getPackageName())));

                // Only type 4 and above look up the right item and the premium2 copies of type,
                // title and reward.
                if (settings.getViewType() != 3) {
                    holder.setRightItem((RelativeLayout) convertView.findViewById(context.getResources().getIdentifier("layout_offerwall_icon", "id", context.getPackageName())));
                    holder.setPremiumType((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_type_premium2", "id", context.getPackageName())));
                    holder.setPremiumTitle((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_title_premium2", "id", context.getPackageName())));
                    holder.setPremiumReward((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_reward_premium2", "id", context.getPackageName())));
                }
            } else {
                // For types 1 and 2 the type slot holds the sub-title view, which is why the bind
                // step later writes the offer's subtitle through getType() for those types; type 0
                // keeps the real type view there.
                holder.setType((TextView) convertView.findViewById(settings.getViewType() > 0 ? context.getResources().getIdentifier("text_eltetec_offerwall_sub_title", "id", context.getPackageName()) :
                        context.getResources().getIdentifier("text_eltetec_offerwall_type", "id", context.getPackageName())));
            }

            holder.setIcon((EltetecCornerNetImageView) convertView.findViewById(context.getResources().getIdentifier("image_offerwall_icon", "id", context.getPackageName())));
            holder.setBanner((EltetecCornerNetImageView) convertView.findViewById(context.getResources().getIdentifier("image_offerwall_banner", "id", context.getPackageName())));

            holder.setTitle((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_title", "id", context.getPackageName())));
            holder.setReward((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_reward", "id", context.getPackageName())));

            // Landscape rows hold a second offer cell on the right with its own type or sub-title
            // view, icon, title and reward.
            if (!settings.isPortrait()) {
                holder.setRightListItem((RelativeLayout) convertView.findViewById(context.getResources().getIdentifier("layout_eltetec_offerwall_list_item_right", "id", context.getPackageName())));
                if (settings.getViewType() > 0) {
                    holder.setRightTypeText((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_sub_title_right", "id", context.getPackageName())));
                } else {
                    holder.setRightTypeText((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_type_right", "id", context.getPackageName())));
                }
                holder.setRightIcon((EltetecCornerNetImageView) convertView.findViewById(context.getResources().getIdentifier("image_offerwall_icon_right", "id", context.getPackageName())));
                holder.setRightTitle((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_title_right", "id", context.getPackageName())));
                holder.setRightReward((TextView) convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_reward_right", "id", context.getPackageName())));
            }
            // The holder travels with the view through recycling and is read back in the else
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // In the two-column layout each row shows the offers at position * 2 and position * 2 + 1
        int offerIndex = position;
        // nextIndex is computed before offerIndex is doubled, so it equals position * 2 + 1:
        // landscape row 2 shows offers 4 and 5. Only the landscape block reads it.
        final int nextIndex = offerIndex * 2 + 1;
        if (!settings.isPortrait()) {
            offerIndex = position * 2;
        }

        // Premium2 resizes each row. A featured offer with a known width gets a square row of
        // screenWidth pixels, the right item shown and the context block hidden. Otherwise the row
        // and the context block get (screenWidth / 2) * 0.63 pixels; a 1080 px screen gives 540 *
        // 0.63 = 340.2, truncated to 340.
        if (settings.getViewType() == 4) {
            if (items.get(offerIndex).isFeatured() && screenWidth > 0) {
                holder.getRightItem().setVisibility(View.VISIBLE);
                if (holder.getContextLayout() != null) {
                    holder.getContextLayout().setVisibility(View.GONE);
                }
                // Any exception from reading or setting the layout params is printed and the bind
                // goes on, so the row keeps its earlier size.
                try {
                    ViewGroup.LayoutParams layoutParams = holder.getListItem().getLayoutParams();
                    layoutParams.height = screenWidth;
                    holder.getListItem().setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.getRightItem().setVisibility(View.GONE);
                try {
                    ViewGroup.LayoutParams layoutParams = holder.getListItem().getLayoutParams();
                    layoutParams.height = (int) ((screenWidth / 2) * 0.63f);
                    holder.getListItem().setLayoutParams(layoutParams);
                    if (holder.getContextLayout() != null) {
                        holder.getContextLayout().setVisibility(View.VISIBLE);
                        layoutParams = holder.getContextLayout().getLayoutParams();
                        layoutParams.height = (int) ((screenWidth / 2) * 0.63f);
                        holder.getContextLayout().setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Copied into a final local so the anonymous listener can capture it. The listener is set
        // again on each bind so a recycled view opens the offer it now shows, not the one it
        // showed before.
        final int itemPosition = offerIndex;
        holder.getListItem().setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Status "0" sends the offer to onRequestAttp; any other status sends it to
                // onRequestComplete.
                if (items.get(itemPosition).getStatus().equals("0")) {
                    listener.onRequestAttp(items.get(itemPosition));
                } else {
                    listener.onRequestComplete(items.get(itemPosition));
                }
            }
        });

        // Premium types colour the category label, and premium2 colours its own copy too, then
        // show the category name and pick the featured or the normal subtitle. Card types write
        // the subtitle into the type slot, and plain types show the coloured category name.
        if (settings.getViewType() > 2) {
            bindCategoryColor(holder.getType(), offerIndex);
            if (settings.getViewType() == 4) {
                bindCategoryColor(holder.getPremiumType(), offerIndex);
            }
            holder.getType().setText(items.get(offerIndex).getCategoryName());
            if (settings.getViewType() == 4) {
                holder.getPremiumType().setText(items.get(offerIndex).getCategoryName());
            }
            if (items.get(offerIndex).isFeatured()) {
                holder.getSubTitle().setText(items.get(offerIndex).getFeaturedSubTitle());
            } else {
                holder.getSubTitle().setText(items.get(offerIndex).getSubTitle());
            }
        } else {
            if (settings.getViewType() > 0) {
                holder.getType().setText(items.get(offerIndex).getSubTitle());
            } else {
                bindCategoryColor(holder.getType(), offerIndex);
                holder.getType().setText(items.get(offerIndex).getCategoryName());
            }
        }


        // Only premium types with a featured offer get the highlighted title, and featured
        // premium2 rows write it to the premium title view. All other rows use the plain title
        // view.
        if (settings.getViewType() > 2) {
            String text = items.get(offerIndex).getTitle();
            if (items.get(offerIndex).isFeatured()) {
                if (!TextUtils.isEmpty(text)) {
                    // The part of the title between '|' markers is drawn in the highlight color
                    int start = text.indexOf('|');
                    // end is one less than the last marker's index because removing the first
                    // marker shifts later characters left by one, and the span end is exclusive.
                    // For "Get |500| coins": start 4, last marker 8, end 7; after the markers are
                    // removed the text is "Get 500 coins" and [4, 7) covers "500".
                    int end = text.lastIndexOf('|') - 1;
                    // With no marker start is -1 and end -2, and with a single marker end is start
                    // - 1, so both cases skip the span and show the text as it is, a lone marker
                    // included.
                    if (end >= start) {
                        text = text.replaceAll("\\|", "");
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_premium_reward", "color", context.getPackageName())));
                        // The highlight colour is the premium reward colour resource, applied only
                        // to the characters that sat between the markers.
                        spannableStringBuilder.setSpan(foregroundSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Premium2 shows the highlighted title in its own title view. Premium
                        // shows it in the plain title view. The text is cleared first so that append
                        // replaces the previous row's text instead of adding to it.
                        if (settings.getViewType() == 4) {
                            holder.getPremiumTitle().setText("");
                            holder.getPremiumTitle().append(spannableStringBuilder);
                        } else {
                            holder.getTitle().setText("");
                            holder.getTitle().append(spannableStringBuilder);
                        }
                    } else {
                        if (settings.getViewType() == 4) {
                            holder.getPremiumTitle().setText(text);
                        } else {
                            holder.getTitle().setText(text);
                        }
                    }
                }
            } else {
                holder.getTitle().setText(text);
            }
        } else {
            holder.getTitle().setText(items.get(offerIndex).getTitle());
        }

        // Premium icon sizing. A featured offer shows the icon: type 3 makes it half the screen
        // width minus 20 dp, so 1080 px at density 3 gives (1080 - 60) / 2 = 510; type 4 makes it
        // screenWidth * 1.083, so 1080 gives 1169. A non-featured offer hides the icon.
        if (settings.getViewType() > 2) {
            try {
                if (screenWidth > 0 && items.get(offerIndex).isFeatured()) {
                    holder.getIcon().setVisibility(View.VISIBLE);
                    if (settings.getViewType() == 3) {
                        ViewGroup.LayoutParams layoutParams = holder.getIcon().getLayoutParams();
                        layoutParams.height = (screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics())) / 2;
                        holder.getIcon().setLayoutParams(layoutParams);
                    } else if (settings.getViewType() == 4) {
                        ViewGroup.LayoutParams layoutParams = holder.getIcon().getLayoutParams();
                        layoutParams.height = (int) (screenWidth * 1.083f);
                        holder.getIcon().setLayoutParams(layoutParams);
                    }
                } else if (!items.get(offerIndex).isFeatured()) {
                    holder.getIcon().setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // In premium types the large icon view loads the offer's banner URL with corner radius
            // 0, and the banner view, when the layout has one, loads its icon URL with radius 5.
            // The URL is set even when the icon was hidden above.
            holder.getIcon().setRound(0);
            holder.getIcon().setImageUrl(items.get(offerIndex).getBannerUrl(), imageLoader);
            if (holder.getBanner() != null) {
                holder.getBanner().setRound(5);
                holder.getBanner().setImageUrl(items.get(offerIndex).getIconUrl(), imageLoader);
            }
        } else {
            // Non-premium types show the offer's icon URL in the icon view with corner radius 5.
            holder.getIcon().setRound(5);
            holder.getIcon().setImageUrl(items.get(offerIndex).getIconUrl(), imageLoader);
        }

        // The reward is bound for every view type. Premium2 also fills its second reward view from
        // the same offer and status.
        bindRewardText(holder.getReward(), offerIndex, items.get(offerIndex).getStatus());

        if (settings.getViewType() == 4) {
            bindRewardText(holder.getPremiumReward(), offerIndex, items.get(offerIndex).getStatus());
        }

        // Landscape right cell: when the list has no offer at nextIndex the cell is made
        // INVISIBLE, which keeps its space in the layout. With 5 offers, row 2 has nextIndex 5,
        // and 5 <= 5 hides it.
        if (!settings.isPortrait()) {
            if (items.size() <= nextIndex) {
                holder.getRightListItem().setVisibility(View.INVISIBLE);
            } else {
                holder.getRightListItem().setVisibility(View.VISIBLE);
                // Same status rule as the left cell, using the captured nextIndex.
                holder.getRightListItem().setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (items.get(nextIndex).getStatus().equals("0")) {
                            listener.onRequestAttp(items.get(nextIndex));
                        } else {
                            listener.onRequestComplete(items.get(nextIndex));
                        }
                    }
                });
                // The right cell follows only the card or plain rule; premium text handling is not
                // applied to it, and its icon uses the icon URL with radius 5.
                if (settings.getViewType() > 0) {
                    holder.getRightTypeText().setText(items.get(nextIndex).getSubTitle());
                } else {
                    bindCategoryColor(holder.getRightTypeText(), nextIndex);
                    holder.getRightTypeText().setText(items.get(nextIndex).getCategoryName());
                }
                holder.getRightTitle().setText(items.get(nextIndex).getTitle());
                bindRewardText(holder.getRightReward(), nextIndex, items.get(nextIndex).getStatus());
                holder.getRightIcon().setRound(5);
                holder.getRightIcon().setImageUrl(items.get(nextIndex).getIconUrl(), imageLoader);
            }
        }

        return convertView;
    }

    /**
     * Writes the offer's point total with a leading "+" and the point unit string to textView,
     * then shows point and writes the reward in parentheses with the same unit. Both numbers use
     * the "#,##0" pattern, so 12345 becomes "12,345" where the default locale groups with commas.
     */
    private void bindPointText(TextView textView, TextView point, int index) {
        if (textView == null)
            return;

        DecimalFormat formatter = new DecimalFormat("#,##0");
        textView.setText("+" + formatter.format(items.get(index).getPoint()) + context.getString(context.getResources().getIdentifier("eltetec_fanplus_point_unit", "string", context.getPackageName())));
        point.setVisibility(View.VISIBLE);
        point.setText("(" + formatter.format(items.get(index).getReward()) + context.getString(context.getResources().getIdentifier("eltetec_fanplus_point_unit", "string", context.getPackageName())) + ")");
    }

    /**
     * For premium types the reward is shown with a leading "+" in the theme colour. For other
     * types the result depends on the status: "0", or a disabled install check, gives the reward
     * pill outlined in the theme colour, and otherwise an install-check label on a confirm
     * background filled with the theme colour. status must be non-null for the non-premium
     * types.
     */
    private void bindRewardText(TextView textView, int index, String status) {
        if (textView == null) {
            return;
        }

        DecimalFormat formatter = new DecimalFormat("#,##0");

        if (settings.getViewType() > 2) {
            if (settings.getViewType() != 4) {
                textView.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_premium_reward", "color", context.getPackageName())));
            }
            // RewardFormatter formats the amount for currencyCode, and the "+" is prefixed for
            // every premium type.
            textView.setText("+" + RewardFormatter.format(items.get(index).getReward(), currencyCode));
            textView.setTextColor(settings.getThemeColor());
        } else {
            // With the install check disabled, each offer shows its reward pill whatever its
            // status.
            if (status.equals("0") || settings.isInstallCheckDisabled()) {
                textView.setText(RewardFormatter.format(items.get(index).getReward(), currencyCode));
                textView.setTextColor(settings.getThemeColor());
                textView.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_offerwall_reward", "drawable", context.getPackageName()));
                GradientDrawable gd = (GradientDrawable) textView.getBackground();
                // The outline is 3 pixels wide in the theme colour. The background is cast to
                // GradientDrawable, so the drawable resource has to give one.
                gd.setStroke(3, settings.getThemeColor());
                textView.setFocusable(false);
            } else {
                // The identifier is an int, so this calls TextView.setText(int), which loads the
                // string resource rather than showing the number.
                textView.setText(context.getResources().getIdentifier("eltetec_offerwall_install_check", "string", context.getPackageName()));
                textView.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_default_white", "color", context.getPackageName())));
                textView.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_offerwall_confirm", "drawable", context.getPackageName()));
                GradientDrawable gd = (GradientDrawable) textView.getBackground();
                // Here the confirm background is filled with the theme colour instead of outlined.
                gd.setColor(settings.getThemeColor());
            }
        }
    }

    /**
     * Writes the reward as a plain "#,##0" number in the theme colour and gives the enclosing
     * layout the outlined reward background; the 3-pixel stroke goes on the layout, not on the
     * text view. Returns early only when textView is null.
     */
    private void bindRewardView(LinearLayout layout, TextView textView, int index) {
        if (textView == null) {
            return;
        }

        DecimalFormat formatter = new DecimalFormat("#,##0");
        textView.setText(formatter.format(items.get(index).getReward()));

        textView.setTextColor(settings.getThemeColor());
        layout.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_offerwall_reward", "drawable", context.getPackageName()));
        GradientDrawable gd = (GradientDrawable) layout.getBackground();
        gd.setStroke(3, settings.getThemeColor());
        layout.setFocusable(false);
    }

    /**
     * Maps categories 1 to 6 to colour resource names. Premium types (above 2) fill the label
     * background with that colour and return at once. Other types colour the text and outline the
     * existing background in the same colour.
     */
    private void bindCategoryColor(TextView textView, int index) {
        if (textView == null) {
            return;
        }

        String colorName = "";
        switch (items.get(index).getCategory()) {
            case 1:
                if (settings.getViewType() > 2) {
                    colorName = "eltetec_offerwall_cpi";
                    textView.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier(colorName, "color", context.getPackageName())));
                    return;
                }
                colorName = "eltetec_offerwall_cpi";
                break;
            case 2:
                if (settings.getViewType() > 2) {
                    colorName = "eltetec_offerwall_cpe";
                    textView.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier(colorName, "color", context.getPackageName())));
                    return;
                }
                colorName = "eltetec_offerwall_cpe";
                break;
            case 3:
                if (settings.getViewType() > 2) {
                    colorName = "eltetec_offerwall_cps";
                    textView.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier(colorName, "color", context.getPackageName())));
                    return;
                }
                colorName = "eltetec_offerwall_cps";
                break;
            case 4:
                if (settings.getViewType() > 2) {
                    colorName = "eltetec_offerwall_cpc";
                    textView.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier(colorName, "color", context.getPackageName())));
                    return;
                }
                colorName = "eltetec_offerwall_cpc";
                break;
            case 5:
                if (settings.getViewType() > 2) {
                    colorName = "eltetec_offerwall_cpa";
                    textView.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier(colorName, "color", context.getPackageName())));
                    return;
                }
                colorName = "eltetec_offerwall_cpa";
                break;
            case 6:
                if (settings.getViewType() > 2) {
                    colorName = "eltetec_offerwall_cpm";
                    textView.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier(colorName, "color", context.getPackageName())));
                    return;
                }
                colorName = "eltetec_offerwall_cpm";
                break;
            // Any other category is logged with its name and index, and the label keeps whatever
            // colours it had, including those from a recycled row.
            default:
                AppLog.log(TAG, "------ not found category!! : " + items.get(index).getCategoryName() + ", " + index);
                return;
        }

        // The outline is drawn on the background the layout already set, which has to be a
        // GradientDrawable; the stroke is 3 pixels wide.
        GradientDrawable gd = (GradientDrawable) textView.getBackground();
        textView.setTextColor(context.getResources().getColor(context.getResources().getIdentifier(colorName, "color", context.getPackageName())));
        gd.setStroke(3, context.getResources().getColor(context.getResources().getIdentifier(colorName, "color", context.getPackageName())));
    }

    /**
     * Caches the child views of one inflated row so getView avoids repeated lookups. Slots the
     * chosen layout lacks hold null.
     */
    public class ViewHolder {
        public RelativeLayout listItem;
        public EltetecCornerNetImageView icon;
        public EltetecCornerNetImageView banner;
        public TextView title;
        public TextView reward;
        public TextView type;
        public TextView subTitle;
        public TextView rightTypeText;
        public TextView rightSubTitle;
        public TextView rightTitle;
        public TextView rightReward;
        public EltetecCornerNetImageView rightIcon;
        public TextView premiumType;
        public TextView premiumTitle;
        public TextView premiumReward;
        public LinearLayout spacerLayout;
        public LinearLayout contextLayout;
        public RelativeLayout premiumRow;
        public LinearLayout premiumContext;
        public RelativeLayout rightListItem;
        public RelativeLayout rightItem;

        /**
         * Each setter stores the view and returns the same view.
         */
        public RelativeLayout setListItem(RelativeLayout listItem) {
            this.listItem = listItem;
            return this.listItem;
        }

        public RelativeLayout getListItem() {
            return this.listItem;
        }

        public TextView setTitle(TextView title) {
            this.title = title;
            return this.title;
        }

        public TextView getTitle() {
            return this.title;
        }

        public EltetecCornerNetImageView setBanner(EltetecCornerNetImageView banner) {
            this.banner = banner;
            return this.banner;
        }

        public EltetecCornerNetImageView getBanner() {
            return this.banner;
        }

        public TextView setReward(TextView reward) {
            this.reward = reward;
            return this.reward;
        }

        public TextView getReward() {
            return this.reward;
        }

        public EltetecCornerNetImageView setIcon(EltetecCornerNetImageView icon) {
            this.icon = icon;
            return this.icon;
        }

        public EltetecCornerNetImageView getIcon() {
            return this.icon;
        }

        public LinearLayout setContextLayout(LinearLayout contextLayout) {
            this.contextLayout = contextLayout;
            return this.contextLayout;
        }

        public LinearLayout getContextLayout() {
            return this.contextLayout;
        }

        public RelativeLayout setRightItem(RelativeLayout rightItem) {
            this.rightItem = rightItem;
            return this.rightItem;
        }

        public RelativeLayout getRightItem() {
            return this.rightItem;
        }

        public TextView setType(TextView type) {
            this.type = type;
            return this.type;
        }

        public TextView getType() {
            return this.type;
        }

        public TextView setSubTitle(TextView subTitle) {
            this.subTitle = subTitle;
            return this.subTitle;
        }

        public TextView getSubTitle() {
            return this.subTitle;
        }

        public EltetecCornerNetImageView setRightIcon(EltetecCornerNetImageView rightIcon) {
            this.rightIcon = rightIcon;
            return this.rightIcon;
        }

        public EltetecCornerNetImageView getRightIcon() {
            return this.rightIcon;
        }

        public TextView setRightTitle(TextView rightTitle) {
            this.rightTitle = rightTitle;
            return this.rightTitle;
        }

        public TextView getRightTitle() {
            return this.rightTitle;
        }

        public TextView setRightReward(TextView rightReward) {
            this.rightReward = rightReward;
            return this.rightReward;
        }

        public TextView getRightReward() {
            return this.rightReward;
        }

        public TextView setRightTypeText(TextView rightTypeText) {
            this.rightTypeText = rightTypeText;
            return this.rightTypeText;
        }

        public TextView getRightTypeText() {
            return this.rightTypeText;
        }

        public TextView setPremiumType(TextView premiumType) {
            this.premiumType = premiumType;
            return this.premiumType;
        }

        public TextView setPremiumTitle(TextView premiumTitle) {
            this.premiumTitle = premiumTitle;
            return this.premiumTitle;
        }

        public TextView getPremiumTitle() {
            return this.premiumTitle;
        }

        public TextView setPremiumReward(TextView premiumReward) {
            this.premiumReward = premiumReward;
            return this.premiumReward;
        }

        public TextView getPremiumReward() {
            return this.premiumReward;
        }

        public TextView getPremiumType() {
            return this.premiumType;
        }

        public RelativeLayout setRightListItem(RelativeLayout rightListItem) {
            this.rightListItem = rightListItem;
            return this.rightListItem;
        }

        public RelativeLayout getRightListItem() {
            return this.rightListItem;
        }
    }
}
