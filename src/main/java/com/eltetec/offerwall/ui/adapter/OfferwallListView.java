/*
 * Builds and runs an offer list screen inside a host Activity. createView inflates one of three
 * layouts by view type and wires scroll-to-top. It then either lets PermissionChecker go ahead or
 * starts EltetecPermissionActivity. Once permission is held and the terms are agreed,
 * refreshOfferwall asks OfferWallLoader for offers, and every loader reply, error or success,
 * comes back to loaderCallback. That callback rebuilds offerList and sends it through
 * updateTabFilter or updateLayout into OfferListAdapter or GridAdapter. Item taps reach
 * itemListener, which sends attempt and completion requests through the same loader. createView
 * must run before refresh, since it sets closeListener and listView.
 */
package com.eltetec.offerwall.ui.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.EltetecOfferwallReqCloseListener;
import com.eltetec.offerwall.ui.EltetecPermissionActivity;
import com.eltetec.offerwall.ui.contact.EltetecContactActivity;
import com.eltetec.offerwall.ui.contact.EltetecContactLandScapeActivity;
import com.eltetec.offerwall.ui.premium.EltetecPremiumDetailActivity;
import com.eltetec.offerwall.utils.view.imageview.EltetecCornerNetImageView;
import com.eltetec.offerwall.utils.view.listview.EltetecHorizontalListView;
import com.eltetec.offerwall.ui.adapter.tab.TabAdapter;
import com.eltetec.offerwall.ui.ticket.TicketDialog;
import com.eltetec.offerwall.utils.loader.OfferWallLoader;
import com.eltetec.offerwall.model.config.ChargeConfig;
import com.eltetec.offerwall.model.offer.Offer;
import com.eltetec.offerwall.model.info.BannerInfo;
import com.eltetec.offerwall.model.info.PointInfo;
import com.eltetec.offerwall.common.ClickListener;
import com.eltetec.offerwall.common.RewardFormatter;
import com.eltetec.offerwall.common.error.ErrorMessageResolver;
import com.eltetec.offerwall.common.log.AppLog;
import com.eltetec.offerwall.common.permission.PermissionChecker;
import com.eltetec.offerwall.common.prefs.ExcludedAppStore;
import com.eltetec.offerwall.common.check.AbuseChecker;
import com.eltetec.offerwall.common.check.PermissionListener;
import com.eltetec.offerwall.common.dialog.listener.ChargeCallback;
import com.eltetec.offerwall.common.dialog.confirm.ConfirmDialog;
import com.eltetec.offerwall.common.dialog.progress.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ResourceUtil;

public class OfferwallListView{
	
	public static final String TAG = OfferwallListView.class.getSimpleName();
	public final Context context;
    /**
     * Page index sent with each list request and handed to TabAdapter; it starts at 0, and
     * resetPageNumber also leaves it at 0.
     */
    public int pageNumber;
    /**
     * Limits the ticket dialog to one showing per instance; onOfferListLoaded sets it even when
     * the ticket count is zero.
     */
    public boolean ticketShown;

    /**
     * Set by each loaded list, and the adapters read its expanded flag and currency code, so the
     * first updateLayout call needs a list to have been loaded.
     */
    public PointInfo listInfo;
	public LinearLayout containerLayout;
	public RelativeLayout rootLayout;
	/**
	 * Swapped for the EltetecOfferwall singleton's copy in refreshOfferwall, and its view info is
	 * replaced whenever a loaded list carries a banner.
	 */
	public ChargeConfig userInfo; 
	/**
	 * Created on first showProgress and reused for later requests.
	 */
	public ProgressDialog progressDialog;
	public LinearLayout sideLayout;
	public final boolean showHeader;
    public TextView titleText;
    public TextView headerTitle;
    public LinearLayout tabLayout;
    public TextView tabTwoText;
    public TextView tabOneText;
    /**
     * Used only for view type 2; the other view types use mainAdapter.
     */
    public GridAdapter gridAdapter;
    /**
     * 0 or 1, set by selectTab. updateTabFilter reads it as done/not done, while updateTabList
     * reads a non-zero value as a category number.
     */
    public int currentTab;
    public LinearLayout tabLine;
    
    public ListView listView;
    /**
     * Master list of loaded offers. sortList and removeOfferByAppKey change it in place, and the
     * tab filters hand the adapters new lists built from it.
     */
    public ArrayList<Offer> offerList;

    public TextView sortTextView;
    public TabAdapter tabAdapter;
    public EltetecHorizontalListView tabListView;
    public OfferListAdapter mainAdapter;
    
    public static final int SORT_NORMAL = 0;
    public static final int SORT_LOW = 1;
    public static final int SORT_HIGH = 2;
    /**
     * Starts at SORT_NORMAL. Clicking sort moves it to SORT_LOW, unless it is already SORT_LOW, in
     * which case it moves to SORT_HIGH, so it never returns to SORT_NORMAL.
     */
    public int sortType;
    public LinearLayout gapLayout;
    
    public FrameLayout headerFrame;
    public EltetecCornerNetImageView cornerImage;
    
    /**
     * Sorts in ascending getOrder, so offers with orders 3, 1, 2 end up as 1, 2, 3.
     * Integer.compare gives the sign without the overflow that subtracting two orders could cause.
     */
    public final Comparator<Offer> sortComparator = new Comparator<Offer>() {
		@TargetApi(19)
		@Override
		public int compare(Offer item1, Offer item2) {
			return Integer.compare(item1.getOrder(), item2.getOrder());
		}
	};
    
