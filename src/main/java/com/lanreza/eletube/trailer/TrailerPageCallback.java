package com.lanreza.eletube.trailer;

import android.view.View;

import com.lanreza.eletube.model.Trailers;
import com.lanreza.eletube.net.ContentValidator;

/**
 * Handles one page response. page holds the load type from loadTrailers (0, 1 or 2), not a page
 * number.
 */
final class TrailerPageCallback implements ContentValidator {
	final TrailerListFragment fragment;
	final int page;
	TrailerPageCallback(TrailerListFragment fragment, int page) {
		this.fragment = fragment;
		this.page = page;
	}
	@Override
	public final boolean validate(String content) {
		// The indicator is hidden first, whatever the outcome.
		if (page == 0) {
			fragment.loadingView.setVisibility(View.GONE);
		} else if (page == 1) {
			if (fragment.refreshLayout != null)
				fragment.refreshLayout.stopRefreshing();
		} else if (page == 2) {
			fragment.footerProgress.setVisibility(View.INVISIBLE);
		}

		try {
			Trailers trailers = TrailerApi.parseTrailers(content);
			if (trailers != null && trailers.getListTrailer() != null
					&& !trailers.getListTrailer().isEmpty()) {
				// getTotal() is compared with the count of loaded items below. For example, a
				// total of 25 with 25 loaded removes the footer.
				fragment.totalPages = trailers.getTotal();

				// A refresh replaces the list and puts back the footer that a final page may have
				// removed. Removing it first avoids a second footer.
				if (page == 1) {
					fragment.trailers.clear();
					
					if (fragment.listView.getFooterViewsCount() > 0) {
						fragment.listView.removeFooterView(fragment.footerView);
					}
					fragment.footerProgress.setVisibility(View.INVISIBLE);
					fragment.listView.addFooterView(fragment.footerView);
				}

				fragment.trailers.addAll(trailers.getListTrailer());
				fragment.adapter.notifyDataSetChanged();

				if (fragment.trailers.size() >= fragment.totalPages) {
					if (fragment.listView.getFooterViewsCount() > 0) {
						fragment.listView.removeFooterView(fragment.footerView);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty or unparsable pages return false and leave the list unchanged; a next page that
		// failed is asked for again at the next stop on the footer.
		if (page == 2) {
			fragment.page = fragment.page - 1;
		}
		return false;
	}
}
