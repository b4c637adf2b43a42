/*
 * Hosts the app's main screen: a bar of five tab buttons above a back stack of web-view fragments
 * whose start URLs come from the presenter. onCreate binds the billing service, pushes the home
 * page as the bottom back-stack entry, then routes a push-style intent (a "type" extra) or a deep
 * link (a "store" or "main" host) to a tab page or to WebStoreActivity. Tab clicks, back presses
 * and store results all go through the same few helpers, which trim the back stack, push a new
 * WebViewFragment and call updateTabSelection so that exactly one tab button stays selected. Web
 * types 101, 111, 121, 131 and 141 select the home, vote, favorite, charge and all tabs
 * throughout.
 */
package com.rallator.trotpick.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rallator.trotpick.R;
import com.rallator.trotpick.service.PrevBillingService;
import com.rallator.trotpick.widget.webview.RallaTorWebView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import unnamed.AppLogger;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.DialogUtil;
import unnamed.EventTracker;
import unnamed.ExtraKeys;
import unnamed.LoadWebViewBlock;
import unnamed.NetworkChecker;
import unnamed.ScreenTracker;
import unnamed.SettingFragment;
import unnamed.TrotPickPresenter;
import unnamed.WebViewFragment;

/*
 * 트롯픽 기본 화면 메인 Activity
 */
public final class MainActivity extends BaseActivity {


    /**
     * PrevBillingService 에 바인딩하기 위한 ServiceConnection
     */
    public final BillingServiceConnection serviceConnection = new BillingServiceConnection();

    // 종료 대기 상태
    public boolean exitPending;

    /**
     * Created in onCreate and released in onDestroy; every URL lookup below reads from it.
     */
    public TrotPickPresenter presenter;

    /**
     * Lazily created map from view id to the view found for it, filled by getCachedView so each
     * tab button is searched for once.
     */
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Bound with BIND_AUTO_CREATE so the service is created if it is not running; onDestroy
        // unbinds this same connection, keeping the bind and unbind calls paired.
        bindService(new Intent(this, PrevBillingService.class), serviceConnection, BIND_AUTO_CREATE);

        // The presenter must exist before showHomeTab runs, because that method reads the home URL
        // from it.
        presenter = new TrotPickPresenter(this);

        /*
         * 메인 화면을 홈화면으로 변경
         */
        showHomeTab();

