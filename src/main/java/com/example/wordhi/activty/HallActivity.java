/*
 * Runs the main hall screen: the player's HP bar and gold count, a toggled menu, a list of
 * adventures with banner images, and a bar for resuming reading. initData loads page 1 of
 * adventures with a local tour entry put first, and starts a chain of reading progress, then
 * footprints, then the adventure, which fills the shared readToBiz.readTo before the resume bar is
 * shown. List rows take banners from a soft-reference memory map, then from AdvBiz's disk store,
 * then from the network on a worker thread. Each step checks the ImageView tag, so a recycled row
 * never shows another row's image. Pressing back twice within two seconds ends the process.
 */
package com.example.wordhi.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wordhi.App;
import com.example.wordhi.MyActivity;
import com.example.wordhi.R;
import com.example.wordhi.bean.AdvPage;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.Footprint;
import com.example.wordhi.bean.Plot;
import com.example.wordhi.bean.ReadTo;
import com.example.wordhi.bean.Users;
import com.example.wordhi.broadcast.NetworkReceiver;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.FootBiz;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.dao.biz.TreasureBiz;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.DensityUtil;
import com.example.wordhi.tools.HttpUtil;
import com.example.wordhi.tools.Initialize;
import com.example.wordhi.tools.MyBaseAdapter;
import com.example.wordhi.tools.OnShowImage;
import com.example.wordhi.tools.PromptBoxUtil;
import com.example.wordhi.tools.SoundPoolUtil;
import com.example.wordhi.tools.ToastUtil;
import com.example.wordhi.util.AsyncImageLoader;
import com.example.wordhi.util.FileCache;
import com.example.wordhi.util.MemoryCache;
import com.example.wordhi.util.SlipListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HallActivity extends MyActivity {
	private LinearLayout ll_title;
	private ProgressBar hpPro;
	private TextView hpNum, goldNum;
	private TextView gold_img, hp_img;
	private TextView inform_img, adventure_img, bag_img, store_img, suggest_img, close_img;
	private TextView menu, newAdvNum, newBag;
	private LinearLayout menu_layout;

	private SlipListView slvHall;
	private AdvAdapter adapter;

	private LinearLayout goOnLayout;
	private TextView goOnName, goOnFootNum, goOnRead, goOnClose;
	/**
	 * Keyed by banner URL. Soft references let the collector reclaim bitmaps under memory
	 * pressure; a cleared entry yields null and the row loads the image again.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;

	private LinearLayout inform, adventure, bag, store, suggest, close;

	private Users user;
	private Typeface iconfont;
	private AdvBiz advBiz;
	private FootBiz footBiz;
	private TreasureBiz treasureBiz;
	private ReadToBiz readToBiz;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Pixel height forced on every list row so banners keep a 2:1 width-to-height shape.
	 */
	private int mAdvItemHeight;
	/**
	 * Set to 1 as a side effect of each getFirstPageAdvs call.
	 */
	private int page;

	public HallActivity() {
		super(R.layout.activity_hall);
	}

	@Override
	protected void initParam() {
		user = UserService.getUserService().getUser();
		advBiz = new AdvBiz();
		footBiz = new FootBiz();
		treasureBiz = new TreasureBiz();
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		readToBiz = ReadToBiz.getInstance();

		WindowManager wm = this.getWindowManager();
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		// Example: a 1080 px wide screen gives 540 px rows.
		mAdvItemHeight = (int) (mScreenWidth * 0.5);
	}

	@Override
	protected void initView() {
		// Icons are glyphs of this font, so each icon TextView needs setTypeface or it would show
		// plain characters.
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		ll_title = (LinearLayout) findViewById(R.id.hall_title);
		hpPro = (ProgressBar) findViewById(R.id.hall_title_hppro);
		hpNum = (TextView) findViewById(R.id.hall_title_hpnum);
		goldNum = (TextView) findViewById(R.id.hall_title_goldnum);
		inform_img = (TextView) findViewById(R.id.hall_menu_inform_img);
		inform_img.setTypeface(iconfont);
		hp_img = (TextView) findViewById(R.id.hall_title_hpimg);
		hp_img.setTypeface(iconfont);
		gold_img = (TextView) findViewById(R.id.hall_title_gold);
		gold_img.setTypeface(iconfont);
		menu = (TextView) findViewById(R.id.hall_title_menu);
		menu.setTypeface(iconfont);
		newAdvNum = (TextView) findViewById(R.id.hall_menu_mynewadvnum);
		newBag = (TextView) findViewById(R.id.hall_menu_mybagnum);
		adventure_img = (TextView) findViewById(R.id.hall_menu_adventure_img);
		adventure_img.setTypeface(iconfont);
		bag_img = (TextView) findViewById(R.id.hall_menu_bag_img);
		bag_img.setTypeface(iconfont);
		store_img = (TextView) findViewById(R.id.hall_menu_store_img);
		store_img.setTypeface(iconfont);
		suggest_img = (TextView) findViewById(R.id.hall_menu_suggest_img);
		suggest_img.setTypeface(iconfont);
		close_img = (TextView) findViewById(R.id.hall_menu_close_img);
		close_img.setTypeface(iconfont);
		menu_layout = (LinearLayout) findViewById(R.id.hall_menu);
		slvHall = (SlipListView) findViewById(R.id.slv_hall);
		goOnLayout = (LinearLayout) findViewById(R.id.hall_goonhint);
		goOnName = (TextView) findViewById(R.id.hall_goonhint_bookname);
		goOnFootNum = (TextView) findViewById(R.id.hall_goonhint_sections);
		goOnRead = (TextView) findViewById(R.id.hall_goonhint_goon);
		goOnClose = (TextView) findViewById(R.id.hall_goonhint_close);
		goOnClose.setTypeface(iconfont);
		inform = (LinearLayout) findViewById(R.id.hall_menu_inform);
		adventure = (LinearLayout) findViewById(R.id.hall_menu_adventure);
		bag = (LinearLayout) findViewById(R.id.hall_menu_bag);
		store = (LinearLayout) findViewById(R.id.hall_menu_store);
		suggest = (LinearLayout) findViewById(R.id.hall_menu_suggest);
		close = (LinearLayout) findViewById(R.id.hall_menu_close);
	}

	@Override
	protected void initWidget() {
		// Each view registered here has a matching id case in widgetClick.
		setClickListener(menu, goOnRead, goOnClose, inform, adventure, bag, store, suggest, close);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.hall_title_menu:
			// Toggles the menu between VISIBLE and GONE. It is never left INVISIBLE, so the hidden
			// menu takes no layout space.
			int visibility = LinearLayout.VISIBLE;
			if (menu_layout.getVisibility() == LinearLayout.VISIBLE) {
				visibility = LinearLayout.GONE;
			}
			menu_layout.setVisibility(visibility);
			break;
		case R.id.hall_goonhint_goon:
			SoundPoolUtil.getInstance().continueHi();
			Intent intentGoOn = new Intent(this, ReadActivity.class);
			startActivity(intentGoOn);
			break;
		case R.id.hall_goonhint_close:
			goOnLayout.setVisibility(View.GONE);
			break;
		case R.id.hall_menu_inform:
			startActivity(new Intent(this, NotificationActivity.class));
			break;
		case R.id.hall_menu_adventure:
			// Clears the new-adventure flag before opening history, so the badge count can drop on
			// return.
			advBiz.setAdvIsOld(this);
			startActivity(new Intent(this, AdvHistoryActivity.class));
			break;
		case R.id.hall_menu_bag:
			treasureBiz.setTIsOld(this);
			startActivity(new Intent(this, BackpackActivity.class));
			break;
		case R.id.hall_menu_store:
			// Store and suggestion screens need a connection. Offline, a dialog is shown and no
			// activity starts.
			if (Initialize.isLinkNetwork(this.getApplicationContext())) {
				startActivity(new Intent(this, UnfinishedActivity.class));
			} else {
				PromptBoxUtil.showTitleDialog(this, R.string.page_no_link_network_hint);
			}
			break;
		case R.id.hall_menu_suggest:
			if (Initialize.isLinkNetwork(this.getApplicationContext())) {
				startActivity(new Intent(this, ComplainActivity.class));
			} else {
				PromptBoxUtil.showTitleDialog(this, R.string.page_no_link_network_hint);
			}
			break;
		case R.id.hall_menu_close:
			SoundPoolUtil.getInstance().exitApp();
			// Calls clearShared on the user service before finishing, unlike the back-key exit,
			// which skips it.
			UserService.getUserService().clearShared(mThis);
			finish();
			break;
		}
	}

	@Override
	protected void initData() {
		getFirstPageAdvs();
		getReadPro();
		// Stored both in the receiver's static slot and in the inherited field. When the network
		// returns, initData runs in full again and registers a fresh callback.
		NetworkReceiver.connection = connection = new NetworkReceiver.IConnection() {

			@Override
			public void havaNetwork() {
				initData();
			}

			@Override
			public void notNetwork() {
				ToastUtil.show(R.string.no_network_retry);
			}
		};
		treasureBiz.setNewTCount(this);
	}

	@Override
	protected void resume() {
		menu_layout.setVisibility(LinearLayout.GONE);
		showHp();
		goldNum.setText(user.getNowGoldNum() + "");

		newBag.setText(TreasureBiz.newTCount + "");
		// A negative count leaves the badge text as it was.
		int advCount = advBiz.getNewAdvCount(this);
		if (advCount >= 0) {
			newAdvNum.setText(advCount + "");
		}

		// Runs on every resume, so the bar reflects any progress changed while another screen was
		// open.
		setContinueHi(readToBiz.readTo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onProfileSignOff();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=0 shows the toast; a press at t=1500 ms gives a gap of at most
			// 2000 ms and exits; a press at t=2500 ms would show the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtil.show(R.string.exit_app_tip);
				mExitTime = System.currentTimeMillis();
			} else {
				SoundPoolUtil.getInstance().exitApp();
				// exitApp() is called first and the process ends 500 ms later, on the Handler of
				// the UI thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						App.getApp().exit();
						System.exit(0);
					}
				}, 500);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getFirstPageAdvs() {
		// Always page 1, also when initData runs again (retry, or the network coming back).
		advBiz.getList(new AsynTaskHandle<AdvPage>(mThis) {
			@Override
			public void handle(AdvPage ap) {
				// The callback builds a new list and adapter on each call, so a retry replaces the
				// list instead of appending to it.
				mProgressDialog.meDismiss();
				List<Adventure> advs = new ArrayList<Adventure>();
				// local beginner's tour, always listed first
				Adventure touristAdv = new Adventure();
				touristAdv.netId = 153000000;
				touristAdv.name = "新手导览(本地版)";
				touristAdv.imgName = "default.jpg";
				advs.add(touristAdv);
				// Server adventures follow the local entry, so list positions are offset by one
				// from ap.advs.
				advs.addAll(ap.advs);

				adapter = new AdvAdapter(advs);
				slvHall.setAdapter(adapter);
				// The same list instance goes to the adapter and the click listener, so a click
				// position indexes the row that was shown.
				setListItemClick(slvHall, advs);
			}

			@Override
			public void timeoutException() {
				// Retry reruns all of initData, which also repeats getReadPro and re-registers the
				// network callback.
				PromptBoxUtil.showTitleDialog(mThis, R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
					@Override
					public void handle() {
						initData();
					}
				});
			}

		}, this, page = 1, 1);
	}

	private void showHp() {
		hpPro.setMax(user.getMaxHp());
		hpPro.setProgress(user.getNowHp());
	}

	private void getReadPro() {
		UserService.getUserService().getReadPro(new AsynTaskHandle<ReadTo>(mThis) {
			@Override
			public void handle(List<ReadTo> reads) {
				// Relies on ReadTo's natural ordering; the first element after sorting becomes the
				// shared progress.
				Collections.sort(reads);
				readToBiz.readTo = reads.get(0);
				// The footprint and adventure fetches start only when there is progress to resume.
				if (readToBiz.isHavaReadTo()) {
					getFoot();
				}
			}

			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(mThis, R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
					@Override
					public void handle() {
						// A timeout here retries only this step, not the whole of initData.
						getReadPro();
					}
				});
			}
		}, mThis, 1);
	}

	private void getFoot() {
		footBiz.getList(new AsynTaskHandle<Footprint>(mThis) {
			@Override
			public void handle(final List<Footprint> foots) {
				// Replaces the stored footprint with the server object of the same netId, which
				// has the name shown in the resume bar. With no match, the stored one is kept.
				for (Footprint ft : foots) {
					if (readToBiz.readTo.foot.netId == ft.netId) {
						readToBiz.readTo.foot = ft;
						break;
					}
				}
				// Must run after the footprint match, since it hands the same list on to be
				// attached to the adventure.
				getAdvById(foots);
			}

			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(mThis, R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
					@Override
					public void handle() {
						getFoot();
					}
				});
			}
		}, this, readToBiz.readTo.adv.netId, 2);
	}

	private void getAdvById(final List<Footprint> foots) {
		advBiz.get(new AsynTaskHandle<Adventure>(mThis) {
			@Override
			public void handle(Adventure adv) {
				// The fetched adventure replaces the stored one only on an id match. The footprint
				// list is attached in either case.
				if (adv.netId == readToBiz.readTo.adv.netId) {
					readToBiz.readTo.adv = adv;
				}
				readToBiz.readTo.adv.foots = foots;
				setContinueHi(readToBiz.readTo);
			}

			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(mThis, R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
					@Override
					public void handle() {
						getAdvById(foots);
					}
				});
			}
		}, this, readToBiz.readTo.adv.netId, 1);
	}

	private void setContinueHi(ReadTo rt) {
		// Hides the bar unless there is a ReadTo and readToBiz reports progress.
		if (rt != null && readToBiz.isHavaReadTo()) {
			goOnName.setText(rt.adv.name);
			goOnFootNum.setText(rt.foot.name);
			goOnLayout.setVisibility(View.VISIBLE);
		} else {
			goOnLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter for the hall list. Rows are sized to mAdvItemHeight and banners load in the order
	 * cache, disk, network.
	 */
	class AdvAdapter extends MyBaseAdapter<Adventure> {
		private AsyncImageLoader aImageLoader;
		private int topHeight = 7;

		public AdvAdapter(List<Adventure> tList) {
			super(tList, HallActivity.this);
			// 7 dp converted to pixels for this screen's density.
			topHeight = DensityUtil.dip2px(HallActivity.this, 7);

			// Image loader backed by a memory cache and a file cache in a folder on external
			// storage.
			MemoryCache mcache = new MemoryCache();
			File sdCard = Environment.getExternalStorageDirectory();
			File cacheDir = new File(sdCard, "jereh_cache");
			FileCache fcache = new FileCache(mThis, cacheDir, "news_img");
			aImageLoader = new AsyncImageLoader(mThis, mcache, fcache);
		}

		public void addAdvs(List<Adventure> advs) {
			ts.addAll(advs);
		}

		@Override
		@SuppressLint("NewApi")
		protected View getMyView(int position, View convertView, ViewGroup parent) {
			// The shown code does no bounds check; position indexes the adapter's list directly.
			final Adventure adv = ts.get(position);

			ViewHolder holder = null;

			// Inflates a row only when no recycled view is given. Otherwise the holder stored in
			// the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_hall_list, parent, false);
				holder.root = (RelativeLayout) convertView.findViewById(R.id.item_hall_root);
				holder.advName = (TextView) convertView.findViewById(R.id.item_hall_list_bookname);
				holder.advAbstract = (TextView) convertView.findViewById(R.id.item_hall_list_bookexplain);
				holder.advImage = (ImageView) convertView.findViewById(R.id.item_hall_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Height is reset on every bind because a recycled row keeps its old params.
			ViewGroup.LayoutParams imagesParams = holder.root.getLayoutParams();
			imagesParams.height = mAdvItemHeight;
			holder.root.setLayoutParams(imagesParams);
			holder.advName.setText(adv.name);
			holder.advAbstract.setText(adv.abstracts);
			String imgUrl = adv.getLongImgUrl();
			// A hit with a live bitmap ends the bind here, and no thread is started.
			SoftReference<Bitmap> softBitmap = imageCache.get(imgUrl);
			if (softBitmap != null) {
				Bitmap image = softBitmap.get();
				if (image != null) {
					holder.advImage.setImageBitmap(image);
					return convertView;
				}
			}

			String suffix = adv.getImgSuffix();
			// Marks the view with the URL it now waits for. Results from earlier loads into this
			// recycled view fail the tag check and are dropped.
			holder.advImage.setTag(imgUrl);
			holder.advImage.setImageResource(R.drawable.background);
			// Each cache miss starts its own thread. The disk name is the adventure's sha plus the
			// image suffix.
			new LongImgAsync(holder.advImage, imgUrl, adv.sha + suffix).start();
			return convertView;
		}

	}

	/**
	 * Holds row views so findViewById runs once per inflated row.
	 */
	class ViewHolder extends OnShowImage {
		TextView top;
		TextView advName;
		TextView advAbstract;
		TextView advFoot;
		ImageView advImage;
		RelativeLayout root;
	}

	private void setListItemClick(ListView listview, final List<Adventure> advs) {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The null check guards against a missing list; position indexes the same list the
				// adapter shows.
				if (advs != null) {
					Adventure adv = advs.get(position);
					// The sentinel netId set on the local entry. That entry skips the description
					// screen and opens the reader at once with progress built here.
					if (adv.netId == 153000000) {
						readToBiz.readTo = new ReadTo();
						readToBiz.readTo.adv = adv;
						readToBiz.readTo.adv.foots = new ArrayList<Footprint>();
						Footprint foot = new Footprint();
						foot.netId = 187;
						foot.name = "新手礼包";
						readToBiz.readTo.foot = foot;
						readToBiz.readTo.adv.foots.add(foot);
						// A fixed one-footprint adventure with a fixed plot, replacing any resume
						// progress in the shared readTo.
						readToBiz.readTo.plot = new Plot(1089);
						startActivity(new Intent(HallActivity.this, ReadActivity.class));
					} else {
						// Server adventures go to the description screen, serialized in the bundle
						// under the key "ADV".
						Intent intent = new Intent(HallActivity.this, AdvDescActivity.class);
						Bundle data = new Bundle();
						data.putSerializable("ADV", adv);
						intent.putExtras(data);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Image callback that, like LongImgAsync, shows a bitmap only if the view still waits for this
	 * URL. It also writes the bitmap to the disk store.
	 */
	class AdvLongImg extends OnShowImage {
		private ImageView imgView;
		private String imgUrl;
		private String imgName;

		public AdvLongImg(ImageView _imgView, String _imgUrl, String _imgName) {
			imgView = _imgView;
			imgUrl = _imgUrl;
			imgName = _imgName;
		}

		@Override
		public void showImage(Bitmap bitmap) {
			// A recycled view carrying another URL in its tag is left alone, and nothing is
			// cached.
			if (imgView.getTag().equals(imgUrl)) {
				imgView.setImageBitmap(bitmap);
				imageCache.put(imgUrl, new SoftReference<Bitmap>(bitmap));
				advBiz.saveLongImg(bitmap, imgName);
			}
		}
	}

	/**
	 * Loads one banner off the UI thread and hands it back through a Handler.
	 */
	class LongImgAsync extends Thread {
		private ImageView imgView;
		private String imgUrl;
		private String imgName;
		private Message msgMessage;

		/**
		 * Created in the field initializer, so it binds to the thread that builds this object.
		 * getMyView builds it on the UI thread, so handleMessage touches views there.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bitmap = (Bitmap) msg.obj;
				// A failed load arrives as null and leaves the placeholder in place. A stale tag
				// drops the result without caching it.
				if (bitmap != null && imgView.getTag().equals(imgUrl)) {
					imgView.setImageBitmap(bitmap);
					imageCache.put(imgUrl, new SoftReference<Bitmap>(bitmap));
				}
			}
		};

		public LongImgAsync(ImageView _imgView, String _imgUrl, String _imgName) {
			imgView = _imgView;
			imgUrl = _imgUrl;
			imgName = _imgName;
		}

		@Override
		public void run() {
			// Disk store is tried first, by sha-based name.
			Bitmap bitmap = advBiz.getLongImg(imgName);
			if (bitmap == null) {
				// On a miss, the image is downloaded using the screen width, then saved under the
				// same name so the next load hits the disk.
				bitmap = HttpUtil.getBitmap(mThis, imgUrl, mScreenWidth);
				advBiz.saveLongImg(bitmap, imgName);
			}
			// The bitmap crosses to the UI thread in the message object, whether or not the load
			// succeeded.
			msgMessage = handler.obtainMessage();
			msgMessage.obj = bitmap;
			handler.sendMessage(msgMessage);
		}
	}
}
