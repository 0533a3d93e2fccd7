package com.lanreza.eletube.trailer;

import android.view.View;

import com.lanreza.eletube.model.Trailers;
import com.lanreza.eletube.net.ContentValidator;

/**
 * Handles one page response. loadType is the type given to loadTrailers (0, 1 or 2).
 */
final class TrailerPageCallback implements ContentValidator {
	final TrailerListFragment fragment;
	final int loadType;
	TrailerPageCallback(TrailerListFragment fragment, int loadType) {
		this.fragment = fragment;
		this.loadType = loadType;
	}
	@Override
	public final boolean validate(String content) {
		// The indicator is hidden first, whatever the outcome.
		if (loadType == 0) {
			fragment.loadingView.setVisibility(View.GONE);
		} else if (loadType == 1) {
			if (fragment.refreshLayout != null)
				fragment.refreshLayout.stopRefreshing();
		} else if (loadType == 2) {
			fragment.footerProgress.setVisibility(View.INVISIBLE);
		}

		try {
			Trailers trailers = TrailerApi.parseTrailers(content);
			if (trailers != null && trailers.getListTrailer() != null
					&& !trailers.getListTrailer().isEmpty()) {
				// getTotal() is compared with the count of loaded items below. For example, a
				// total of 25 with 25 loaded removes the footer.
				fragment.totalCount = trailers.getTotal();

				// A refresh replaces the list and puts back the footer that a final page may have
				// removed. Removing it first avoids a second footer.
				if (loadType == 1) {
					fragment.trailers.clear();
					
					if (fragment.listView.getFooterViewsCount() > 0) {
						fragment.listView.removeFooterView(fragment.footerView);
					}
					fragment.footerProgress.setVisibility(View.INVISIBLE);
					fragment.listView.addFooterView(fragment.footerView);
				}

				fragment.trailers.addAll(trailers.getListTrailer());
				fragment.adapter.notifyDataSetChanged();

				if (fragment.trailers.size() >= fragment.totalCount) {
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
		if (loadType == 2) {
			fragment.page = fragment.page - 1;
		}
		return false;
	}
}
