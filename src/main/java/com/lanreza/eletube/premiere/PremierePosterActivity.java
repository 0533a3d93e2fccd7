package com.lanreza.eletube.premiere;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseFragmentActivity;
import com.lanreza.eletube.model.PremierePosters;

/**
 * Full-screen poster pager, opened at the tapped poster. Extras: "premierePosters" (PremierePosters)
 * and "position" (index of the first page shown).
 */
public class PremierePosterActivity extends BaseFragmentActivity {
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.premiere_poster_activity);

		PremierePosters posters = (PremierePosters) getIntent().getSerializableExtra("premierePosters");
		int position = getIntent().getIntExtra("position", 0);

		viewPager = (ViewPager) findViewById(R.id.vpPoster);
		viewPager.setAdapter(new PremierePosterPagerAdapter(this, posters.listPoster));
		viewPager.setCurrentItem(position);
	}
}
