/*
 * Home screen card for the current premiere: it inflates the card, requests the premiere summary
 * once the activity exists, and lets the user open the detail screen or share the title.
 * PremiereLoadCallback fills the card's fields and sets premiere when the response is valid, so
 * premiere stays null until then. The click paths read premiere, and the callback sets it before
 * it makes the content layout visible.
 */
package com.lanreza.eletube.premiere;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.RefreshableFragment;
import com.lanreza.eletube.model.Premiere;
import com.lanreza.eletube.net.ApiRequest;
import com.lanreza.eletube.share.ContentType;
import com.lanreza.eletube.share.ShareHelper;
import com.lanreza.eletube.share.ShareTarget;

public final class PremiereFragment
		extends RefreshableFragment implements View.OnClickListener {
	/**
	 * These views are package-private so PremiereLoadCallback can fill them directly; the share
	 * buttons stay private because only onClick uses them.
	 */
	View progressBar;
	RelativeLayout contentLayout;
	ImageView posterImage, tipImage;
	private ImageButton facebookButton, whatsappButton, moreButton;
	LinearLayout dayLeftLayout;
	TextView daysLeftText, titleText, releaseDateText, viewsText, rateText;
	RatingBar ratingBar;
	/**
	 * Null until PremiereLoadCallback binds a valid response.
	 */
	Premiere premiere;

	@Override
	public final View onCreateView(LayoutInflater inflater,
								   ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.premiere_fragment, container,
				false);

		progressBar = view.findViewById(R.id.loadingProgressBar);
		contentLayout = (RelativeLayout) view.findViewById(R.id.rlyt_content);
		contentLayout.setOnClickListener(this);
		posterImage = (ImageView) view.findViewById(R.id.ivPremiere);
		tipImage = (ImageView) view.findViewById(R.id.ivTip);
		facebookButton = (ImageButton) view.findViewById(R.id.ibtnFacebook);
		facebookButton.setOnClickListener(this);
		whatsappButton = (ImageButton) view.findViewById(R.id.ibtnWhatsapp);
		whatsappButton.setOnClickListener(this);
		moreButton = (ImageButton) view.findViewById(R.id.ibtnMore);
		moreButton.setOnClickListener(this);
		dayLeftLayout = (LinearLayout) view.findViewById(R.id.llyt_dayleft);
		daysLeftText = (TextView) view.findViewById(R.id.tvDaysLeft);
		titleText = (TextView) view.findViewById(R.id.tvPremiereName);
		releaseDateText = (TextView) view.findViewById(R.id.tvRelaseDate);
		viewsText = (TextView) view.findViewById(R.id.tvViews);
		rateText = (TextView) view.findViewById(R.id.tvRate);
		ratingBar = (RatingBar) view.findViewById(R.id.rbRate);

		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The spinner is shown here and the callback hides it whatever the result.
		progressBar.setVisibility(View.VISIBLE);
		ApiRequest request = new ApiRequest();
		// The callback receives the raw response and does all parsing and binding.
		request.configure("url_premiere_index", 12, new PremiereLoadCallback(this));
		request.execute();
	}

	private void share(ShareTarget target) {
		// The share payload is the movie content type with this premiere's id and title, sent with
		// the "home" referrer.
		ShareHelper helper = new ShareHelper(getContext(), ContentType.movie.toString(),
				premiere.getId(), premiere.getTitle());
		helper.shareToWithReferrer("home", target);
	}

	@Override
	public final void onClick(View v) {
		// Views are matched by identity against the stored fields, so only the four registered
		// views trigger an action.
		if (v == contentLayout) {
			Analytics.getInstance().log("premiere_index", "id", premiere.getId());

			// Only the id is passed to the detail screen; nothing else from the summary goes with
			// it.
			Intent intent = new Intent(getActivity(), PremiereDetailActivity.class);
			intent.putExtra("id", premiere.getId());
			startActivity(intent);
		} else if (v == facebookButton) {
			share(ShareTarget.Facebook);
		} else if (v == whatsappButton) {
			share(ShareTarget.WhatsApp);
		} else if (v == moreButton) {
			share(ShareTarget.system);
		}
	}
}
