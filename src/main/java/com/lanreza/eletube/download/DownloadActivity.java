/*
 * Screen with two tabs, downloading and downloaded, each a DownloadFragment, plus a delete button
 * that toggles selection mode on the visible tab. onCreate builds the fragments, then setupPager
 * wires them into a TabPagerAdapter and the tab strip. The strip's PageChangeListener keeps
 * currentIndex in step and leaves edit mode on page changes. The editing flag and the delete icon
 * stay paired: the cancel icon shows while selecting and the delete icon otherwise.
 */
package com.lanreza.eletube.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseFragmentActivity;
import com.lanreza.eletube.common.TabPagerAdapter;
import com.lanreza.eletube.share.VitamioHelper;
import com.lanreza.eletube.widgets.PagerSlidingTab;

import java.util.ArrayList;

public class DownloadActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The tab shown is 0 for downloading and 1 for downloaded. It is package-private so
     * PageChangeListener can update it.
     */
    int currentIndex = 0;
    /**
     * Array order sets tab order, and each id is also passed to its fragment as the type argument.
     */
    private final int[] titles = new int[]{R.string.download_downloading, R.string.download_downloaded};

    private PagerSlidingTab tabs;
    private ViewPager pager;
    private ImageButton backButton;
    /**
     * Package-private so PageChangeListener can change its visibility.
     */
    ImageButton deleteButton;

    private ArrayList fragments;
    private DownloadFragment downloadingFragment;
    private DownloadFragment downloadedFragment;
    private boolean editing = false;

    /**
     * Resolves title ids to strings in the same order as fragments. It then selects currentIndex
     * in both the pager and the tab strip before attaching the page listener.
     */
    private void setupPager() {
        String[] localTitles = new String[titles.length];
        for (int i = 0; i < localTitles.length; ++i) {
            localTitles[i] = getResources().getString(titles[i]);
        }

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), localTitles, fragments);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        tabs.setViewPager(pager, currentIndex);
        tabs.setOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * Turns selection off only on the current tab's fragment and restores the delete icon. Any
     * exception is printed and swallowed.
     */
    public final void exitEditMode() {
        try {
            this.editing = false;
            switch (this.currentIndex) {
                case 0:
                    downloadingFragment.setSelectionMode(this.editing);
                    break;
                case 1:
                    downloadedFragment.setSelectionMode(this.editing);
                    break;
                default:
                    break;
            }
            deleteButton.setImageResource(R.drawable.ic_delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null checks cover calls made before onCreate has created the fragments.
     */
    public final void refreshFragments() {
        if (downloadingFragment != null) {
            downloadingFragment.updateStorageInfo();
        }
        if (downloadedFragment != null) {
            downloadedFragment.updateStorageInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1 whose type extra is -1 shows the play error
        // prompt. A missing extra reads as 0 and is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                int type = data.getIntExtra("type", 0);
                if (type == -1) {
                    VitamioHelper.showPlayErrorPrompt(this);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == deleteButton) {
            try {
                // Each press flips editing. For example, false becomes true, which enables
                // selection on the current tab and shows the cancel icon; a second press reverts
                // both.
                this.editing = !this.editing;

                switch (this.currentIndex) {
                    case 0:
                        downloadingFragment.setSelectionMode(this.editing);
                        break;
                    case 1:
                        downloadedFragment.setSelectionMode(this.editing);
                        break;
                    default:
                        break;
                }

                if (editing) {
                    deleteButton.setImageResource(R.drawable.ic_cancel);
                } else {
                    deleteButton.setImageResource(R.drawable.ic_delete);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
        // Starting tab chosen by the caller: an absent extra opens downloading, and 1 opens
        // downloaded.
        currentIndex = getIntent().getIntExtra("index", 0);
        tabs = (PagerSlidingTab) findViewById(R.id.tabs_download);
        pager = (ViewPager) findViewById(R.id.vp_download);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        deleteButton = (ImageButton) findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        fragments = new ArrayList();

        // Fragments are added in titles order so list positions match tab positions; an unknown id
        // adds nothing.
        for (int i = 0; i < titles.length; i++) {
            final Bundle bundle = new Bundle();
            bundle.putInt("type", titles[i]);

            switch (titles[i]) {
                case R.string.download_downloading:
                    downloadingFragment = new DownloadFragment();
                    downloadingFragment.setArguments(bundle);
                    fragments.add(downloadingFragment);
                    break;
                case R.string.download_downloaded:
                    downloadedFragment = new DownloadFragment();
                    downloadedFragment.setArguments(bundle);
                    fragments.add(downloadedFragment);
                    break;
                default:
                    break;
            }
        }
        setupPager();
    }
}
