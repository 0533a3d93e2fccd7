/*
 * Runs the search screen: a text box with back, search, clear and download buttons, a history
 * list, and a pager holding the YouTube and Google result tabs. The search button, the keyboard
 * action and history taps all funnel into search. search ignores empty or repeated queries, sends
 * the keyword to both fragments, logs it and moves it to the front of the saved history. The mode
 * field shows the history list for suggestions and hides it for results. The clear button returns
 * to suggestions and forgets the last query.
 */
package com.lanreza.eletube.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseFragmentActivity;
import com.lanreza.eletube.common.TabPagerAdapter;
import com.lanreza.eletube.download.DownloadActivity;
import com.lanreza.eletube.utils.StringUtils;
import com.lanreza.eletube.widgets.PagerSlidingTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SearchActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	// mode of view display
	private final int MODE_SUGGESTIONS = 1;
	private final int MODE_RESULTS = 2;

	/**
	 * This order fixes both the tab order and the fragment order, because onCreate builds one
	 * fragment per title and the adapter pairs them by index.
	 */
	private String[] tabTitles = new String[] { SearchEngine.YOUTUBE.toString(),
			SearchEngine.GOOGLE.toString() };

	// views
	private ImageButton backButton;
	private ImageButton searchButton, downloadButton;
	ImageButton clearButton;
	private PagerSlidingTab tabStrip;
	private ViewPager viewPager;
	private ViewGroup fullScreenContainer;
	private ListView historyList;
	EditText searchInput;

	/**
	 * This is the same list object that SearchHistory caches and showHistory hands to the adapter.
	 */
	private List history; // search history persisted

	// fragments
	private YoutubeSearchFragment youtubeFragment;
	private GoogleSearchFragment googleFragment;

	// variables

	int currentPage = 0;
	/**
	 * Starts at suggestions, so the history list stays as the layout shows it until the first
	 * search switches to results.
	 */
	private int mode = MODE_SUGGESTIONS;
	/**
	 * Holds the last keyword searched. search skips a keyword equal to it, and the clear button
	 * resets it to null.
	 */
	private String query; // keywords
	private TextWatcher textWatcher = new SearchTextWatcher(this);
	private ArrayList fragments;
	private SearchHistoryAdapter historyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		backButton = (ImageButton) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		historyList = (ListView) findViewById(R.id.lvSearchHistory);
		searchButton = (ImageButton) findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(this);

		downloadButton = (ImageButton) findViewById(R.id.btnDownloadList);
		downloadButton.setOnClickListener(this);

		clearButton = (ImageButton) findViewById(R.id.btnClear);
		clearButton.setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.searchEt);

		// init views
		tabStrip = (PagerSlidingTab) findViewById(R.id.psts_search);
		viewPager = (ViewPager) findViewById(R.id.vpSearch);
		fullScreenContainer = (ViewGroup) findViewById(R.id.videoFullScreenView);


		searchInput.addTextChangedListener(textWatcher);
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

		// focus the search input box
		focusSearchInput();

		// The loaded history is null when nothing is stored, and showHistory then clears the
		// list's adapter.
		history = SearchHistory.loadHistory();
		showHistory(history);

		// add fragments
		fragments = new ArrayList();
		// Each title gets a fragment only if it matches one of the two engine names.
		for (int i = 0; i < tabTitles.length; i++) {
			Bundle bundle = new Bundle();
			bundle.putString("type", tabTitles[i]);
			if (SearchEngine.YOUTUBE.toString().equals(tabTitles[i])) {
				youtubeFragment = new YoutubeSearchFragment();
				youtubeFragment.setArguments(bundle);
				fragments.add(youtubeFragment);
			} else if (SearchEngine.GOOGLE.toString().equals(tabTitles[i])) {
				googleFragment = new GoogleSearchFragment();
				googleFragment.setArguments(bundle);
				fragments.add(googleFragment);
			}
		}
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles,
				fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage);

		// bind swipe view with category tabs
		tabStrip.setViewPager(viewPager, currentPage);
		tabStrip.setOnPageChangeListener(new PagerPageChangeListener(this));

	}

	private void focusSearchInput() {
		if (this.searchInput != null) {
			this.searchInput.requestFocus();
			// Focus is requested first, and ShowKeyboardTask runs 300 ms later on a Timer thread
			// to open the keyboard.
			Timer timer = new Timer();
			timer.schedule(new ShowKeyboardTask(this), 300L);
		}
	}

	private void showHistory(List items) {
		// Each call builds a fresh adapter and item listener, so after search adds a keyword the
		// list redraws from the updated history.
		if (items != null && !items.isEmpty()) {

			this.historyAdapter = new SearchHistoryAdapter(this, items);
			this.historyList.setAdapter(this.historyAdapter);
			this.historyList.setOnItemClickListener(new HistoryItemClickListener(this, items));
			this.historyAdapter.setListener(new HistorySelectListener(this));

		} else {
			this.historyList.setAdapter(null);
		}
	}

	/**
	 * Visibility changes only on an actual mode change. Suggestions mode shows the history list and
	 * results mode hides it.
	 */
	private void setMode(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			if (this.mode == MODE_SUGGESTIONS)
				this.historyList.setVisibility(View.VISIBLE);
			else
				this.historyList.setVisibility(View.GONE);
		}
	}

	/**
	 * For example, search("cats", "edit") sets query, fills the box, hides the history, queries
	 * both tabs and puts cats first in the history. A second search("cats") then returns at once
	 * until the clear button nulls query.
	 */
	public final void search(String keyword, String source) {
		if (keyword == null || keyword.equals("")
				|| (query != null && query.equals(keyword)))
			return;

		query = keyword;

		// hide the keyboard, set the key words on the text box
		StringUtils.hideKeyboard(this, searchInput);
		// setText also fires SearchTextWatcher, which shows the clear button for any non-blank
		// text.
		searchInput.setText(keyword);
		searchInput.setSelection(keyword.length());
		clearButton.setVisibility(View.VISIBLE);
		setMode(MODE_RESULTS);

		if (youtubeFragment != null)
			youtubeFragment.search(keyword, source);
		if (googleFragment != null)
			googleFragment.search(keyword);

		// log search event
		Analytics.getInstance().log("searchx", "key", query, "from", source);

		// add search history
		history = SearchHistory.addHistory(keyword);
		showHistory(history);
	}

	/**
	 * Returns the full-screen video container found in onCreate, or null before onCreate has run.
	 */
	public final ViewGroup getFullScreenContainer() {
		if (fullScreenContainer != null){
			return fullScreenContainer;
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			onBackPressed();
		} else if (view == searchButton) {
			String keyword = searchInput.getText().toString().trim();
			// Blank input, or more than 256 characters after trimming, only shows a toast and does
			// not search.
			if ((keyword.equals("")) || (keyword.length() > 256))
				Toast.makeText(this, "Invalid search keywords",
						Toast.LENGTH_SHORT).show();
			else
				search(keyword, SearchSource.edit.toString());
		} else if (view == downloadButton) {
			startActivity(new Intent(this, DownloadActivity.class));
		} else if (view == clearButton) {
			// Returns to the history view and forgets query, so the previous keyword can be
			// searched again.
			query = null;
			clearButton.setVisibility(View.GONE);
			searchInput.setText("");
			setMode(MODE_SUGGESTIONS);
			focusSearchInput();
		}
	}

}