        // Home has already been pushed at this point, so any page the intent opens lands on top of
        // it and back returns to home.
        if (getIntent() != null) {
            Intent intent = getIntent();
            ScreenTracker.INSTANCE.getParamType();
            // A non-empty "type" extra marks a push-style launch and takes precedence over any
            // data URI; each known value pushes its tab page with the "url" extra, and
            // changeMainWebPush falls back to the tab's root URL when that extra is empty.
            String type = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(type)) {
                ScreenTracker.INSTANCE.getParamUrl();
                String url = getIntent().getStringExtra("url");

                ScreenTracker.INSTANCE.getLinkTypeVote();
                if ("1".equals(type)) {
                    // 목록화면
                    EventTracker.INSTANCE.getTypeVote();
                    changeMainWebPush(111, url);

                } else {
                    ScreenTracker.INSTANCE.getLinkTypeFavorite();
                    if ("2".equals(type)) {
                        // 즐겨찾기
                        EventTracker.INSTANCE.getTypeFavorite();
                        changeMainWebPush(121, url);

                    } else {
                        ScreenTracker.INSTANCE.getLinkTypeCharge();
                        // For "10" and "3", a url containing the store link opens WebStoreActivity
                        // instead, and the tab changes only when openStoreUrl returns false.
                        if ("10".equals(type)) {
                            // 충전내역 - 스토어 링크가 아니면 탭으로 이동
                            if (!openStoreUrl(url)) {
                                EventTracker.INSTANCE.getTypeCharge();
                                changeMainWebPush(131, url);
                            }

                        } else {
                            ScreenTracker.INSTANCE.getLinkTypeAll();
                            if ("3".equals(type)) {
                                // 전체 - 스토어 링크가 아니면 탭으로 이동
                                if (!openStoreUrl(url)) {
                                    EventTracker.INSTANCE.getTypeAll();
                                    changeMainWebPush(141, url);
                                }

                            } else {
                                ScreenTracker.INSTANCE.getLinkTypeWeb();
                                // Type "4" hands the url to another app through ACTION_VIEW
                                // without touching the back stack; any exception, such as no app
                                // being able to handle it, is printed and ignored.
                                if ("4".equals(type)) {
                                    // Web URL
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // Without a "type" extra the launch may be a deep link; only its host decides the
                // route, and an unknown or empty host leaves the home page showing.
                if (getIntent().getData() != null) {
                    String host = null;
                    Uri data = getIntent().getData();
                    if (data != null) {
                        host = data.getHost();
                    }

                    if (!TextUtils.isEmpty(host)) {
                        ScreenTracker.INSTANCE.getHostStore();
                        if ("store".equals(host)) {
                            // HOST - 스토어 URL
                            data = getIntent().getData();
                            String path = null;
                            if (data != null) {
                                ScreenTracker.INSTANCE.getParamPath();
                                // Example: a link with path=/item/5 opens the store base URL
                                // followed by /item/5; with no path it opens the store home URL.
                                path = data.getQueryParameter("path");
                            }

                            String url = "";
                            if (!TextUtils.isEmpty(path)) {
                                url = presenter.getStoreBaseUrl() + path;

                            } else {
                                url = presenter.getWebUrls().getStoreHomeUrl();
                            }

                            AppLogger.Companion.log("scheme :::::: url=" + url);
                            // The return value is ignored here, so a built URL that does not
                            // contain the store link URL opens nothing and home stays on screen.
                            openStoreUrl(url);

                        } else {
                            ScreenTracker.INSTANCE.getHostMain();
                            if ("main".equals(host)) {
                                // HOST - 기본화면 서브 페이지
                                data = getIntent().getData();
                                String mainType = null;
                                if (data != null) {
                                    ScreenTracker.INSTANCE.getParamType();
                                    mainType = data.getQueryParameter("type");
                                }

                                // 상세 페이지 URL
                                data = getIntent().getData();
                                String url = null;
                                if (data != null) {
                                    ScreenTracker.INSTANCE.getParamPath();
                                    url = data.getQueryParameter("path");
                                }
                                // Only the app's own pages (the home or store host) open from a link.
                                if (url != null && !Uri.parse(presenter.getHomeUrl()).getHost().equals(Uri.parse(url).getHost())
                                        && !Uri.parse(presenter.getStoreBaseUrl()).getHost().equals(Uri.parse(url).getHost())) {
                                    // A path on any other host is dropped, so changeMainWebPush
                                    // loads the tab's root URL instead and openStoreUrl, given
                                    // null, starts nothing.
                                    url = null;
                                }

                                // Uses the same type values as the extra route, except that "4"
                                // has no branch here.
                                if (!TextUtils.isEmpty(mainType)) {
                                    ScreenTracker.INSTANCE.getLinkTypeVote();
                                    if ("1".equals(mainType)) {
                                        // 목록화면
                                        EventTracker.INSTANCE.getTypeVote();
                                        changeMainWebPush(111, url);

                                    } else {
                                        ScreenTracker.INSTANCE.getLinkTypeFavorite();
                                        if ("2".equals(mainType)) {
                                            // 즐겨찾기
                                            EventTracker.INSTANCE.getTypeFavorite();
                                            changeMainWebPush(121, url);

                                        } else {
                                            ScreenTracker.INSTANCE.getLinkTypeCharge();
                                            if ("10".equals(mainType)) {
                                                // 기거래이력
                                                if (!openStoreUrl(url)) {
                                                    EventTracker.INSTANCE.getTypeCharge();
                                                    changeMainWebPush(131, url);
                                                }

                                            } else {
                                                ScreenTracker.INSTANCE.getLinkTypeAll();
                                                // Because && short-circuits, the store check runs
                                                // only when mainType is "3"; any other value leaves
                                                // home showing.
                                                if ("3".equals(mainType) && !openStoreUrl(url)) {
                                                    // 전체
                                                    EventTracker.INSTANCE.getTypeAll();
                                                    changeMainWebPush(141, url);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Tapping an unselected tab opens its page; tapping the tab that is already selected calls
     * handleBackNavigation, which resets that tab's page or goes back.
     */
    public final void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.main_btn_tab_home: // 홈
                if (!v.isSelected()) {
                    // Home clears and rebuilds the whole back stack, whereas the other tabs call
                    // changeMainWeb, which pushes on top without popping.
                    showHomeTab();

                } else {
                    handleBackNavigation();
                }
                break;

            case R.id.main_btn_tab_vote: // 득표율순
            {
                if (!v.isSelected()) {
                    EventTracker.INSTANCE.getTypeVote();
                    // changeMainWeb selects the tab itself through getUrlForType, so no separate
                    // updateTabSelection call is needed here.
                    changeMainWeb(111, null);

                } else {
                    handleBackNavigation();
                }
            }
            break;

            case R.id.main_btn_tab_favorie: // 즐겨찾기
                if (!v.isSelected()) {
                    EventTracker.INSTANCE.getTypeFavorite();
                    changeMainWeb(121, null);

                } else {
                    handleBackNavigation();
                }
                break;

            case R.id.main_btn_tab_charge: // 기거래이력
                if (!v.isSelected()) {
                    EventTracker.INSTANCE.getTypeCharge();
                    changeMainWeb(131, null);

                } else {
                    handleBackNavigation();
                }
                break;

            case R.id.main_btn_tab_all: // 전체 승부 내역
                if (!v.isSelected()) {
                    EventTracker.INSTANCE.getTypeAll();
                    changeMainWeb(141, null);

                } else {
                    handleBackNavigation();
                }
                break;

            default:
                break;
        }
    }


    /**
     * 뒤로 가기 버튼 처리
     */
    @Override
    public void handleBackPress() {
        try {
            // Press order: the displayed fragment handles the press first; then extra back-stack
            // entries are unwound; only at the bottom entry does a first press arm the exit, and a
            // second press within three seconds finishes the activity.
            if (exitPending) {
                // 앱 종료 처리
                finish();

            } else {
                BaseFragment base = getDisplayedFragment();
                if (!base.handleBackPressed()) {
                    FragmentManager manager = getSupportFragmentManager();
                    // More than one entry means something sits above the bottom home entry that
                    // showHomeTab pushed.
                    if (manager.getBackStackEntryCount() > 1) {
                        // 이전 Fragment 가 있는 상태
                        String backstage = base.backStageName;
                        ScreenTracker.INSTANCE.getTagSetting();
                        // Leaving any page other than settings drops straight back to the bottom
                        // entry and re-selects home, while settings pops only itself so the page
                        // below it returns.
                        if (!"fragment_setting".equals(backstage)) {

                            // 설정 화면이 아닌 경우 첫 화면만 남김
                            while (true) {
                                FragmentManager fm = getSupportFragmentManager();
                                if (fm.getBackStackEntryCount() > 1) {
                                    getSupportFragmentManager().popBackStackImmediate();
                                } else {
                                    break;
                                }
                            }

                            // Home Tab 으로 보정
                            EventTracker.INSTANCE.getTypeHome();
                            updateTabSelection(101);

                        } else {
                            // 설정 화면인 경우
                            getSupportFragmentManager().popBackStackImmediate();
                        }

                    } else {
                        // Example: a press at time 0 shows the exit toast and sets the flag; a
                        // press before 3000 ms finishes the activity, and after that the Runnable
                        // has cleared the flag, so the next press shows the toast again.
                        exitPending = true;

                        DialogUtil.showToast(this, R.string.str_msg_exit);
                        // new Handler() attaches to the calling thread's looper, so the flag is
                        // reset on the same thread that reads it here.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitPending = false;
                            }
                        }, TimeUnit.SECONDS.toMillis(3));
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception during back handling is printed, and the press has no further effect.
            ex.printStackTrace();
        }
    }

    /**
     * 홈 화면으로 이동하는 작업을 수행
     */
    public final void showHomeTab() {
        // 백스택을 모두 비움
        while (true) {
            // Pops every entry (count > 0) so the home fragment pushed below becomes the only,
            // bottom entry; changeMainWebPush, popToHome and handleBackPress later trim down to
            // that entry.
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                break;
            }
        }

        // With no network, a dialog is shown whose click handler finishes the activity, and the
        // early return leaves the back stack empty.
        if (!NetworkChecker.INSTANCE.isConnected(this)) {
            String message = getString(R.string.str_not_network_connect);
            DialogUtil.showDialog(this, message, false, (v) -> {
                finish();
            });

            return;
        }

        // Main 트롯픽 View 화면 업데이트
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        ScreenTracker.INSTANCE.getKeyStartWebUrl();
        bundle.putString("start_weburl", presenter.getWebUrls().getHomeUrl());
        ScreenTracker.INSTANCE.getKeyStartWebType();
        EventTracker.INSTANCE.getTypeHome();
        // Home always starts with type 101 and an empty param, while the other tabs take their URL
        // from getUrlForType.
        bundle.putInt("start_webtype", 101);
        ScreenTracker.INSTANCE.getKeyStartWebParam();
        bundle.putString("start_webparam", "");
        fragment.setArguments(bundle);
        ScreenTracker.INSTANCE.getTagMainHome();
        // Tagged "main_home"; pages pushed by changeMainWeb and changeMainWebPush are tagged
        // "main_submenu", and handleBackPress treats only the name "fragment_setting" differently.
        fragment.setBackStageName("main_home");
        pushFragment(fragment);

        // Home 버튼으로 보정
        EventTracker.INSTANCE.getTypeHome();
        updateTabSelection(101);
    }


    /**
     * These read the selected state that updateTabSelection sets; favorite and all have no such
     * getter.
     */
    public final boolean isHomeTabSelected() {
        return getCachedView(R.id.main_btn_tab_home).isSelected();
    }

    public final boolean isVoteTabSelected() {
        return getCachedView(R.id.main_btn_tab_vote).isSelected();
    }

    public final boolean isChargeTabSelected() {
        return getCachedView(R.id.main_btn_tab_charge).isSelected();
    }

    /**
     * Pushes a tab page on top of the current back stack without popping, so back returns to the
     * page that was showing; param reaches the fragment as "start_webparam".
     */
    public final void changeMainWeb(int webType, String param) {
        AppLogger.Companion.log("changeMainWeb webType=" + webType);

        if (!NetworkChecker.INSTANCE.isConnected(this)) {

            String message = getString(R.string.str_not_network_connect);
            DialogUtil.showDialog(this, message, false, (v) -> {
                finish();
            });

            return;
        }

        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        ScreenTracker.INSTANCE.getKeyStartWebUrl();
        // getUrlForType also selects the tab as a side effect, so the tab switches even though
        // this method never calls updateTabSelection directly.
        bundle.putString("start_weburl", getUrlForType(webType));
        ScreenTracker.INSTANCE.getKeyStartWebType();
        bundle.putInt("start_webtype", webType);
        ScreenTracker.INSTANCE.getKeyStartWebParam();
        bundle.putString("start_webparam", param);
        fragment.setArguments(bundle);
        ScreenTracker.INSTANCE.getTagMainSubmenu();
        fragment.setBackStageName("main_submenu");
        pushFragment(fragment);
    }

    /**
     * Used for intents and deep links: it trims the stack to the bottom home entry before pushing,
     * so back from the pushed page goes straight home, and it selects the tab afterwards.
     */
    public final void changeMainWebPush(int webType, String url) {
        AppLogger.Companion.log("changeMainWebPush webType=" + webType + ", webUrl=" + url);
        if (!NetworkChecker.INSTANCE.isConnected(this)) {
            String message = getString(R.string.str_not_network_connect);
            DialogUtil.showDialog(this, message, false, (v) -> {
                finish();
            });

            return;
        }

        while (true) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 1) { // 첫 화면만 남김
                getSupportFragmentManager().popBackStackImmediate();

            } else {
                break;
            }
        }

        // Main 트롯픽 View 화면 업데이트
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        String webUrl = url;
        // An empty or null url falls back to the tab's root URL; for example, type 121 with a null
        // url loads the favorite URL. Unlike changeMainWeb, no "start_webparam" is set.
        if (TextUtils.isEmpty(url)) {
            webUrl = getUrlForType(webType);
        }
        ScreenTracker.INSTANCE.getKeyStartWebUrl();
        bundle.putString("start_weburl", webUrl);
        ScreenTracker.INSTANCE.getKeyStartWebType();
        bundle.putInt("start_webtype", webType);
        fragment.setArguments(bundle);
        ScreenTracker.INSTANCE.getTagMainSubmenu();
        fragment.setBackStageName("main_submenu");
        pushFragment(fragment);

        // 버튼 이동 상태 갱신
        updateTabSelection(webType);
    }

    /**
     * Selects the matching tab first, then maps the web type to its root URL from the presenter:
     * 101 gives the home URL, and every type other than 101, 111, 121 and 131 gives the all URL,
     * for example 141 or an unknown value.
     */
    public final String getUrlForType(int type) {
        String url = null;
        // 탭 선택 상태 갱신
        updateTabSelection(type);
        EventTracker.INSTANCE.getTypeVote();
        if (type == 111) {
            // 목록화면
            url = presenter.getVoteUrl();

        } else {
            EventTracker.INSTANCE.getTypeFavorite();
            if (type == 121) {
                // 즐겨찾기 화면
                url = presenter.getWebUrls().getFavoriteUrl();

            } else {
                EventTracker.INSTANCE.getTypeCharge();
                if (type == 131) {
                    // 충전내역 화면
                    url = presenter.getWebUrls().getChargeUrl();

                } else {
                    // 홈 또는 전체 화면
                    url = type == 101 ? presenter.getHomeUrl() : presenter.getAllUrl();
                }
            }
        }

        return url;
    }

    /**
     * 현재 화면이 WebView 인 경우 해당 탭의 처음 페이지로 이동하고,
     * 그렇지 않으면 뒤로 가기 처리
     */
    public final void handleBackNavigation() {
        // For types 101, 111, 131 and 141 the fragment's webUrl is reset to its tab root; type 121
        // has no branch in this chain, so its webUrl keeps its current value.
        BaseFragment baseFragment = getDisplayedFragment();
        if (baseFragment instanceof WebViewFragment) {
            WebViewFragment fragment = (WebViewFragment) baseFragment;
            int webType = fragment.webType;

            String urlForType = null;
            EventTracker.INSTANCE.getTypeHome();
            if (webType == 101) {
                urlForType = fragment.trotPickPresenter.getHomeUrl();
                fragment.webUrl = urlForType;

            } else {
                EventTracker.INSTANCE.getTypeVote();
                if (webType == 111) {
                    // 목록화면
                    urlForType = fragment.trotPickPresenter.getVoteUrl();
                    fragment.webUrl = urlForType;

                } else {
                    EventTracker.INSTANCE.getTypeCharge();
                    if (webType == 131) {
                        // 충전내역 화면
                        urlForType = fragment.trotPickPresenter.getChargeUrl();
                        fragment.webUrl = urlForType;

                    } else {
                        EventTracker.INSTANCE.getTypeAll();
                        if (webType == 141) {
                            // 전체
                            urlForType = fragment.trotPickPresenter.getAllUrl();
                            fragment.webUrl = urlForType;
                        }
                    }
                }
            }

            RallaTorWebView webView = (RallaTorWebView) fragment.findCachedView(R.id.webview_view_web);
            // If the page already shown contains the root URL (for example the vote root followed
            // by a query), the tab only scrolls to the top; favorites always reload, and any page
            // away from the root reloads it through loadWebView and LoadWebViewBlock.launch.
            if (!TextUtils.isEmpty(fragment.webUrl) && !TextUtils.isEmpty(webView != null ? webView.getUrl() : null) && webView.getUrl().contains(fragment.webUrl)) {
                // 현재 url 에 탭의 url 이 포함된 경우
                EventTracker.INSTANCE.getTypeFavorite();
                if (webType != 121) {
                    // 맨 위로 스크롤
                    webView.scrollTo(0, 0);

                } else {
                    // 처음 페이지를 다시 로드
                    fragment.loadWebView();

                    LoadWebViewBlock.launch(fragment);
                }

            } else {
                // 처음 페이지를 다시 로드
                fragment.loadWebView();

                LoadWebViewBlock.launch(fragment);
            }

            AppLogger.Companion.log("webview_view_web=" + webView.getUrl());
        } else {
            // Fragments that are not web views get the normal back handling.
            onBackPressed();
        }
    }

    @Override
    public boolean popToHome() {
        // Pops down to the bottom entry and always re-selects home; the result is true only when
        // at least one entry was popped, for example false when home is already the only entry. If
        // an exception occurs, it is printed and the value reached so far is returned.
        boolean returnVal = false;
        try {
            while (true) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 1) {
                    returnVal = true;
                    getSupportFragmentManager().popBackStackImmediate();

                } else {
                    break;
                }
            }

            // Home Tab 으로 보정
            EventTracker.INSTANCE.getTypeHome();
            updateTabSelection(101);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * Decides by substring match: a refUrl containing the presenter's store link URL opens
     * WebStoreActivity with request code 1002, whose result onActivityResult handles; null or any
     * other URL returns false and starts nothing.
     */
    public final boolean openStoreUrl(String refUrl) {
        boolean isStore = false;
        if (refUrl != null) {
            if (refUrl.contains(presenter.getWebUrls().getStoreLinkUrl())) {
                // 스토어 링크인 경우 WebStoreActivity 로 이동
                Intent intent = new Intent(this, WebStoreActivity.class);
                ScreenTracker.INSTANCE.getKeyStoreUrl();
                intent.putExtra(ExtraKeys.STORE_URL, refUrl);
                EventTracker.INSTANCE.getRequestCodeStore();
                startActivityForResult(intent, 1002);
                isStore = true;
            }
        }
        return isStore;
    }


    /**
     * Clears all five tab buttons and then selects one, so exactly one is selected afterwards; any
     * type other than 101, 111, 121 and 131 selects the all tab. The casts require each tab view
     * to be a LinearLayout.
     */
    public final void updateTabSelection(int type) {
        getCachedView(R.id.main_btn_tab_home).setSelected(false);
        getCachedView(R.id.main_btn_tab_vote).setSelected(false);
        getCachedView(R.id.main_btn_tab_favorie).setSelected(false);
        getCachedView(R.id.main_btn_tab_charge).setSelected(false);
        getCachedView(R.id.main_btn_tab_all).setSelected(false);

        EventTracker.INSTANCE.getTypeHome();
        LinearLayout targetView;
        if (type == 101) {
            targetView = (LinearLayout) getCachedView(R.id.main_btn_tab_home);
        } else {
            EventTracker.INSTANCE.getTypeVote();
            if (type == 111) {
                targetView = (LinearLayout) getCachedView(R.id.main_btn_tab_vote);
            } else {
                EventTracker.INSTANCE.getTypeFavorite();
                if (type == 121) {
                    targetView = (LinearLayout) getCachedView(R.id.main_btn_tab_favorie);
                } else {
                    EventTracker.INSTANCE.getTypeCharge();
                    if (type == 131) {
                        targetView = (LinearLayout) getCachedView(R.id.main_btn_tab_charge);
                    } else {
                        targetView = (LinearLayout) getCachedView(R.id.main_btn_tab_all);
                    }
                }
            }
        }

        targetView.setSelected(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EventTracker.INSTANCE.getRequestCodeStore();
        // Only the WebStoreActivity request (1002) that returns RESULT_OK with data is handled;
        // cancelled results change nothing.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ScreenTracker.INSTANCE.getKeyBackMainHome();
                    boolean backMainhome = data.getBooleanExtra("back_mainhome", false);
                    // back_mainhome takes precedence over a store return when both are set.
                    if (backMainhome) {
                        // 기본화면으로 이동
                        popToHome();

                    } else {
                        ScreenTracker.INSTANCE.getKeyReturnStore();
                        boolean returnStore = data.getBooleanExtra(ExtraKeys.URL_STORE, false);
                        if (returnStore) {
                            ScreenTracker.INSTANCE.getParamPath();
                            String retUrl = data.getStringExtra(ExtraKeys.PATH);
                            String param = "";
                            // Only the query of the returned path is kept; for example, /list?a=1
                            // gives a=1, and an empty path gives an empty param, which the all tab
                            // receives as its start_webparam.
                            if (!TextUtils.isEmpty(retUrl)) {
                                Uri retUri = Uri.parse(retUrl);
                                param = retUri.getQuery();
                            }

                            // 전체 탭으로 전환
                            EventTracker.INSTANCE.getTypeAll();
                            changeMainWeb(141, param);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and unbinds the connection that onCreate bound.
        super.onDestroy();
        presenter.destroy();
        unbindService(serviceConnection);
    }

    /**
     * 권한 확인 결과전달
     *
     * @param requestCode  권한 요청 코드
     * @param permissions  요청 된 권한 상태
     * @param grantResults 요청 된 권한 결과
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded to the displayed fragment; the activity's own handling
        // runs only when no fragment is displayed.
        Fragment displayedFragment = getDisplayedFragment();
        if (displayedFragment != null) {
            displayedFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void showSettingFragment() {
        // Settings is added with addFragment rather than pushed with pushFragment, on top of the
        // current page.
        addFragment(new SettingFragment());
    }

    /**
     * Looks each id up with findViewById once and reuses the stored view; a null lookup is stored
     * too, but because get then returns null, that id is searched for again on the next call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);

        }
        return view;
    }


}
