/*
 * Runs a three-page image walkthrough, then opens the reading screen with a fixed starter
 * adventure. A ViewPager backed by IntroductionAdapter shows the pages. Its page-change listener
 * keeps three indicator dots in step, plays a sound on the middle page and reveals the start
 * button once the last page is reached. Pressing the button fills the shared ReadToBiz.readTo with
 * a new Adventure, Footprint and Plot, starts ReadActivity and closes this screen.
 */
package com.example.wordhi.activty;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.wordhi.MyActivity;
import com.example.wordhi.R;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.Footprint;
import com.example.wordhi.bean.Plot;
import com.example.wordhi.bean.ReadTo;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.tools.SoundPoolUtil;

import java.util.ArrayList;

public class IntroductionActivity extends MyActivity {

	private ViewPager introduction_viewpager;
	private Button introduction_button;
	/**
	 * Indicator dots indexed like the pages, so page index i lights view_images[i] and turns every
	 * other dot off.
	 */
	private ImageView[] view_images;
	private ImageView iv_icon_point1, iv_icon_point2, iv_icon_point3;
	/**
	 * Set once the button is shown and never cleared, so the button stays visible after swiping
	 * back from the last page.
	 */
	private boolean is_button_visibility;
	private ReadToBiz readToBiz;

	public IntroductionActivity() {
		super(R.layout.activity_introduction);
	}

	@Override
	protected void initParam() {
		readToBiz = ReadToBiz.getInstance();
	}

	@Override
	protected void initView() {
		introduction_viewpager = (ViewPager) findViewById(R.id.introduction_viewpager);
		introduction_button = (Button) findViewById(R.id.introduction_button);
		introduction_viewpager.setAdapter(new IntroductionAdapter());
		iv_icon_point1 = (ImageView) findViewById(R.id.iv_icon_point1);
		iv_icon_point2 = (ImageView) findViewById(R.id.iv_icon_point2);
		iv_icon_point3 = (ImageView) findViewById(R.id.iv_icon_point3);
		view_images = new ImageView[] { iv_icon_point1, iv_icon_point2,
				iv_icon_point3 };
		introduction_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Index 2 is the last of the three pages, so the start button appears only
						// after the user has reached the end.
						if (!is_button_visibility && position == 2) {
							introduction_button.setVisibility(View.VISIBLE);
							is_button_visibility = true;
						}
						if (position == 1) {
							SoundPoolUtil.getInstance().introPeng();
						}
						// 当前页的指示点为选中状态，其余为未选中状态
						for (int i = 0; i < view_images.length; i++) {
							ImageView iv_intro = view_images[i];
							if (i == position) {
								iv_intro.setImageResource(R.drawable.icon_point_on);
							} else {
								iv_intro.setImageResource(R.drawable.icon_point_off);
							}
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		introduction_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh ReadTo replaces any earlier one, and adv.foots must be created before
				// the footprint is added to it; ReadActivity is started only after all parts are
				// set.
				readToBiz.readTo = new ReadTo();
				Adventure adv = new Adventure();
				adv.netId = 153000000;
				adv.imgName = "zhuce.jpg";
				adv.name = "新手礼包";
				readToBiz.readTo.adv = adv;
				readToBiz.readTo.adv.foots = new ArrayList<>();
				Footprint foot = new Footprint();
				foot.netId = 187;
				foot.name = "新手礼包";
				readToBiz.readTo.foot = foot;
				readToBiz.readTo.adv.foots.add(foot);
				readToBiz.readTo.plot = new Plot(1089);
				startActivity(new Intent(IntroductionActivity.this, ReadActivity.class));
				// Finishing removes the walkthrough from the back stack, so Back from the reader
				// does not return here.
				finish();
			}
		});
	}

	// 引导页面适配器
	class IntroductionAdapter extends PagerAdapter {
		/**
		 * Built once in the constructor and reused: the pager adds and removes these same view
		 * instances rather than creating new ones per page.
		 */
		private ImageView[] mImageViews;

		public IntroductionAdapter() {
			ImageView imageView1 = new ImageView(IntroductionActivity.this);
			ImageView imageView2 = new ImageView(IntroductionActivity.this);
			ImageView imageView3 = new ImageView(IntroductionActivity.this);
			imageView1.setImageResource(R.drawable.introduction_page_01);
			imageView2.setImageResource(R.drawable.introduction_page_02);
			imageView3.setImageResource(R.drawable.introduction_page_03);
			mImageViews = new ImageView[] { imageView1, imageView2, imageView3 };
		}

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position]);
		}

		/**
		 * Adds the cached view for the position to the container; destroyItem must have removed it
		 * before, since a view can have only one parent.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewGroup) container).addView(mImageViews[position]);
			return mImageViews[position];
		}
	}
}
