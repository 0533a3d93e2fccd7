/*
 * Home screen with a tab pager of premiere, trailer and video fragments, a side menu drawer,
 * search and download shortcuts, and handling of push and external intents. onCreate stores the
 * screen size, starts the image loader, check-in, download binding and the service, builds tabs
 * from a built-in response or the stored update time, and then requests a fresh tab list. Tab
 * replies are handled by MainUpdateCallback. applyHomeTabs and isTabsChanged are static entry
 * points taking the activity, and setHomeTabs rebuilds the pager. Back closes the drawer, exits on
 * a second press within two seconds, or shows an exit dialog while downloads are active.
 */
package com.lanreza.eletube;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreza.eletube.common.BaseFragmentActivity;
import com.lanreza.eletube.common.TabPagerAdapter;
import com.lanreza.eletube.download.DownloadActivity;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.model.HomeTab;
import com.lanreza.eletube.more.MenuFragment;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.premiere.PremiereDetailActivity;
import com.lanreza.eletube.premiere.PremiereFragment;
import com.lanreza.eletube.pushmsg.AppService;
import com.lanreza.eletube.pushmsg.PushTarget;
import com.lanreza.eletube.search.SearchActivity;
import com.lanreza.eletube.share.CheckinManager;
import com.lanreza.eletube.share.ExternalIntentHandler;
import com.lanreza.eletube.share.HomeTabParser;
import com.lanreza.eletube.share.ShareInstallTracker;
import com.lanreza.eletube.share.UpdateManager;
import com.lanreza.eletube.share.VitamioHelper;
import com.lanreza.eletube.trailer.TrailerDetailActivity;
import com.lanreza.eletube.trailer.TrailerListFragment;
import com.lanreza.eletube.utils.ApolloUtils;
import com.lanreza.eletube.video.VideoDetailActivity;
import com.lanreza.eletube.video.VideoListFragment;
import com.lanreza.eletube.widgets.CustomDrawerLayout;
import com.lanreza.eletube.widgets.PagerSlidingTab;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener{
    private View downloadLayout;
    private View searchLayout;
    private ViewPager viewPager;
    private PagerSlidingTab tabs;
    private CustomDrawerLayout drawerLayout;
    private MenuFragment menuFragment;
    private PremiereFragment premiereFragment;
    private TrailerListFragment trailerFragment;
    private VideoListFragment videoFragment;
    TextView downloadCountView;
    private ImageButton menuButton;
    /**
     * Page shown after setHomeTabs rebuilds the pager. 0 is the first fragment page.
     */
    int selectedTab = 0;
    /**
     * The full parsed list, including codes with no fragment, so list indexes and page indexes can
     * differ.
     */
    List homeTabs;
    ArrayList fragments;
    /**
     * Time in ms of the back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long lastBackTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height and width in pixels are stored as "h" and "w" in AppConfig for other code
        // to read.
        AppConfig.putInt("h", dm.heightPixels);
        AppConfig.putInt("w", dm.widthPixels);
        // Must be initialised before the fragments load images. It is destroyed in onDestroy.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        CheckinManager checkinManager = new CheckinManager(this);
        checkinManager.checkIn();
        DownloadClient.getInstance().bindServer(this);
        startService(new Intent(this, AppService.class));
        menuButton = (ImageButton)findViewById(R.id.btnMenu);
        menuButton.setOnClickListener(this);
        drawerLayout = (CustomDrawerLayout)findViewById(R.id.dlyt_home);
        drawerLayout.setFocusableInTouchMode(false);

        tabs = (PagerSlidingTab)findViewById(R.id.tabs_home);
        viewPager = (ViewPager)findViewById(R.id.vp_home);

        downloadCountView = (TextView)findViewById(R.id.tv_download_num);
        searchLayout = findViewById(R.id.laySearch);
        searchLayout.setOnClickListener(this);
        downloadLayout = findViewById(R.id.lay_download);
        downloadLayout.setOnClickListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        menuFragment = new MenuFragment();
        transaction.add(R.id.flyt_menu, menuFragment, "FragmentMenu");
        transaction.commit();

        String updateTime = AppConfig.getSetting("hometab_update_time");
        // With no stored update time, tabs come from the built-in response and no request is made
        // with a stored time.
        if (updateTime == null || updateTime.equals("")) {
            try {
                // Built-in reply parsed by HomeTabParser so the first launch has tabs without
                // waiting for the network. A parse failure leaves no tabs here.
                String data = "{\"status\":1,\"data\":\"h9WZ07NDw4Jze18b3ayiUcHTrUp+qw6JobbN3/4WLiRkNIBUnVX8yaFAywRaPTxkI5to/zELhhiT9QxLkJwKHGwjIRrZKV4LqHmOGibPwCfmOW+VoayOkgyq/UYLcqjbhGyifnmFfqspYvZJAi1r0CrPQ9E14i4W1CTpkpuheFVvbeBVVgUXbd7r4GmFNu0y\"}";
                List homeTabs = HomeTabParser.parseHomeTabs(data);
                setHomeTabs(homeTabs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestHomeTabs(false, updateTime);
        }
        // Always made, with the current time in milliseconds and isDiff set.
        requestHomeTabs(true, String.valueOf(System.currentTimeMillis()));

        // The badge shows the active task count and is hidden at zero. A null task list leaves it
        // unchanged.
        if (DownloadClient.getInstance() != null) {
            if (DownloadClient.getInstance().activeTasks != null) {
                int activeCount = DownloadClient.getInstance().activeTasks.size();
                if (activeCount > 0) {
                    downloadCountView.setText(String.valueOf(activeCount));
                    downloadCountView.setVisibility(View.VISIBLE);
                } else {
                    downloadCountView.setVisibility(View.GONE);
                }
            }
            // Registered so download changes can reach this screen. onDestroy clears it.
            DownloadClient.getInstance().refreshable = new MainTaskCountListener(this);
        }
        handleIntent(this.getIntent());
        new ShareInstallTracker(this).checkShareInstall();
        if (!ApolloUtils.isLegacyApollo() && VitamioHelper.shouldPromptDownload(this)) {
            VitamioHelper.showDownloadPrompt(this);
        }
    }

    /**
     * A push payload is JSON in "naction" with "type" and "key", plus an optional "nid" message
     * id. The type is matched against PushTarget names to run an update check, select a tab or
     * open a detail screen. An unknown type opens nothing but still logs the click. A missing
     * "nid" is null, which is not "", so it is logged with "null" as its id.
     */
    private void handleIntent(Intent intent) {

        if (intent != null) {
            // Push message payload: {"type": ..., "key": ...} in the "naction" extra
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String action = extras.getString("naction");
                    if (action != null && !action.equals("")) {
                        JSONObject json = new JSONObject(action);
                        String type = json.optString("type");
                        String key = json.optString("key");
                        String msgId = extras.getString("nid");
                        if (type != null && !type.equals("")) {
                            if (PushTarget.update_version.toString().equals(type)) {
                                this.notifyStartUpdate();
                            } else if (PushTarget.home_tab.toString().equals(type)) {
                                selectTab(key);
                            } else if (PushTarget.movie_detail.toString().equals(type)) {
                                Intent detail = new Intent(this, PremiereDetailActivity.class);
                                detail.putExtra("id", key);
                                startActivity(detail);
                            } else if (PushTarget.trailer_detail.toString().equals(type)) {
                                TrailerDetailActivity.startDetail(this, key);
                            } else if (PushTarget.video_detail.toString().equals(type)) {
                                VideoDetailActivity.start(this, key, "video");
                            }
                            if (!"".equals(msgId)) {
                                Analytics.getInstance().write("pushmsg_click", "id", msgId);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs for every intent, even when push parsing threw.
            new ExternalIntentHandler(this, intent).handleIntent();
            // "Video.Done" opens download page 1 and "Video.Tasks" opens page 0.
            String source = intent.getStringExtra("fource");
            if (source != null && source.equals("Video.Done")) {
                this.openDownload(1);
            } else if (source != null && source.equals("Video.Tasks")) {
                this.openDownload(0);
            }
            // Clearing the extra means a later handleIntent call on this same Intent object does
            // not open downloads again.
            intent.putExtra("fource", "");
        }
    }

    static void applyHomeTabs(MainActivity activity, List tabs) {
        activity.setHomeTabs(tabs);
    }

    // True when the new tab list differs from the current one by size or by tab codes
    static boolean isTabsChanged(MainActivity activity, List newTabs) {
        // With no current tabs, any list counts as changed.
        if (activity.homeTabs == null || activity.homeTabs.isEmpty()) {
            return true;
        }
        if (activity.homeTabs.size() != newTabs.size()) {
            return true;
        }
        // Order is ignored. For example, old [premiere, trailer] against new [trailer, premiere]
        // gives false, while new [premiere, video] gives true because "video" is not found.
        for (Object item : newTabs) {
            String code = ((HomeTab)item).getCode();
            boolean found = false;
            for (Object old : activity.homeTabs) {
                if (code.equals(((HomeTab)old).getCode())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 1 with type -1 shows the play error prompt; all other
        // results are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                int code = data.getIntExtra("type", 0);
                if (code == -1) {
                    VitamioHelper.showPlayErrorPrompt(this);
                }
            }
        }
    }


    private void notifyStartUpdate() {
        new UpdateManager(this).checkUpdate();
    }

    @Override
    public void onClick(View v) {
        // Search and download clicks are each logged as a "header" event with from=home and the
        // action.
        if (v == searchLayout) {
            Intent intent = new Intent(this, SearchActivity.class);
            this.startActivity(intent);
            Analytics.getInstance().write("header", "from", "home", "action", "search");
        } else if (v == downloadLayout) {
            openDownload(0);
            Analytics.getInstance().write("header", "from", "home", "action", "download");
        } else if (v == menuButton) {
            if (drawerLayout.isMenuOpened()) {
                drawerLayout.closeMenu();
            } else {
                drawerLayout.openMenu();
            }
        }
    }

    private void setHomeTabs(List homeTabs) {
        // Stored even when empty, so a later isTabsChanged treats any list as changed.
        this.homeTabs = homeTabs;
        if (homeTabs == null || homeTabs.isEmpty()) {
            return;
        }

        fragments = new ArrayList();
        // A title is kept only for a code that maps to a fragment, so titles and fragments stay
        // the same length and order.
        String[] titles = new String[homeTabs.size()];
        for (int i=0; i < homeTabs.size(); i++) {
            HomeTab tab = (HomeTab)homeTabs.get(i);
            // The slot index is fragments.size(), so an unmatched tab's title is overwritten by
            // the next one. For example, [premiere "A", news "B", video "C"] gives titles [A, C]
            // and two fragments.
            titles[fragments.size()] = tab.getName();
            if ("premiere".equals(tab.getCode())) {
                // Each fragment type is created once per activity and reused in every rebuild.
                if (premiereFragment == null) {
                    premiereFragment = new PremiereFragment();
                }
                fragments.add(premiereFragment);
            } else if ("trailer".equals(tab.getCode())) {
                if (trailerFragment == null) {
                    trailerFragment = new TrailerListFragment();
                }
                fragments.add(trailerFragment);
            } else if ("video".equals(tab.getCode())) {
                if (videoFragment == null) {
                    videoFragment = new VideoListFragment();
                }
                fragments.add(videoFragment);
            }
        }
        // Drops the trailing slots, including a title left by a final tab with no fragment.
        titles = java.util.Arrays.copyOf(titles, fragments.size());
        // When no code maps to a fragment, the existing pager and adapter are left as they are.
        if (!fragments.isEmpty()) {
            // Clears every page-change listener on the pager before the new adapter and tab strip
            // are set up.
            viewPager.clearOnPageChangeListeners();
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), titles, fragments);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(this.selectedTab);
            tabs.setViewPager(viewPager, this.selectedTab);
            tabs.setOnPageChangeListener(new MainPageChangeListener(this));
            tabs.setTabListener(new MainItemSelectListener(this));
        }

    }

    /**
     * Passes the page of the first tab whose code matches to the pager; tabs whose code has no
     * fragment have no page. An empty code, no tabs yet, or no match leaves the selection unchanged.
     */
    private void selectTab(String code) {
        if (code == null || code.equals("")) {
            return;
        }
        if (homeTabs == null || viewPager == null) {
            return;
        }
        // Page numbers count only tabs with fragments, matching setHomeTabs. For example,
        // [premiere, news, video] with "video" selects page 1.
        int page = 0;
        for (int i=0; i< homeTabs.size(); i++) {
            String tabCode = ((HomeTab)homeTabs.get(i)).getCode();
            boolean paged = "premiere".equals(tabCode) || "trailer".equals(tabCode) || "video".equals(tabCode);
            if (paged && code.equals(tabCode)) {
                viewPager.setCurrentItem(page);
                return;
            }
            if (paged) {
                page++;
            }
        }
    }

    private void requestHomeTabs(boolean isDiff, String updateTime) {
        ApiRequest request = new ApiRequest();
        // The reply goes to MainUpdateCallback along with the same update time and isDiff flag.
        request.configure("url_hometab", Integer.MAX_VALUE, new MainUpdateCallback(this, updateTime, isDiff));
        request.params.add("updatetime", updateTime);
        request.execute();
    }

    private void openDownload(int index) {
        Intent intent = new Intent(this, DownloadActivity.class);
        // handleIntent uses 0 for "Video.Tasks" and 1 for "Video.Done".
        intent.putExtra("index", index);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        // A failure in any step skips the steps after it, but super.onDestroy still runs.
        try {
            DownloadClient.getInstance().unbindServer(this);
            ImageLoader.getInstance().destroy();
            DownloadClient.getInstance().refreshable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (drawerLayout != null && drawerLayout.isMenuOpened()) {
            drawerLayout.closeMenu();
            return true;
        }
        boolean hasActiveTask = DownloadClient.getInstance().hasActiveTasks();
        if (!hasActiveTask) {
            // For example, a press at t shows the toast, a press at t+1500 ms finishes the
            // activity, and a press at t+2500 ms shows the toast again.
            if (System.currentTimeMillis() - lastBackTime > 2 * 1000) {
                Toast.makeText(this, R.string.exit_tip2, Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_exit, null);
            View bgDownload = view.findViewById(R.id.rlyt_bgdownload);
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.chkBackground);
            if (hasActiveTask) {
                // The checkbox starts from the "keep_download" setting, and
                // MainKeepDownloadListener handles changes to it.
                checkBox.setChecked(AppConfig.getBoolean("keep_download"));
                bgDownload.setVisibility(View.VISIBLE);
            } else {
                bgDownload.setVisibility(View.GONE);
            }
            checkBox.setOnCheckedChangeListener(new MainKeepDownloadListener(this));

            Dialog dialog= new MainExitDialog(this, this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);

            View btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new DismissDialogListener(this, dialog));
            View okButton = view.findViewById(R.id.btnOK);
            okButton.setOnClickListener(new ExitConfirmListener(this, hasActiveTask, dialog));


            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The requested width is 90% of the screen width, so 1080 px gives 972 px.
            params.width = (int)( dm.widthPixels * 0.9);
            dialog.show();
        }
        // Back is always consumed here, so the system never handles it directly.
        return true;
    }
}
