/*
 * Lays offers out as rows of a list: two per row in portrait and three per row in landscape, with
 * the orientation fixed by the theme given at construction. getCount turns the offer count into a
 * row count. getView maps each row position to the offer indices it shows, fills in title,
 * subtitle, icon and a reward or confirm button for each cell, and hides cells past the end of the
 * list. A click on a cell hands that offer to the listener, which request it gets depending on the
 * offer's status. setOffers swaps the shared list and asks the view to redraw.
 */
package com.eltetec.offerwall.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.offerwall.common.ClickListener;
import com.eltetec.offerwall.common.RewardFormatter;
import com.eltetec.offerwall.model.info.BannerInfo;
import com.eltetec.offerwall.model.offer.Offer;
import com.eltetec.offerwall.utils.loader.ApiRequester;
import com.android.volley.toolbox.ImageLoader;
import com.eltetec.offerwall.utils.view.imageview.EltetecCornerNetImageView;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    private static final String TAG = GridAdapter.class.getSimpleName();
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Not final so that setOffers can replace it; click handlers read it when the click happens,
     * so they see whatever list is in place at that time.
     */
    private ArrayList<Offer> offers;
    /**
     * Decides both the orientation, via isPortrait, and the colors applied in bindActionButton;
     * because it is final, every recycled row view already matches the layout chosen for it.
     */
    private final BannerInfo theme;
    private final String currency;
    /**
     * One loader is shared by every icon in every row.
     */
    private final ImageLoader imageLoader;
    private final OfferClickListener listener;

    public GridAdapter(Context context,
                       ArrayList<Offer> offers,
                       BannerInfo theme,
                       String currency,
                       OfferClickListener listener) {
        this.context = context;
        this.offers = offers;
        this.theme = theme;
        this.currency = currency;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ApiRequester(context, null).getImageLoader(context);
    }

    /**
     * A null argument is ignored, so the current list and display are kept; a non-null list
     * replaces the reference rather than copying its entries.
     */
    public void setOffers(ArrayList<Offer> offers) {
        if (offers != null) {
            this.offers = offers;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (offers == null) {
            return 0;
        }
        // Rows, not offers, are counted. For 5 offers in portrait, 5 / 2.0 = 2.5 rounds up to 3
        // rows, the last holding one offer; in landscape, 7 offers give ceil(7 / 3.0) = 3 rows. An
        // empty list gives 0 in both cases.
        if (theme.isPortrait()) {
            return (int) Math.round(offers.size() / 2.0);
        } else {
            return (int) Math.ceil(offers.size() / 3.0);
        }
    }

    /**
     * A row holds several offers, so no single item or id is returned; clicks are handled on each
     * cell instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Layouts and view ids are looked up by name in the app's package at run time, so these
        // resource names must exist in the hosting app.
        if (convertView == null) {
            holder = new ViewHolder();
            if (theme.isPortrait()) {
                convertView = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_grid_item", "layout", context.getPackageName()), viewGroup, false);
            } else {
                convertView = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_grid_item_landscape", "layout", context.getPackageName()), viewGroup, false);
            }
            holder.leftContainer = convertView.findViewById(context.getResources().getIdentifier("layout_eltetec_offerwall_list_item", "id", context.getPackageName()));
            holder.leftSubTitle = convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_sub_title", "id", context.getPackageName()));
            holder.leftIcon = convertView.findViewById(context.getResources().getIdentifier("image_offerwall_icon", "id", context.getPackageName()));
            holder.leftTitle = convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_title", "id", context.getPackageName()));
            holder.leftReward = convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_reward", "id", context.getPackageName()));
            // landscape
            if (!theme.isPortrait()) {
                // Only the landscape layout has a center cell, so in portrait these fields stay
                // null and are never read.
                holder.centerContainer = convertView.findViewById(context.getResources().getIdentifier("layout_eltetec_offerwall_list_item_center", "id", context.getPackageName()));
                holder.centerSubTitle = convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_sub_title_center", "id", context.getPackageName()));
                holder.centerIcon = convertView.findViewById(context.getResources().getIdentifier("image_offerwall_icon_center", "id", context.getPackageName()));
                holder.centerTitle = convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_title_center", "id", context.getPackageName()));
                holder.centerReward = convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_reward_center", "id", context.getPackageName()));
            }
            holder.rightContainer = convertView.findViewById(context.getResources().getIdentifier("layout_eltetec_offerwall_list_item_right", "id", context.getPackageName()));
            holder.rightSubTitle = convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_sub_title_right", "id", context.getPackageName()));
            holder.rightIcon = convertView.findViewById(context.getResources().getIdentifier("image_offerwall_icon_right", "id", context.getPackageName()));
            holder.rightTitle = convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_title_right", "id", context.getPackageName()));
            holder.rightReward = convertView.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_reward_right", "id", context.getPackageName()));
            // Storing the holder lets a recycled row skip all of the lookups above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int leftIndex;
        int centerIndex;
        int rightIndex;

        // Each row covers a run of consecutive offers. Portrait row 2 shows offers 4 and 5;
        // landscape row 2 shows offers 6, 7 and 8. centerIndex is not used in portrait.
        if (theme.isPortrait()) {
            leftIndex = position * 2;
            centerIndex = 0;
            rightIndex = position * 2 + 1;
        } else {
            leftIndex = position * 3;
            centerIndex = position * 3 + 1;
            rightIndex = position * 3 + 2;
        }

        // The left cell is bound without a bounds check, because the row count from getCount keeps
        // its index below the list size.
        holder.leftContainer.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Status "0" sends the offer to onRequestAttp and any other status to
                // onRequestComplete; bindActionButton uses the same test to pick the button style.
                if (offers.get(leftIndex).getStatus().equals("0")) {
                    listener.onRequestAttp(offers.get(leftIndex));
                } else {
                    listener.onRequestComplete(offers.get(leftIndex));
                }
            }
        });
        holder.leftSubTitle.setText(offers.get(leftIndex).getSubTitle());
        holder.leftTitle.setText(offers.get(leftIndex).getTitle());
        bindActionButton(holder.leftReward, leftIndex, offers.get(leftIndex).getStatus());
        holder.leftIcon.setRound(5);
        holder.leftIcon.setImageUrl(offers.get(leftIndex).getIconUrl(), imageLoader);

        if (!theme.isPortrait()) {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the last row's cells
            // stay aligned with the rows above. For 7 offers, landscape row 2 has centerIndex 7
            // and hides both the center and the right cell.
            if (offers.size() <= centerIndex) { // invisible
                holder.centerContainer.setVisibility(View.INVISIBLE);
            } else {
                holder.centerContainer.setVisibility(View.VISIBLE);
                holder.centerContainer.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        if (offers.get(centerIndex).getStatus().equals("0")) {
                            listener.onRequestAttp(offers.get(centerIndex));
                        } else {
                            listener.onRequestComplete(offers.get(centerIndex));
                        }
                    }
                });
                holder.centerSubTitle.setText(offers.get(centerIndex).getSubTitle());
                holder.centerTitle.setText(offers.get(centerIndex).getTitle());
                bindActionButton(holder.centerReward, centerIndex, offers.get(centerIndex).getStatus());
                holder.centerIcon.setRound(5);
                holder.centerIcon.setImageUrl(offers.get(centerIndex).getIconUrl(), imageLoader);
            }
        }

        // In portrait with 5 offers, row 2 has rightIndex 5 and hides the right cell. A recycled
        // row may have hidden this cell before, which is why visibility is set on both paths.
        if (offers.size() <= rightIndex) { // invisible
            holder.rightContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.rightContainer.setVisibility(View.VISIBLE);
            holder.rightContainer.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    if (offers.get(rightIndex).getStatus().equals("0")) {
                        listener.onRequestAttp(offers.get(rightIndex));
                    } else {
                        listener.onRequestComplete(offers.get(rightIndex));
                    }
                }
            });
            holder.rightSubTitle.setText(offers.get(rightIndex).getSubTitle());
            holder.rightTitle.setText(offers.get(rightIndex).getTitle());
            bindActionButton(holder.rightReward, rightIndex, offers.get(rightIndex).getStatus());
            holder.rightIcon.setRound(5);
            holder.rightIcon.setImageUrl(offers.get(rightIndex).getIconUrl(), imageLoader);
        }

        return convertView;
    }

    /**
     * Styles the button for the offer at position. Status "0" shows the formatted reward in the
     * theme color on an outlined background; any other status shows the check string in white on a
     * background filled with the theme color.
     */
    private void bindActionButton(TextView reward, int position, String status) {
        if (status.equals("0")) {
            reward.setText(RewardFormatter.format(offers.get(position).getReward(), currency));
            reward.setTextColor(theme.getThemeColor());
            reward.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_offerwall_reward", "drawable", context.getPackageName()));
            // The background set on the line above is read back and recolored, so this step must
            // come after setBackgroundResource.
            GradientDrawable drawable = (GradientDrawable) reward.getBackground();
            drawable.setStroke(3, theme.getThemeColor());
        } else {
            // Passing an int makes setText load the string resource with that id instead of
            // showing the number.
            reward.setText(context.getResources().getIdentifier("eltetec_offerwall_install_check", "string", context.getPackageName()));
            reward.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_default_white", "color", context.getPackageName())));
            reward.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_offerwall_confirm", "drawable", context.getPackageName()));
            GradientDrawable drawable = (GradientDrawable) reward.getBackground();
            drawable.setColor(theme.getThemeColor());
        }
        // Keeps the button from taking focus away from its row.
        reward.setFocusable(false);
    }

    /**
     * Caches one row's views: the left and right cells in both orientations, and the center cell
     * only in landscape.
     */
    private class ViewHolder {
        // left
        LinearLayout leftContainer;
        TextView leftSubTitle;
        TextView leftTitle;
        TextView leftReward;
        EltetecCornerNetImageView leftIcon;

        // center
        LinearLayout centerContainer;
        TextView centerSubTitle;
        TextView centerTitle;
        TextView centerReward;
        EltetecCornerNetImageView centerIcon;

        // right
        LinearLayout rightContainer;
        TextView rightSubTitle;
        TextView rightTitle;
        TextView rightReward;
        EltetecCornerNetImageView rightIcon;
    }
}