	/**
	 * Clears the stored tried-attempt key, so a key left by an earlier screen cannot trigger
	 * checkOffer in refreshOfferwall. The log line reads the view info, so userInfo and its view
	 * info must be non-null.
	 */
	public OfferwallListView(Context context, ChargeConfig userInfo, boolean showHeader){
		this.context = context;
		this.userInfo = userInfo;
		this.showHeader = showHeader;
        this.ticketShown = false;
        this.currentTab = 0;
		ExcludedAppStore.getInstance().putString(context, "offerwall_tried_attp_key", null);

		this.sortType = SORT_NORMAL;

		AppLog.info(TAG, "new offerwall list : " + userInfo.getViewInfo().toString());
	}
	
	public void resetPageNumber(int pageNumber){
		this.pageNumber = 0;
	}
	
	/**
	 * Checks permission again on each call. If it is missing, a toast is shown and the host is
	 * asked to close through closeListener, which only createView sets.
	 */
	public void refresh(){
		AppLog.verbose(TAG, "refresh");
		// No listener is needed here because only hasPermission is called.
		PermissionChecker permissionChecker = new PermissionChecker(context, null);
		if(permissionChecker.hasPermission()){
			refreshOfferwall();
		}else{
			AppLog.error(TAG, "onReqClose");
			Toast.makeText(context, context.getResources().getIdentifier("eltetec_permission_denied", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
			closeListener.onReqClose();
		}
	}

	/**
	 * Returns null and builds nothing when no close listener is given. Each layout is inflated
	 * with no parent, so the host decides where the returned view goes.
	 */
	public View createView(EltetecOfferwallReqCloseListener closeListener) {
		View view;
		if (closeListener == null) {
			System.out.println("EltetecOfferwallReqCloseListener null");
			return null;
		}
		this.closeListener = closeListener;
		offerList = new ArrayList<Offer>();
		// View type above 2 is premium, exactly 2 is grid, and anything lower is the plain list.
		// Only the grid layout has the gap view.
		if (userInfo.getViewInfo().getViewType() > 2) {
			view = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier("layout_eltetec_offerwall_premium", "layout",
							context.getPackageName()), null, false);
			setupTabs(view);
		}else if (userInfo.getViewInfo().getViewType() >= 2) {
			view = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier("layout_eltetec_offerwall_grid", "layout",
							context.getPackageName()), null, false);
			setupTabs(view);
			gapLayout = (LinearLayout) ResourceUtil.findView(context,
					context.getResources(), "layout_eltetec_offerwall_gap", "id",
					view);
		} else {
			view = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier("layout_eltetec_offerwall", "layout",
							context.getPackageName()), null, false);
			setupTabs(view);
		}
		// The list and move-top views are found by the same ids in all three layouts.
		listView = (ListView) ResourceUtil.findView(context, context
				.getResources(), "listview_eltetec_offerwall", "id", view);
		final LinearLayout moveTopLayout = (LinearLayout) ResourceUtil.findView(
				context, context.getResources(), "layout_move_top", "id", view);
		// Hidden by default, and it stays hidden when the view info has scroll-to-top turned off,
		// because no listeners are set then.
		moveTopLayout.setVisibility(View.GONE);
		if (userInfo.getViewInfo().hasScrollTop()) {
			moveTopLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					listView.setSelection(0);
				}
			});
			listView.setOnScrollListener(new ScrollListener() {

				@Override
				public void onScroll(final ScrollListener.ScrollState scrollState) {
					// Shown only after the list has stopped scrolling away from the top. It hides
					// again at the top and while a scroll is still moving.
					if (!scrollState.isAtTop() && !scrollState.isScrolling()) {
						moveTopLayout.setVisibility(View.VISIBLE);
					} else {
						moveTopLayout.setVisibility(View.GONE);
					}
				}
			});
		}

		// Seeds the singleton with this user info if it has none, because refreshOfferwall later
		// reads userInfo back from the singleton.
		if (EltetecOfferwall.getInstance().getUserInfo() == null
				&& userInfo != null) {
			EltetecOfferwall.getInstance().setUserInfo(userInfo);
		}

		// When the terms are not required, agreement is stored at once so the terms check below
		// passes.
		if (userInfo != null && userInfo.getViewInfo() != null
				&& !userInfo.getViewInfo().isTermsRequired()) {
			ExcludedAppStore.getInstance().putBoolean(context,
					"offerwall_terms_agree_key", true);
		}

		PermissionChecker permissionChecker = new PermissionChecker(context,
				new PermissionListener() {

					@Override
					public void onSuccess() {
						AppLog.info(TAG, "permission success");
						refresh();
					}

					@Override
					public void onDenied() {
						Toast.makeText(
								context,
								context.getResources()
										.getIdentifier("not_found_user_info",
														"string",
														context.getPackageName()),
								Toast.LENGTH_SHORT).show();
						OfferwallListView.this.closeListener.onReqClose();
					}
				});

		// Read after the write above, so a screen with no terms requirement counts as agreed.
		boolean checked = ExcludedAppStore.getInstance().getBoolean(context,
				"offerwall_terms_agree_key", false);
		// The list is requested here only when permission is held and terms are agreed (onSuccess
		// calls refresh). Otherwise EltetecPermissionActivity gets the user info and takes over.
		if (permissionChecker.hasPermission() && checked) {
			permissionChecker.requestPermission();
		} else {
			Intent intent = new Intent(context,
					EltetecPermissionActivity.class);
			// Hands the config to the permission screen as an extra, so ChargeConfig has to be
			// something an Intent can carry.
			intent.putExtra("userInfo", userInfo);
			context.startActivity(intent);
		}
		return view;
	}

	/**
	 * The first successful call loads the list, because offerList is still empty. Later calls only
	 * reconcile the loaded list with keys other screens left in ExcludedAppStore. An agreement
	 * that is missing closes the host, as refresh does when permission is missing.
	 */
	private void refreshOfferwall() {
		AppLog.error(TAG, "refreshOfferwall - offerwallList");
		boolean checked = ExcludedAppStore.getInstance().getBoolean(context,
				"offerwall_terms_agree_key", false);
		AppLog.error(TAG, "refresh : checked=" + checked);
		if (checked) {
			// From here on, whatever EltetecOfferwall holds replaces the userInfo passed to the
			// constructor.
			this.userInfo = EltetecOfferwall.getInstance().getUserInfo();
			if (this.offerList == null || this.offerList.size() == 0) {
				loadOfferwallList(true);
			} else {
				String removeAppKey = ExcludedAppStore.getInstance().getString(
						context, "offerwall_list_remove_appkey",
						null);
				// The removal key is cleared before it is used, so it is acted on once even if no
				// offer matches it.
				ExcludedAppStore.getInstance().putString(context,
						"offerwall_list_remove_appkey", null);
				if (removeAppKey != null) {
					removeOfferByAppKey(removeAppKey);
				}
				// The tried-attempt key is not cleared here. It stays until the next constructor
				// call, so each refresh checks the offer again while it is not done.
				String appKey = ExcludedAppStore.getInstance().getString(
						context, "offerwall_tried_attp_key", null);
				if (appKey != null) {
					// Only the first matching offer that is not done is checked; break stops a
					// second request for a duplicate key.
					for (Offer offer : offerList) {
						if (appKey.equals(offer.getAppKey()) && !offer.isDone()) {
							checkOffer(appKey);
							break;
						}
					}
				}
			}
		} else {
			AppLog.error(TAG, "onReqClose");
			Toast.makeText(context, context.getResources().getIdentifier("eltetec_permission_denied", "string", context.getPackageName()), Toast.LENGTH_SHORT).show();
			closeListener.onReqClose();
		}
	}

	//---- UI Create ----------------------------------------------------------------------------

	private void onCreateStub(){
	}
	
	/**
	 * Only looks up views. headerTitle is found only for view types below 3, and the tab texts and
	 * tab line only when tabs are on, so selectTab and applyTheme depend on the same conditions.
	 * If the view info is null, every field is left null.
	 */
	private void setupTabs(View view){
		if(view == null || userInfo.getViewInfo() == null){
			return;
		}

		tabLayout = (LinearLayout) ResourceUtil.findView(context, context.getResources(), "layout_eltetec_tab", "id", view);
		
		if(userInfo.getViewInfo().getViewType() < 3){
			headerTitle = (TextView) ResourceUtil.findView(context, context.getResources(), "text_eltetec_offerwall_header_title", "id", view);
		}
		if(userInfo.getViewInfo().hasTabs()){
			tabOneText = (TextView) ResourceUtil.findView(context, context.getResources(), "text_eltetec_tab1", "id", view);
			tabOneText.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) { selectTab(0); }
			});
			tabTwoText = (TextView) ResourceUtil.findView(context, context.getResources(), "text_eltetec_tab2", "id", view);
			tabTwoText.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) { selectTab(1); }
			});
			
			// Both tab labels come from fixed string resources, not from the loaded data.
			tabOneText.setText(ResourceUtil.getString(context, context.getResources(), "eltetec_offerwall_tab1", "string", context));
			tabTwoText.setText(ResourceUtil.getString(context, context.getResources(), "eltetec_offerwall_tab2", "string", context));
			
			tabLine = (LinearLayout) ResourceUtil.findView(context, context.getResources(), "layout_eltetec_tab_line", "id", view);
		}
	}

	//---- Layout ----------------------------------------------------------------------------

	/**
	 * 레이아웃(리스트 or 그리드,타이틀, 텝) 업데이트
	 * @param list
	 * @param isRefresh
	 */
	private void updateLayout(ArrayList<Offer> list, boolean isRefresh){ 
		// The first call for a given adapter adds the header and footer and sets the adapter.
		// Later calls only swap the items, so the headers are never added twice. For example,
		// loading view type 1 with no tabs and showHeader true adds the title header once, and
		// each later sort just calls setItems.
		if(userInfo.getViewInfo() == null){
			AppLog.error(TAG, "updateLayout : viewInfo null, size=" + list.size());
		}else{
			AppLog.verbose(TAG, "updateLayout : viewInfo=" + userInfo.getViewInfo().toString() + ", size=" + list.size());
		}
		int viewType = userInfo.getViewInfo().getViewType();
		boolean isTabEnabled = userInfo.getViewInfo().hasTabs();
		if (viewType > 2) {
			if (mainAdapter == null) { 
				mainAdapter = new OfferListAdapter(
						context, list, listInfo.isExpanded(),listInfo.getCurrencyCode(), userInfo.getViewInfo(), itemListener);
			}else{
				if(isTabEnabled && !isRefresh){
					// Runs on a tab switch (isRefresh false). It is posted so it runs after
					// setItems below has changed the rows, and then it jumps to the first item
					// under the header.
					listView.getHandler().post(new Runnable() {
						@Override
						public void run() {
							listView.setSelectionAfterHeaderView();
						}
					});
				}
				mainAdapter.setItems(list);
				return;
			}
			if(isTabEnabled){
				tabLayout.setVisibility(View.VISIBLE);
			}
			// Premium always gets the sort header, never the title header.
			listView.addHeaderView(createSortHeader(), null, false);
			listView.addFooterView(createFooterView(), null, false);
			listView.setAdapter(mainAdapter);
			return;
		}
		if (viewType < 2) {
			if (mainAdapter == null) {
				mainAdapter = new OfferListAdapter(
						context, list, listInfo.isExpanded(), listInfo.getCurrencyCode(), userInfo.getViewInfo(), itemListener);
			}else{
				if(isTabEnabled && !isRefresh){
					listView.getHandler().post(new Runnable() {
						@Override
						public void run() {
							listView.setSelectionAfterHeaderView();
						}
					});
				}
				mainAdapter.setItems(list);
				return;
			}
			if(isTabEnabled){
				tabLayout.setVisibility(View.VISIBLE);
				// headerTitle here is the title built into the layout above the tabs. It is shown
				// only when a header is asked for.
				if(showHeader || userInfo.getViewInfo().isHeaderOnly()){
					headerTitle.setVisibility(View.VISIBLE);
				}
			}
			
			// A title header goes into the list only when there are no tabs. With tabs, the title
			// sits in the layout and the list gets the sort header.
			if(!isTabEnabled && (showHeader || userInfo.getViewInfo().isHeaderOnly())){
				listView.addHeaderView(createHeaderView(), null, false);
			}else{
				listView.addHeaderView(createSortHeader(), null, false);
			}
			
			listView.addFooterView(createFooterView(), null, false);
			listView.setAdapter(mainAdapter);
			return;
		}
		// Grid branch, reached only for view type 2. gapLayout is looked up only in the grid
		// layout in createView.
		if (gridAdapter == null) { 
			gridAdapter = new GridAdapter(
					context, list, userInfo.getViewInfo(), listInfo.getCurrencyCode(), itemListener);
			// Trace for view type 2 with no tabs and with showHeader and isHeaderOnly both false:
			// the sort header is added, then the grid footer, then the grid adapter.
			if(!isTabEnabled){
				if(showHeader || userInfo.getViewInfo().isHeaderOnly()){
					listView.addHeaderView(createHeaderView(), null, false);
				}else{
					listView.addHeaderView(createSortHeader(), null, false);
				}
			}else{
				listView.addHeaderView(createSortHeader(), null, false);
				tabLayout.setVisibility(View.VISIBLE);
				// gapLayout is shown only when tabs are on, which separates the tab bar from the
				// grid.
				gapLayout.setVisibility(View.VISIBLE);
				if(showHeader || userInfo.getViewInfo().isHeaderOnly()){
					headerTitle.setVisibility(View.VISIBLE);
				}
			}
			listView.addFooterView(createFooterView(), null, false);
			listView.setAdapter(gridAdapter);
		} else {
			if(isTabEnabled && !isRefresh){
				listView.getHandler().post(new Runnable() {
					@Override
					public void run() {
						listView.setSelectionAfterHeaderView();
					}
				});
			}
			gridAdapter.setOffers(list);
		}
		return;
	}

	/**
	 * Tab 0 keeps every offer. Any other tab keeps only offers whose category equals the tab
	 * index, so tab 1 with categories 1, 2, 1 keeps two offers.
	 */
	private void updateTabList(boolean isRefresh){
		AppLog.info(TAG, "updateScrollableTabLayout : currentTabPosition=" + currentTab);
		ArrayList<Offer> list = new ArrayList<Offer>();
		if(currentTab == 0){
			list.addAll(offerList);
		}else{
			for(Offer offer : offerList){
				if(offer.getCategory() == currentTab){
					list.add(offer);
				}
			}
		}
		updateLayout(list, isRefresh);
	}

	private void updateTabFilter(boolean isRefresh){
		ArrayList<Offer> list = new ArrayList<Offer>();
		// Example: with A done and B not done, tab 0 shows [B] and tab 1 shows [A].
		for(Offer offer : offerList){
			// 첫 번째 탭은 isDone 이 아닌 항목, 두 번째 탭은 isDone 항목
			if(currentTab == 0 ? !offer.isDone() : offer.isDone()){
				list.add(offer);
			}
		}
		updateLayout(list, isRefresh);
	}

	private View createFooterView(){
		View footerView; 
		// Only view type 2 gets the grid footer; premium uses the list footer.
		if(userInfo.getViewInfo().getViewType() == 2){
			// Inflated against listView with attachToRoot false, so the footer gets list layout
			// params without being added twice; addFooterView adds it.
			footerView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_grid_footer", "layout", context.getPackageName()), listView, false);
		}else{
			footerView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_footer", "layout", context.getPackageName()), listView, false);
		}
		RelativeLayout footerContainer = (RelativeLayout) ResourceUtil.findView(context, context.getResources(), "layout_eltetec_footer_container", "id", footerView);
		footerContainer.setBackgroundColor(userInfo.getViewInfo().getThemeColor());

		// The logo opens the view info's homepage URL with ACTION_VIEW, and the question area
		// opens the contact screen.
		LinearLayout offerwallTitleLayout = (LinearLayout) ResourceUtil.findView(context, context.getResources(), "layout_eltetec_footer_logo", "id", footerView);
		offerwallTitleLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				AppLog.info(TAG, "bottom title");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userInfo.getViewInfo().getHomepageUrl()));
				context.startActivity(intent);			
			}
		});
		TextView titleText = (TextView) ResourceUtil.findView(context, context.getResources(), "text_eltetec_footer_title", "id", footerView);
		titleText.setText(userInfo.getViewInfo().getFooterTitle());

		LinearLayout questionLayout = (LinearLayout) ResourceUtil.findView(context, context.getResources(), "layout_eltetec_footer_question", "id", footerView);
		questionLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) { startContact(); }
		});
		return footerView;
	}
	
	private View createHeaderView(){
		View headerView;
		// List types get a header whose close button is hidden with INVISIBLE, which keeps its
		// space. Its container takes the theme color.
		if (userInfo.getViewInfo().getViewType() < 2) {
			headerView = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier("layout_eltetec_offerwall_header", "layout",
							context.getPackageName()), listView, false);
			FrameLayout layoutHeaderClose = (FrameLayout) ResourceUtil.findView(context, context.getResources(), "layout_eltetec_offerwall_header_close", "id", headerView);
			layoutHeaderClose.setVisibility(View.INVISIBLE); 
			
			LinearLayout layoutHeaderContainer = (LinearLayout) ResourceUtil.findView(context, context.getResources(), "layout_eltetec_offerwall_header_container", "id", headerView);
			layoutHeaderContainer.setBackgroundColor(userInfo.getViewInfo().getThemeColor());
		} else {
			headerView = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier("layout_eltetec_offerwall_grid_header", "layout",
							context.getPackageName()), listView, false);
		}
		
		TextView titleText = (TextView) ResourceUtil.findView(context, context.getResources(), "text_eltetec_offerwall_header_title", "id", headerView);
		// The title is themed and filled in only when the inflated header has that view.
		if (titleText != null) {
			titleText.setBackgroundColor(userInfo.getViewInfo().getThemeColor());
			titleText.setText(userInfo.getViewInfo().getTitle());
		}
		setupSortView(headerView);
		return headerView;
	}
	
	/**
	 * Premium view types (3 and up) get their own sort header layout, and all others share one.
	 */
	private View createSortHeader(){
		View headerView;
		if(userInfo.getViewInfo().getViewType() >= 3){
			headerView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_sort_header_premium", "layout", context.getPackageName()), listView, false);
		}else{
			headerView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_sort_header", "layout", context.getPackageName()), listView, false);
		}
		setupSortView(headerView);
		return headerView;
	}
	
	/**
	 * Shared by both header builders. sortTextView is set again on each call, so only the most
	 * recently built header's label follows later sort changes.
	 */
	private void setupSortView(View view){
		if (view == null) {
			return;
		}

		FrameLayout layoutSort = (FrameLayout) ResourceUtil.findView(context, context.getResources(), "layout_eltetec_offerwall_sort", "id", view);
		layoutSort.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// Trace from a fresh screen: the first click sets LOW and sorts ascending by
				// order. The second click sets HIGH and reverses the list as it now stands, which
				// gives descending order. The third click sets LOW again.
				if(sortType == SORT_NORMAL || sortType == SORT_HIGH){
					sortType = SORT_LOW;
					updateSortLabel();
					sortList(false);
				}else{
					sortType = SORT_HIGH;
					updateSortLabel();
					sortList(true);
				}
			}
		});
		FrameLayout layoutSortHeaderContact = (FrameLayout) ResourceUtil.findView(context, context.getResources(), "layout_eltetec_offerwall_sort_contact", "id", view);
		layoutSortHeaderContact.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				startContact();
			}
		});

		// Some headers have no sort label, so the label is themed and filled in only when it
		// exists.
		sortTextView = (TextView) ResourceUtil.findView(context, context.getResources(), "text_eltetec_sort_text", "id", view);
		if(sortTextView != null){
			sortTextView.setTextColor(userInfo.getViewInfo().getThemeColor());
			updateSortLabel();
		}
	}

	/**
	 * Each label starts with a space. Any value other than NORMAL or HIGH shows the low label.
	 */
	private void updateSortLabel(){
		if(sortTextView != null){
			if(sortType == SORT_NORMAL){
				String sortLabel = " " + context.getString(context.getResources().getIdentifier("eltetec_offerwall_sort_normal", "string", context.getPackageName()));
				sortTextView.setText(sortLabel);
			}else if(sortType != SORT_HIGH){
				String sortLabel = " " + ResourceUtil.getString(context, context.getResources(), "eltetec_offerwall_sort_low", "string", context);
				sortTextView.setText(sortLabel);
			}else{
				String sortLabel = " " + context.getString(context.getResources().getIdentifier("eltetec_offerwall_sort_high", "string", context.getPackageName()));
				sortTextView.setText(sortLabel);
			}
		}
	}

	//---- user action ----------------------------------------------------------------------------

	public void startContact() {
		AppLog.info(TAG, "contact start");
		Intent intent;
		// The contact screen is picked by the view info's orientation, and it gets the same user
		// info extra as the other screens.
		if (userInfo.getViewInfo().isPortrait()) {
			intent = new Intent(context, EltetecContactActivity.class);
		} else {
			intent = new Intent(context,
					EltetecContactLandScapeActivity.class);
		}
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}

	//---- Offerwall List load ----------------------------------------------------------------------------

	private void loadOfferwallList(boolean isRefresh) {
		AppLog.info(TAG, "getOfferwallList");
	    // On a tab switch with offers already loaded (isRefresh false), the list is only filtered
	    // again locally and no request is sent.
	    if (userInfo.getViewInfo().hasTabs()) {
			if (offerList != null && offerList.size() > 0 && !isRefresh) {
				updateTabFilter(false);
				return;
			}
		}
		// The abuse check runs before every network load. If it fails, a dialog is shown, and its
		// positive button closes the host.
		if (new AbuseChecker().isAllowed(context, userInfo)){
			// Posted to the main looper with no delay, so the dialog is shown on a later loop pass
			// on the UI thread, whichever thread this runs on.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					showProgress();
				}
			}, 0L); 
	        new OfferWallLoader(context, loaderCallback).requestOfferList(userInfo, pageNumber);
		}else{
			ConfirmDialog confirmDialog = new ConfirmDialog(context, new ChargeCallback() {
				@Override
				public void onPositive() {
					closeListener.onReqClose();
				}
				@Override
				public void onNegative() {
				}
			});
			confirmDialog.show(null, ResourceUtil.getString(context, context.getResources(), "eltetec_abusing_user", "string", context), ResourceUtil.getString(context, context.getResources(), "eltetec_offerwall_confirm", "string", context));
		}
	}

	/**
	 * Returns the first offer whose key equals appKey. It returns null for an empty key, a null
	 * list or an empty list.
	 */
	private Offer findOffer(String appKey){
		if(!TextUtils.isEmpty(appKey) && offerList != null && offerList.size() > 0){
			for(Offer offer : offerList){
				if(offer.getAppKey().equals(appKey)){
					return offer;
				}
			}
		}
		return null;
	}
	
	/**
	 * Index of the first offer with the key, or -1 under the same conditions that make findOffer
	 * return null.
	 */
	private int indexOfAppKey(String appKey){
		if(!TextUtils.isEmpty(appKey) && offerList != null && offerList.size() > 0){
			for(int i = 0; i < offerList.size(); i++){
				if(offerList.get(i).getAppKey().equals(appKey)){
					return i;
				}
			}
		}
		return -1;
	}
	
	//---- Sort ----------------------------------------------------------------------------

	private void sortList(boolean isHighFirst){
		AppLog.verbose(TAG, "updateSortList : isHigh="+isHighFirst);
		try {
			if (isHighFirst) {
				Collections.reverse(offerList);
			} else {
				Collections.sort(offerList, sortComparator);
			}
		} catch (Exception e) { e.printStackTrace(); }
		if(userInfo.getViewInfo().hasTabs()){
			updateTabFilter(true);
		}else{
			updateLayout(offerList, true);
		}
	}

	/**
	 * Removes only the first offer with the key. The screen is redrawn only when something was
	 * removed, either through the tab filter or with the full list.
	 */
	private void removeOfferByAppKey(String appKey) { 
		if (appKey == null) { return; }
		boolean isDeleted = false;
		for (int i = 0; i < offerList.size(); i++) {
			if (appKey.equals(offerList.get(i).getAppKey())) {
				offerList.remove(i);
				isDeleted = true;
				break;
			}
		}
		AppLog.info(TAG, "removeOfferwallItem : isDeleted="+isDeleted);
		if(isDeleted){
			if(userInfo.getViewInfo().hasTabs()){
				updateTabFilter(true);
			}else{
				updateLayout(offerList, true);
			}
		}
	}
	
	//---- item listener ----------------------------------------------------------------------------
	
	public final OfferClickListener itemListener = new OfferClickListener() {
		@Override
		public void onRequestComplete(final Offer offer) {
			if(offer != null){
				AppLog.info(TAG, "onRequestComp : appKey=" + offer.getAppKey());
				if (!TextUtils.isEmpty(offer.getAppKey())) {
					requestComp(offer);
				}
			}
		}
		
		@Override
		public void onRequestAttp(Offer offer) {
			if (offer != null) {
				// Premium layouts and premium-only setups open the detail screen with the offer's
				// key and skip the attempt flow here.
				if (userInfo.getViewInfo().getViewType() > 2 || userInfo.getViewInfo().isPremiumOnly()) {
					Intent intent = new Intent(context, EltetecPremiumDetailActivity.class);
					intent.putExtra("appkey", offer.getAppKey());
					intent.putExtra("userInfo", userInfo);
					context.startActivity(intent);
					return;
				}
				if (!TextUtils.isEmpty(offer.getAppKey())) {
					AppLog.info(TAG, "onRequestAttp : appKey=" + offer.getAppKey());
					checkAttp(offer);
				}
			}
		}
	};
	
	/**
	 * Non-CPI offers ask for confirmation with the offer's own message. Installed CPI offers only
	 * show a toast. CPI offers that are not installed send the attempt at once.
	 */
	private void checkAttp(final Offer offer) {
		AppLog.info(TAG, "checkAttp");
		if (!offer.getType().equals("CPI")) {
			ConfirmDialog confirmDialog = new ConfirmDialog(context,
					new ChargeCallback() {
						@Override
						public void onPositive() {
							AppLog.info(TAG, "onPositive");
							requestAttp(offer);
						}

						@Override
						public void onNegative() {
							AppLog.info(TAG, "onNegative");
						}
					});
			// context is cast to Activity so no dialog is shown on a finishing screen. The catch
			// also covers a context that is not an Activity.
			try {
				if (!((Activity) context).isFinishing()) {
					confirmDialog
							.show(null,
									offer.getMessage(),
									context.getString(context
											.getResources()
											.getIdentifier(
													"eltetec_offerwall_confirm",
													"string",
													context.getPackageName())),
									context.getString(context
											.getResources()
											.getIdentifier(
													"eltetec_offerwall_cancel",
													"string",
													context.getPackageName())));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (offer.getType().equals("CPI")
				&& isPackageInstalled(offer.getPackageName())) {
			Toast.makeText(context, context.getResources().getIdentifier(
											"eltetec_already_installed",
											"string", context.getPackageName()),
					Toast.LENGTH_SHORT).show();
		} else {
			requestAttp(offer);
		}
	}
	
	//---- request done action ----------------------------------------------------------------------------
	
	private void requestComp(final Offer offer) {
		AppLog.info(TAG, "requestComp");

		if (offer == null) {
			return;
		}

		// A CPI offer whose package is missing cannot be completed, so the user is told and the
		// attempt request is sent again instead.
		if (offer.getType().equals("CPI")
				&& !isPackageInstalled(offer.getPackageName())) {
			Toast.makeText(context, context.getResources().getIdentifier(
							"eltetec_not_installed", "string",context.getPackageName()),
					Toast.LENGTH_SHORT).show();
			requestAttp(offer);
		} else {
			showProgress();
			new OfferWallLoader(context, loaderCallback).requestComplete(userInfo,offer.getAppKey());
		}
	}
	
	//---- request do action ----------------------------------------------------------------------------
	
	private void requestAttp(Offer offer) {
		showProgress();
		new OfferWallLoader(context, loaderCallback).requestAttp(userInfo, offer.getAppKey());
	}
	
	/**
	 * No progress dialog here. The result arrives in onSucResult, which removes the offer when it
	 * is done.
	 */
	private void checkOffer(String appKey) {
		new OfferWallLoader(context, loaderCallback).requestSuc(userInfo, appKey);
	}

	//---- progress view ----------------------------------------------------------------------------

	private void showProgress() {
		// showProgress and dismissProgress skip under the same condition, so with progress turned
		// off neither touches the dialog.
		if(userInfo != null && userInfo.getViewInfo() != null && !userInfo.getViewInfo().isProgressAllowed()){
			return;
		}
		try{
			// Shows nothing while the Activity is finishing. A context that is not an Activity
			// falls into the catch.
			if (!((Activity)context).isFinishing()) {
				if(progressDialog == null){
					progressDialog = new ProgressDialog(context);
				}
				progressDialog.show();
			}
		}catch(Exception e){ e.printStackTrace(); }
	}

	private void dismissProgress() {
		if(userInfo != null && userInfo.getViewInfo() != null && !userInfo.getViewInfo().isProgressAllowed()){
			return;
		}
		try{
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}catch(Exception e){ e.printStackTrace(); }
	}
	
	//---- tab ----------------------------------------------------------------------------
	
	private void selectTab(int position){
		// Clicking the tab that is already selected does nothing. Otherwise both tabs are reset to
		// the unselected look, the chosen one is highlighted in the theme color, and the list is
		// refreshed for that tab.
		if(currentTab != position){
			currentTab = position;
			tabOneText.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_unselected_tab", "drawable", context.getPackageName()));
			tabTwoText.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_unselected_tab", "drawable", context.getPackageName()));
			tabOneText.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_tab_text_unselected", "color", context.getPackageName())));
			tabTwoText.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_tab_text_unselected", "color", context.getPackageName())));
			if(position == 0){
				tabOneText.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_selected_tab", "drawable", context.getPackageName()));
				tabOneText.setTextColor(userInfo.getViewInfo().getThemeColor());
				// Example: from tab 1 back to tab 0 with offers loaded, this filters locally and
				// scrolls to the first item, with no request sent.
				loadOfferwallList(false);
			}else{
				tabTwoText.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_selected_tab", "drawable", context.getPackageName()));
				tabTwoText.setTextColor(userInfo.getViewInfo().getThemeColor());
				loadOfferwallList(false);
			}
		}
	}
	
	//---- tab2 ----------------------------------------------------------------------------
	
	private void updateTabRow(){
		AppLog.info(TAG, "updateTabLayoutForLpoint");
		// Shows the horizontal tab row. Its adapter is created and attached only once, so
		// pageNumber and the theme color are read only on that first call.
		tabListView.setVisibility(View.VISIBLE);
		if(tabAdapter == null){
			tabAdapter = new TabAdapter(context, pageNumber, userInfo.getViewInfo().getThemeColor());
			tabListView.setAdapter(tabAdapter);
		}
	}
	
	//---- theme ----------------------------------------------------------------------------

	private void applyTheme(){
		// Runs after a banner replaces the view info. It needs the views setupTabs found under the
		// same conditions.
		if(userInfo == null || userInfo.getViewInfo() == null){
			return;
		}
		// setupTabs looks up headerTitle only for view types below 3, so it is themed under the
		// same rule.
		if(userInfo.getViewInfo().getViewType() < 3){
			headerTitle.setBackgroundColor(userInfo.getViewInfo().getThemeColor());
			headerTitle.setText(userInfo.getViewInfo().getTitle());
		}
		
		if(userInfo.getViewInfo().hasTabs()){
			tabOneText.setTextColor(userInfo.getViewInfo().getThemeColor());
			tabLine.setBackgroundColor(userInfo.getViewInfo().getThemeColor());
		}
	}

	/**
	 * Set by createView and used by refresh, refreshOfferwall, the permission denial, the abuse
	 * dialog and the 9999 error dialog.
	 */
	public EltetecOfferwallReqCloseListener closeListener;
	public final OfferWallLoader.OfferWallListener loaderCallback = new OfferWallLoader.OfferWallListener() {

		@Override
		public void onFailure(int errorCode, String errorMessage, String appKey) {
			dismissProgress();
			AppLog.error(TAG, "onError : code="+errorCode+", message="+errorMessage+", appKey="+appKey);
			// Fail, daily and completed codes drop the offer from the list and show the server's
			// message. The daily and completed keys are saved to ExcludedAppStore only when the
			// offer is in the loaded list.
			if (RewardFormatter.isFailCode(errorCode)
					|| RewardFormatter.isDailyCode(errorCode)
					|| RewardFormatter.isCompletedCode(errorCode)){
				Offer removeOffer = findOffer(appKey);
				if(removeOffer != null){
					if(RewardFormatter.isDailyCode(errorCode)){
						AppLog.debug(TAG, "[STORED APPKEY] addDaily" + appKey);
						ExcludedAppStore.getInstance().addDailyAppKey(context, appKey);
					}else if(RewardFormatter.isCompletedCode(errorCode)){
						AppLog.debug(TAG, "[STORED APPKEY] addCompleted" + appKey);
						ExcludedAppStore.getInstance().addCompletedAppKey(context, appKey);
					}
				}
				removeOfferByAppKey(appKey);
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
				return;
			}else if(errorCode == 9999){
				try{
					ConfirmDialog confirmDialog = new ConfirmDialog(context, new ChargeCallback() {
						@Override
						public void onPositive() {
							if(closeListener != null){
								closeListener.onReqClose();
							}
						}
						@Override
						public void onNegative() { }
					});
					if(!((Activity)context).isFinishing()){
						confirmDialog.show(null, errorMessage, context.getString(context.getResources().getIdentifier("eltetec_offerwall_confirm", "string", context.getPackageName())));
					}
				}catch(Exception e){ e.printStackTrace(); }
				return;
			}
			
			// Any other code gets its message from ErrorMessageResolver, which takes both the code
			// and the server text.
			Toast.makeText(context, new ErrorMessageResolver(context).getMessage(errorCode, errorMessage), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onOfferListLoaded(ArrayList<Offer> list, BannerInfo bannerInfo, PointInfo listInfo) {
			AppLog.info(TAG, "onReceiveOfferwall");
			dismissProgress();
			if(bannerInfo != null){
				// The banner takes the current view type and is saved on the shared user info,
				// then the theme is applied to the existing views.
				bannerInfo.setViewType(userInfo.getViewInfo().getViewType());
				userInfo.setViewInfo(bannerInfo);
				EltetecOfferwall.getInstance().setUserInfo(userInfo);
				applyTheme();
			}
			// A null list leaves the offers and layout as they were, though a banner may still
			// have re-themed the screen.
			if(list != null){
				AppLog.info(TAG, "onReceiveOfferwall : size=" + list.size());
				if(listInfo == null){
					// A missing list info is replaced with an empty PointInfo, because the
					// adapters and the ticket check read from it.
					listInfo = new PointInfo();
				}
				OfferwallListView.this.listInfo = listInfo;
				// offerList is a new list holding the loaded items. The no-tab path below passes
				// the loader's own list, while later sorts and removals pass offerList.
				offerList = new ArrayList<Offer>();
				offerList.addAll(list);

				if(!userInfo.getViewInfo().hasTabs()){
					updateLayout(list, true);
				}else{
					updateTabFilter(true);
				}

				// The ticket check happens once per instance. If the first load has zero tickets,
				// ticketShown is still set, so later loads never show the dialog.
				if(userInfo.getViewInfo().isTicketEnabled() && !ticketShown){
					ticketShown = true;
					int ticketNumber = listInfo.getTicketCount();
					if (ticketNumber > 0){
						TicketDialog ticketDialog = new TicketDialog(context, ticketNumber);
						ticketDialog.show();
					}
				}
			}
		}

		@Override
		public void onCompleted(String appKey, String message) {
			AppLog.info(TAG, "onSuccessComp : message="+message);
			dismissProgress();
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			// If the key is not in the list, nothing is launched or reloaded. An offer with a
			// package name has its app launched, and exceptions from launching are caught. An
			// offer without one triggers a full reload.
			int index = indexOfAppKey(appKey);
			if (index > -1 && offerList.get(index) != null) {
				Offer offer = offerList.get(index);
				if (offer != null
						&& !TextUtils.isEmpty(offer.getPackageName())) {
					try {
						Intent launchIntent = context
								.getPackageManager()
								.getLaunchIntentForPackage(
										offer.getPackageName());
						context.startActivity(launchIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					loadOfferwallList(true);
				}
			}
		}

		@Override
		public void onCustomUrl(String installUrl, String appKey) {
			AppLog.info(TAG, "onSuccessAttp : url="+installUrl);
			dismissProgress();
			// Only http and https URLs are opened, and an empty or other URL opens nothing.
			if (!TextUtils.isEmpty(installUrl) && (installUrl.startsWith("http://") || installUrl.startsWith("https://"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl));
				context.startActivity(intent);
			}
			// For non-premium layouts, a CPI offer in the list is flagged "Y" with setAttpFlag and
			// then redrawn so the adapters see the flag.
			if (!userInfo.getViewInfo().isPremiumOnly() && userInfo.getViewInfo().getViewType() <= 2) {
				int index = indexOfAppKey(appKey);
				if (index > -1 && offerList.get(index).getType().equals("CPI")) {
					offerList.get(index).setAttpFlag("Y");
					if (userInfo.getViewInfo().hasTabs()) {
						updateTabFilter(true);
					} else {
						updateLayout(offerList, true);
					}
				}
			}
		}

		@Override
		public void onSucResult(boolean isDone, String appKey) {
			AppLog.info(TAG, "onCheckSuccessResult : " + isDone+", "+appKey);
			// Removes the offer only when the check reports it done and the key is not empty.
			if(isDone && offerList != null && !TextUtils.isEmpty(appKey)){
				removeOfferByAppKey(appKey);
			}
		}
	};

	//---- install check ----------------------------------------------------------------------------

	private boolean isPackageInstalled(String packageName) {
		// Treats an empty or null name as not installed. Otherwise getPackageInfo throws
		// NameNotFoundException for a missing package, which also gives false.
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo(packageName,
						PackageManager.GET_META_DATA);
				AppLog.debug(TAG, "packageName found : " + packageName);
				return true;
			} catch (PackageManager.NameNotFoundException ignore) {
				AppLog.debug(TAG, "packageName not found : " + packageName);
			}
		} else {
			AppLog.debug(TAG, "packageName null : " + packageName);
		}
		return false;
	}
}
