/*
 * Shows one plot of a story as turnable pages, drawn off-screen into two bitmaps, and handles
 * in-page treasures, prop use, branch choices and the end-of-footprint screen. Once the page view
 * has been measured, initPageParam builds the BookPage renderer and bitmaps. Loading then takes
 * one of two paths. When readTo.adv.netId is 153000000, yanshiyong reads the plot from assets.
 * Otherwise a chain of async callbacks runs getWideAreaTreasure, then getFootTreasure, then
 * getPlot, then handlePlot. Touch events go first to BookPage for treasure taps and then to
 * PageWidget for turns. All steps edit the shared readTo, which PlotBiz also holds, and turns save
 * its rate through UserService.
 */
package com.example.wordhi.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wordhi.BookPage;
import com.example.wordhi.MyActivity;
import com.example.wordhi.PageWidget;
import com.example.wordhi.R;
import com.example.wordhi.bean.Action;
import com.example.wordhi.bean.Footprint;
import com.example.wordhi.bean.ReadTo;
import com.example.wordhi.bean.Treasure;
import com.example.wordhi.bean.Users;
import com.example.wordhi.broadcast.NetworkReceiver;
import com.example.wordhi.constant.ColorFinal;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.PlotBiz;
import com.example.wordhi.dao.biz.PropsBiz;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.dao.biz.TreasureBiz;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.dialog.TreasureDescDialog;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.DensityUtil;
import com.example.wordhi.tools.PromptBoxUtil;
import com.example.wordhi.tools.SoundPoolUtil;
import com.example.wordhi.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 阅读界面
 *
 */
@SuppressLint({"UseSparseArrays","ClickableViewAccessibility"})
public class ReadActivity extends MyActivity {

	// Renders the bitmaps and runs the turn gesture; bookpage draws text into curCanvas or
	// nextCanvas, and all four bitmap/canvas fields stay null until initPageParam runs after the
	// first pre-draw.
	private PageWidget pageWidget;
	private BookPage bookpage; //负责画图
	private Bitmap curBitmap;
	private Canvas curCanvas;
	private Bitmap nextBitmap;
	private Canvas nextCanvas;

	private ProgressBar pb_hp;
	private TextView tv_hp_num,tv_gold_num;
	private TextView tv_hp_icon,tv_gold_icon;
	// Draw pool for getRandomTreasure, rebuilt by handlePlot from hidden plot treasures the user
	// lacks, plus unowned wide-area treasures when the plot deducts HP.
	private List<Treasure> hideTreasures;//页面内隐藏宝物
	private List<Treasure> wideAreaTreasure;//广域能力宝物
	// Set by getFootTreasure; yanshiyong resets it to an empty list, so every treasure there
	// counts as unowned.
	private List<Integer> userTreasuresId;//用户拥有的宝物ID
	private Users user;
	private PlotBiz plotBiz;
	private AdvBiz advBiz;
	private TreasureBiz treasureBiz;

	private float density;
	private long mExitTime;
	private int mScreenWidth;
	// Raised by every setBranch call, so it equals 1 only while the first plot loaded by this
	// activity is shown; the adventure is saved only then.
	private int mBranchIndex;//记录剧情支线的次数
	private LinearLayout read_select_item;
	private ReadTo readTo;
	private LinearLayout tv_props_chunge_mask,tv_props_hp_mask;
	private TextView tv_props_hp_num,tv_props_chunge_num;
	private LinearLayout ll_props;
	private ImageButton ib_bag;
	private PropsBiz propsBiz;
	private View viewStub = null;
	private ViewStub vsFootEnd;
	private RelativeLayout read_select;
	// True while the last page is shown; cleared by a back press, a backward turn or a touch down,
	// each of which also hides the choice panel.
	private boolean isLast = false;//判断是否返回键是最后一页内容
	private ImageView iv_yindao;
	// Result of setBranch: true means the plot has no actions, so reaching the last page opens the
	// footprint-end screen instead of the choice list.
	private boolean isFootBranch;
	private TextView tv_yanshi_mask;

	public ReadActivity() {
		super(R.layout.activity_read_the_page);
	}

	@Override
	protected void initParam() {
		// readTo is the shared ReadToBiz instance, and PlotBiz wraps the same object, so later
		// edits to readTo.plot.netId and rate are seen by both.
		user = UserService.getUserService().getUser();
		readTo = ReadToBiz.getInstance().readTo;
		plotBiz = new PlotBiz(mThis, readTo);
		advBiz = new AdvBiz();
		propsBiz = new PropsBiz();
		treasureBiz = new TreasureBiz();
		density = DensityUtil.getDensity(this);
		WindowManager wm = this.getWindowManager();
		mScreenWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	protected void initView() {
		// A tap hides the overlay image and its mask together; setDaolanT is what makes the image
		// visible.
		iv_yindao = (ImageView)findViewById(R.id.iv_yanshi);
		iv_yindao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_yindao.getVisibility() == View.VISIBLE){
					iv_yindao.setVisibility(View.GONE);
					tv_yanshi_mask.setVisibility(View.GONE);
				}
			}
		});
		tv_yanshi_mask = (TextView)findViewById(R.id.tv_yanshi_mask);
		pageWidget = (PageWidget) findViewById(R.id.rv_read_page);
		pb_hp = (ProgressBar)findViewById(R.id.read_menu_progress);
		tv_hp_icon = (TextView)findViewById(R.id.read_menu_hpimg);
		tv_hp_num = (TextView)findViewById(R.id.read_menu_hpnum);
		tv_gold_icon = (TextView)findViewById(R.id.read_menu_gold);
		tv_gold_num = (TextView)findViewById(R.id.read_menu_gold_num);
		tv_props_hp_num = (TextView)findViewById(R.id.read_item_huoli_num);
		tv_props_chunge_num = (TextView)findViewById(R.id.read_item_chunge_num);
		ll_props = (LinearLayout) findViewById(R.id.read_item);
		ib_bag = (ImageButton)findViewById(R.id.read_menu_bag);
		tv_props_hp_mask = (LinearLayout)findViewById(R.id.tv_props_hp_mask);
		tv_props_chunge_mask = (LinearLayout)findViewById(R.id.tv_props_chunge_mask);
		read_select = (RelativeLayout)findViewById(R.id.read_select);
		read_select_item = (LinearLayout)findViewById(R.id.read_select_item);
		// Inflated lazily by setFootBranch the first time a footprint ends.
		vsFootEnd = (ViewStub)findViewById(R.id.vs_foot_end_hall);
	}

	@Override
	protected void initWidget() {
		// HP bar and text come from the shared user, e.g. 30 of 100 shows "30/100"; the touch
		// listener registered last relies on bookpage, which exists only after the first pre-draw.
		setClickListener(ib_bag,tv_props_hp_mask,tv_props_chunge_mask);
		pb_hp.setMax(this.user.getMaxHp());
		pb_hp.setProgress(this.user.getNowHp());
		tv_hp_num.setText(this.user.getNowHp()+"/"+this.user.getMaxHp());
		tv_hp_icon.setTypeface(mIconfont);
		tv_gold_icon.setTypeface(mIconfont);
		tv_gold_num.setText(this.user.getNowGoldNum()+"");
		tv_props_hp_num.setText(propsBiz.getHpPropsNum() + "");
		tv_props_chunge_num.setText(propsBiz.getChungePropsNum() + "");
		setTurnPageListener();
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
			case R.id.read_menu_bag:
				// Opening the props panel disables pageWidget so taps on the panel cannot turn the
				// page; closing re-enables it.
				if(ll_props.getVisibility() == View.GONE){
					pageWidget.setEnabled(false);
					ll_props.setVisibility(View.VISIBLE);
					ib_bag.setImageResource(R.drawable.bag_open);
				}else{
					pageWidget.setEnabled(true);
					ll_props.setVisibility(View.GONE);
					ib_bag.setImageResource(R.drawable.bag);
				}
				break;
			case R.id.tv_props_hp_mask:
				pageWidget.postInvalidate();
				useHpProps();
				break;
			case R.id.tv_props_chunge_mask:
				pageWidget.postInvalidate();
				useChungeProps();
				break;
			default:
				break;
		}
	}

	// Assets path: loads the plot synchronously with no network chain, no progress save and no
	// hidden-treasure pool. It positions treasures against an empty owned list before and after
	// setBranch. It then renders in the same order as handlePlot: content, slicing, jump to rate,
	// current page, draw, invalidate.
	private void yanshiyong(){
		wideAreaTreasure = new ArrayList<Treasure>();
		userTreasuresId = new ArrayList<Integer>();
		plotBiz.clearTs();
		plotBiz.getAssetsPlot(this, readTo.plot.netId,this.readTo);
		plotBiz.content = plotBiz.content.trim();
		plotBiz.setParagraph();
		plotBiz.setTPosition(userTreasuresId);
		isFootBranch = setBranch();
		plotBiz.setTPosition(userTreasuresId);
		pageWidget.setVisibility(View.VISIBLE);
		// Passing curBitmap twice makes the widget show one still page until a turn supplies
		// nextBitmap.
		this.pageWidget.setBitmaps(curBitmap, curBitmap);
		this.bookpage.setContent(plotBiz.content);
		this.bookpage.slicePage();
		this.bookpage.setReadToPage(readTo.plot.rate);
		this.bookpage.setCurPageContent();
		this.bookpage.draw(curCanvas);
		this.pageWidget.postInvalidate();
	}

	// The four listed netIds each pick a fixed image to show over the page, and three of them also
	// toast a gold reward. Any other id shows daolanT's details in a dialog instead. A treasure
	// not yet collected is marked in plotBiz and the page redrawn, with no server submit on this
	// path.
	private void setDaolanT(Treasure t,Treasure daolanT){
		boolean isShowImg = true;
		switch (t.netId) {
			case 771:
				iv_yindao.setImageResource(R.drawable.adv_hall);
				break;
			case 775:
				iv_yindao.setImageResource(R.drawable.adv_hall_goinhp);
				ToastUtil.show(this, "金币+10");
				break;
			case 779:
				iv_yindao.setImageResource(R.drawable.adv_hall_close);
				ToastUtil.show(this, "金币+10");
				break;
			case 783:
				iv_yindao.setImageResource(R.drawable.adv_read_props);
				ToastUtil.show(this, "金币+10");
				break;
			default:
				isShowImg = false;
				break;
		}
		if(isShowImg){
			iv_yindao.setVisibility(View.VISIBLE);
		}else{
			TreasureDescDialog dialog = new TreasureDescDialog(this, mIconfont, daolanT.name, daolanT.introduce, daolanT.rewardGold, daolanT.rewardHp, true,mScreenWidth);
			dialog.show();
		}
		if(!t.isCollection){
			plotBiz.setPlotTIsSC(t);
			bookpage.draw(curCanvas);
			pageWidget.postInvalidate();
		}

		pageWidget.postInvalidate();
	}


	@Override
	protected void initData() {
		// Each pre-draw calls this listener, but hasMeasured limits the work to the first pass,
		// when the measured size is known; returning true lets drawing continue.
		ViewTreeObserver vto = pageWidget.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			boolean hasMeasured = false;

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					int width = pageWidget.getMeasuredWidth();
					int height = pageWidget.getMeasuredHeight();
					pageWidget.setWH(width, height);
					initPageParam(width, height);
					hasMeasured = true;
					//如果为导览广告，开始展示导览
					if(readTo.adv.netId == 153000000){
						 // Assets path; no progress dialog or network callback is involved.
						 yanshiyong();
					}else{
						mProgressDialog.meShow();
						getWideAreaTreasure();
						// The network callback is stored both in NetworkReceiver.connection and
						// the inherited field. Calling initData again adds a fresh listener with
						// hasMeasured false, so the whole load reruns on the next pre-draw.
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
					}
				}
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key order matters. The "zhuce.jpg" adventure refuses to leave. Otherwise an open
		// last-page panel is closed first. Otherwise the first press toasts and stamps mExitTime,
		// and a second press within 2000 ms exits. For example, presses at 10000 and 11500 ms
		// exit, while 10000 and 12500 ms only toast again. Since mExitTime starts at 0, the first
		// press always toasts.
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(readTo.adv.imgName.equals("zhuce.jpg")){
				ToastUtil.show(R.string.need_finish_xsyd);
			}else if(isLast){
				read_select.setVisibility(View.GONE);
				isLast = false;
			}else if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtil.show(R.string.exit_read);
				mExitTime = System.currentTimeMillis();
			}else{
				exit();
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 在支线内直接返回大厅
	 */
	private void exit() {
		// Result code 11 with an empty intent tells the calling activity that reading ended with a
		// return to the hall.
		Intent prePageIntent = new Intent();
		setResult(11,prePageIntent);
		finish();
	}

	/**
	 * 使用活力药水
	 */
	public void useHpProps() {
		// PropsBiz performs the use; on success the handler gets the remaining count and redraws
		// the HP bar and text from the shared user.
		AsynTaskHandle<Integer> handle = new AsynTaskHandle<Integer>(mThis) {
			@Override
			public void handle(Integer propsNum) {
				UMGameAgent.use("271", 1, 0d);
				tv_props_hp_num.setText(propsNum + "");
				pb_hp.setProgress(user.getNowHp());
				tv_hp_num.setText(user.getNowHp()+"/"+user.getMaxHp());
			}
		};
		propsBiz.useHuoLi(handle, this);
	}

	/**
	 * 使用浓缩的精华
	 */
	private void useChungeProps(){
		AsynTaskHandle<Integer> handle = new AsynTaskHandle<Integer>(mThis) {
			@Override
			public void handle(Integer propsNum) {
				UMGameAgent.use("1", 1, 1d);
				tv_props_chunge_num.setText(propsNum + "");
				pb_hp.setProgress(user.getNowHp());
				tv_hp_num.setText(user.getNowHp()+"/"+user.getMaxHp());
			}
		};
		propsBiz.useChunGe(handle,this);
	}

	/**
	 * 提交普通随机宝物信息
	 */
	public void submitRandomTreasure(final Treasure ft) {
		// Submits with type 1; success marks the treasure collected so later draws skip it, and a
		// timeout offers a retry that resubmits the same treasure.
		AsynTaskHandle<Integer> handler = new AsynTaskHandle<Integer>(
				mThis) {

			@Override
			public void handle(Integer tId) {
				String tip = String.format(getResources().getString(
						R.string.get_treasure_name), ft.name);
				ToastUtil.show(tip);
				ft.isCollection = true;
			}

			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(mThis,
						R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
							@Override
							public void handle() {
								submitRandomTreasure(ft);
							}
						});
			}
		};
		treasureBiz.submit(handler, this, ft.netId, 1);
	}

	/**
	 * 随机获取宝物
	 */
	public void getRandomTreasure(int curPageCount, List<Treasure> lastTreasure) {

		// No chance below 50. The number of rounds is the count divided by 100, rounded up: 50 or
		// 100 give 1 round, 101 gives 2, 250 gives 3. setNextPage passes the page's word count
		// here.
		if(curPageCount >= 50){
			int times = 0 ;
			if(curPageCount%100 == 0){
				times = curPageCount/100;
			}else{
				times = curPageCount/100+1;
			}
			// 已提交的宝物在本次的后几轮中不再抽取
			List<Treasure> submitted = new ArrayList<Treasure>();
			// Each round awards at most one treasure, because of the break. A treasure picked
			// earlier in this call is skipped even before its async submit marks it collected.
			for (int i = 0; i < times; i++) {
				for (Treasure t : lastTreasure) {
					if(t.random <= 0 || t.isCollection || submitted.contains(t)){
						continue;
					}else{
						// Scales the chance to an integer trial. max grows tenfold until
						// max*random truncates to at least 1, then a hit means nextInt(max) <
						// hitCount. For random 0.25: max 10, hitCount 2, so the chance is 2/10.
						// For 0.003: max reaches 1000, hitCount 3, so the chance is 3/1000.
						int max = 1;
						int hitCount = 0;
						do{
							max =max*10;
							hitCount = (int) (max * t.random);
						}while(hitCount<1);
						Random rand = new Random();
						int randomNum = rand.nextInt(max);
						if (randomNum < hitCount) {
							submitted.add(t);
							submitRandomTreasure(t);
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * 剧情结束后选择分支
	 *
	 * @return true：没有剧情分支，结束时显示脚印结束界面；false：有剧情分支
	 */
	private boolean setBranch() {
		// Clears the previous choice views and hides the panel before building new ones; a null or
		// empty action list returns true.
		mBranchIndex++;
		read_select_item.removeAllViews();
		read_select.setVisibility(View.GONE);
		if (readTo.plot.actions != null && readTo.plot.actions.size() > 0) {
			setPlotBranch();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 手动确定剧情分支
	 */
	private void setPlotBranch() {
		// Builds one choice per action. The params object is shared by all of them.
		LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params_item.bottomMargin = 10;
		// 设置每个选项的样式
		int textSize = (int) (12 * density);
		// The size is capped at 20, e.g. density 1.5 gives 18 and density 3 gives 36, capped to
		// 20. setTextSize reads the value as sp.
		textSize = textSize > 20 ? 20 : textSize;
		int padding = (int) (7 * density);
		// The height is capped at 100 px: density 1.5 gives 75, and density 3 gives 150, capped to
		// 100.
		int minHeight = (int) (50 * density);
		minHeight = minHeight > 100 ? 100 : minHeight;
		for (Action action : readTo.plot.actions) {
			TextView tv = new TextView(this);
			// The view id carries the next plot id; PlotBranchClickListener reads it back with
			// v.getId().
			tv.setId(action.nextPlotId);
			tv.setTextColor(ColorFinal.C_FFCC00);
			tv.setTextSize(textSize);
			if(action.name != null && !action.name.equals("")){
				tv.setText(action.name);
			}else{
				tv.setText(R.string.click_here_continue_hi);
			}
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, 7, padding, 7);
			tv.setBackgroundResource(R.drawable.read_select_item);
			tv.setLayoutParams(params_item);
			tv.setMinHeight(minHeight);
			read_select_item.addView(tv);
			tv.setOnClickListener(new PlotBranchClickListener());
		}
	}

	/**
	 * 返回当前脚印的开头
	 */
	private void backFootStart() {
		// The 153000000 adventure restarts at plot 1089 from assets with rate 0. Others reload the
		// footprint's first plot with rate 2, which handlePlot resets to 0 because it lies outside
		// 0..1.
		if(readTo.adv.netId == 153000000){
			readTo.plot.netId = 1089;
			readTo.plot.rate = 0;
			yanshiyong();
		}else{
			readTo.plot.netId = readTo.foot.firstPlotId;
			readTo.plot.rate = 2;
			mProgressDialog.meShow();
			getFootTreasure();
		}
	}

	/**
	 * 阅读下一个指线
	 */
	private void readNextFoot(Footprint foot) {
		// Same reload chain as backFootStart, but it first switches readTo.foot to the next
		// footprint.
		readTo.foot = foot;
		readTo.plot.netId = foot.firstPlotId;
		readTo.plot.rate = 2;
		mProgressDialog.meShow();
		getFootTreasure();
	}

	/**
	 * 设置当前脚印的进度
	 *
	 * @param tvFootPro
	 */
	private void setFootPro(final TextView tvFootPro,final ImageView ivEval) {
		// Requests the user's read records with type 1; noData shows 0% and stamp_2.
		UserService.getUserService().getReadPro(
				new AsynTaskHandle<ReadTo>(mThis) {
					@Override
					public void noData() {
						tvFootPro.setText("0%");
						ivEval.setImageResource(R.drawable.stamp_2);
					}
					@Override
					public void handle(List<ReadTo> reads) {
						mProgressDialog.meDismiss();
						// Counts records whose adventure and footprint netIds both match the
						// current ones.
						float readPlotNum = 0;
						for (ReadTo read : reads) {
							if(read.adv.netId ==readTo.adv.netId && read.foot.netId== readTo.foot.netId){
								readPlotNum++;
							}
						}
						// Float division, truncated to a percent: 5 of 8 gives 62, so stamp_2; 6
						// of 8 gives 75, so stamp_3; 97 or more gives stamp_1.
						float ratio = readPlotNum/readTo.foot.storiesCount;
						int percent = (int) (ratio * 100);
						tvFootPro.setText(percent+"%");
						if(percent < 75){
							ivEval.setImageResource(R.drawable.stamp_2);
						}else if(percent<=95){
							ivEval.setImageResource(R.drawable.stamp_3);
						}else{
							ivEval.setImageResource(R.drawable.stamp_1);
						}
					}

					@Override
					public void timeoutException() {
						PromptBoxUtil.showTitleDialog(
								mThis,
								R.string.netword_timeout,
								R.string.retry,
								new PromptBoxUtil.IOnOkListener() {
									@Override
									public void handle() {
										setFootPro(tvFootPro,ivEval);
									}
								});
					}
				}, mThis, 1);

	}

	/**
	 * 脚印结束后的界面跳转
	 */
	private void setFootBranch() {
		// Hides the page and shows the end screen, inflating it only once; after inflation,
		// ViewStub.setVisibility applies to the inflated view.
		pageWidget.setVisibility(View.INVISIBLE);
		if(viewStub == null){
			viewStub = vsFootEnd.inflate();
		}else{
			vsFootEnd.setVisibility(View.VISIBLE);
		}
		TextView tvFootName = (TextView) viewStub.findViewById(R.id.tv_foot_name_rmc);
		tvFootName.setText(readTo.foot.index+"."+readTo.foot.name);
		ImageView ivFoot = (ImageView)viewStub.findViewById(R.id.iv_read_foot_end_rmc);
		ViewGroup.LayoutParams params = ivFoot.getLayoutParams();
		// The image spans the screen less 20 px at 0.39 of that width, e.g. 1080 gives 1060 by
		// 413.
		int width =  mScreenWidth - 20;
		params.width = width;
		params.height = (int) (width*0.39);
		ivFoot.setLayoutParams(params);
		TextView tvFootPro = (TextView) viewStub.findViewById(R.id.tv_foot_pro_rmc);
		ImageView ivEval = (ImageView)viewStub.findViewById(R.id.iv_evaluation_rmc);
		if (readTo.adv.netId != 153000000) {
				setFootPro(tvFootPro,ivEval);
				if(readTo.plot.IsMaster == 1){
					ivFoot.setImageResource(R.drawable.read_foot_end);
				}else{
					ivFoot.setImageResource(R.drawable.read_foot_zhixian);
				}
		}else{
			ivFoot.setImageResource(R.drawable.read_foot_end);
		}
		Footprint nextFoot = ReadToBiz.getInstance().getNextFoot();
		TextView tvNextFoot = (TextView) viewStub.findViewById(R.id.tv_next_foot_rmc);
		TextView tvBackFootStar = (TextView) viewStub.findViewById(R.id.tv_back_foot_start_rmc);
		// The next-footprint button shows only when a next footprint exists and IsMaster is 1; the
		// unlock tip is toasted once, after which a stored flag suppresses it.
		if(nextFoot != null && readTo.plot.IsMaster == 1){
			tvNextFoot.setVisibility(View.VISIBLE);
			if(!UserService.getUserService().getIsUnlockTip(mThis)){
				ToastUtil.show(R.string.unlock_foot_tip);
				UserService.getUserService().setIsUnlockTip(mThis);
			}
		}else{
			tvNextFoot.setVisibility(View.GONE);
		}
		// One listener serves all five views and dispatches on view id.
		FootBranchClickListener fbcl = new FootBranchClickListener(nextFoot);
		tvFootName.setOnClickListener(fbcl);
		tvBackFootStar.setOnClickListener(fbcl);
		tvNextFoot.setOnClickListener(fbcl);
		TextView tvBackAdvDesc = (TextView) viewStub.findViewById(R.id.tv_back_adv_desc_rmc);
		tvBackAdvDesc.setOnClickListener(fbcl);
		TextView tvBack = (TextView) viewStub.findViewById(R.id.tv_back_rmc);
		tvBack.setTypeface(mIconfont);
		tvBack.setOnClickListener(fbcl);
	}


	/**
	 * 提交普通宝物信息
	 *
	 * @param treasure
	 * @param tName
	 */
	private void submitTreasure(final Treasure treasure, final String tName) {
		// Submits with type 2. Success plays a sound, toasts, marks the treasure collected in
		// plotBiz, redraws the current page and saves the treasure locally. A timeout offers a
		// retry; server errors and no data only toast.
		AsynTaskHandle<Integer> handler = new AsynTaskHandle<Integer>(
				mThis) {
			@Override
			public void handle(Integer tId) {
				SoundPoolUtil.getInstance().normalTreasure();
				String tip = String.format(getResources().getString(
						R.string.get_treasure_name), tName);
				ToastUtil.show(tip);
				plotBiz.setPlotTIsSC(treasure);
				bookpage.draw(curCanvas);
				pageWidget.postInvalidate();
				treasureBiz.saveNewT(mThis, treasure);
			}
			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(mThis,
						R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
							@Override
							public void handle() {
								submitTreasure(treasure, tName);
							}
						});
			}
			@Override
			public void serverException() {
				ToastUtil.show(R.string.server_exception);
			}

			@Override
			public void noData() {
				ToastUtil.show(R.string.get_treasure_failure);
			}
		};
		treasureBiz.submit(handler, this, treasure.netId, 2);
	}

	/**
	 * 翻最后一页，显示最后一页
	 */
	public void setLastPage() {
		// Outside the 153000000 adventure, a rate below 1 is raised to 1 and saved once; the empty
		// handler ignores the save result.
		if(isFootBranch){
			SoundPoolUtil.getInstance().footBranch();
			setFootBranch();
		}else{
			read_select.setVisibility(View.VISIBLE);
		}
		if (readTo.adv.netId != 153000000&&readTo.plot.rate < 1) {
			readTo.plot.rate =1;
			UserService.getUserService().saveReadTo(
					new AsynTaskHandle<ReadTo>(mThis) {
					}, mThis, readTo, 0);
		}
	}

	/**
	 * 翻下一页，显示下一页
	 */
	private void setNextPage() {
		SoundPoolUtil.getInstance().turnThePage();
		// Only a page not seen before saves progress and gets a treasure draw, so revisiting pages
		// gives no extra chances.
		if (readTo.adv.netId != 153000000&&bookpage.isNewPage()) {
			readTo.plot.rate = bookpage.getRate();
			UserService.getUserService().saveReadTo(
					new AsynTaskHandle<ReadTo>(mThis) {
					}, mThis, readTo, 0);
			// The page's word count drives the draw rounds, so pages under 50 words never award a
			// treasure.
			int wordCount = bookpage.getCurPageTextNum();
			getRandomTreasure(wordCount, hideTreasures);
		}
	}

	/**
	 * 翻前一页，显示前一页
	 */
	private void setPrePage() {
		SoundPoolUtil.getInstance().turnThePage();
		if(read_select.getVisibility() == View.VISIBLE){
			read_select.setVisibility(View.GONE);
		}

	}

	/**
	 * 第一页不能翻
	 */
	private void setFirstPage() {
		if(read_select.getVisibility() == View.VISIBLE){
			read_select.setVisibility(View.GONE);
		}
		ToastUtil.show(R.string.already_is_first_page);
	}

	/**
	 * 获取广域能力宝物列表
	 */
	private void getWideAreaTreasure(){
		// First step of the network load chain; each step's timeout dialog retries only that step.
		AsynTaskHandle<Treasure> handle = new AsynTaskHandle<Treasure>(mThis) {
			@Override
			public void handle(List<Treasure> ts) {
				wideAreaTreasure = ts;
				getFootTreasure();
			}
			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(mThis, R.string.netword_timeout,
						R.string.retry, new PromptBoxUtil.IOnOkListener() {
							@Override
							public void handle() {
								getWideAreaTreasure();
							}
						});
			}
		};
		treasureBiz.getWideAreaTreasure(handle,this, 2);
	}
	/**
	 * 获取用户拥有的宝物
	 */
	private void getFootTreasure() {
		// Fetches the treasure ids the user owns for this footprint, type 1, then loads the plot.
		AsynTaskHandle<Integer> handler = new AsynTaskHandle<Integer>(mThis) {
			@Override
			public void handle(List<Integer> treasureIds) {
				userTreasuresId = treasureIds;
				getPlot();
			}
			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(mThis, R.string.netword_timeout,
						R.string.retry, new PromptBoxUtil.IOnOkListener() {
							@Override
							public void handle() {
								getFootTreasure();
							}
						});
			}
		};
		treasureBiz.getIdList(handler, this, readTo.foot.netId, 1);
	}

	/**
	 * 获取小说内容
	 */
	private void getPlot(){
		// The handler ignores its ReadTo argument; handlePlot reads the text that PlotBiz stored
		// in plotBiz.content.
		AsynTaskHandle<ReadTo> handler = new AsynTaskHandle<ReadTo>(
				mThis) {
			@Override
			public void handle(ReadTo readTo) {
				handlePlot();
			}

			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(mThis,
						R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
							@Override
							public void handle() {
								getPlot();
							}
						});
			}
		};
		plotBiz.getPlots(handler,2);
	}

	/**
	 * 处理小说内容
	 */
	private void handlePlot(){
		// Empty content only dismisses the progress dialog, leaving the previous page on screen.
		if(plotBiz.content == null ||plotBiz.content.equals("") ){
			mProgressDialog.meDismiss();
		}else{
			// Rates outside 0..1, including the 2 set before reloads, restart the plot at the
			// beginning.
			if(readTo.plot.rate <0|| readTo.plot.rate > 1){
				readTo.plot.rate = 0;
			}
			UserService.getUserService().saveReadTo(
					new AsynTaskHandle<ReadTo>(mThis) {
					}, mThis, readTo, 0);
			UMGameAgent.startLevel(readTo.plot.netId+"");
			plotBiz.clearTs();
			plotBiz.setParagraph();
			plotBiz.setTPosition(userTreasuresId);
			isFootBranch = setBranch();
			hideTreasures = new ArrayList<Treasure>();
			for (Treasure t : readTo.plot.treasures) {
				if(t.isHide&&!userTreasuresId.contains(t.netId)){
					hideTreasures.add(t);
				}
			}
			// Deducting plots toast the amount, refresh the HP view from user, and add unowned
			// wide-area treasures to the draw pool.
			if(readTo.plot.netWordNum >= 1){
				String tip = String.format(getResources().getString(
						R.string.deduct_num_hp), readTo.plot.netWordNum);
				ToastUtil.show(tip);
				SoundPoolUtil.getInstance().deductHp();
				pb_hp.setMax(user.getMaxHp());
				pb_hp.setProgress(user.getNowHp());
				tv_hp_num.setText(user.getNowHp()+"/"+user.getMaxHp());
				for (Treasure t : wideAreaTreasure) {
					if(!userTreasuresId.contains(t.netId)){
						hideTreasures.add(t);
					}
				}
			}

			// Renders from the stored rate, then dismisses the progress dialog shown by whichever
			// step started the load.
			pageWidget.setBitmaps(curBitmap, curBitmap);
			bookpage.setContent(plotBiz.content);
			bookpage.slicePage();
			bookpage.setReadToPage(readTo.plot.rate);
			bookpage.setCurPageContent();
			bookpage.draw(curCanvas);
			pageWidget.postInvalidate();
			mProgressDialog.meDismiss();
		}
	}
	/**
	 * 翻页监听器
	 */
	private void setTurnPageListener() {
		// Consumes every touch by returning true. The listener always offers the event to BookPage
		// as a possible treasure tap first, then passes it to PageWidget for turning.
		pageWidget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A new TreasureClick is created on each event; it keeps no state.
				bookpage.setTCLick(event, new TreasureClick());
				pageWidget.doTouchEvent(event,
						new PageWidget.ITouchEvent() {
							@Override
							public void onleft() {
								bookpage.nextPage();
								bookpage.draw(nextCanvas);
								pageWidget.setBitmaps(curBitmap, nextBitmap);
							}

							@Override
							public void onRight() {
								bookpage.prePage();
								bookpage.draw(nextCanvas);
								pageWidget.setBitmaps(curBitmap, nextBitmap);
							}

							@Override
							public void isFirstPage() {
								setFirstPage();
							}

							@Override
							public void isLastPage() {
								setLastPage();
								isLast = true;
							}

						@Override
						public void turn(boolean isNext) {
							if(isNext){
								setNextPage();
							}else{
								setPrePage();
								isLast = false;
							}

						}

						@Override
						public void onDown(){
							if(isLast){
								read_select.setVisibility(View.GONE);
								isLast = false;
							}
						}
					}, bookpage, curCanvas);
				return true;
			}
		});
	}
	/**
	 * 初始化页面
	 */
	private void initPageParam(int w, int h) {
		// Both bitmaps match the measured page, in ARGB_8888 at 4 bytes per pixel, e.g. 1080x1920
		// is about 8.3 MB each. Each Canvas wraps its bitmap, so drawing writes into it.
		bookpage = new BookPage(mScreenWidth,w, h,plotBiz);
		bookpage.setTypeface(mIconfont);
		curBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		nextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		curCanvas = new Canvas(curBitmap);
		nextCanvas = new Canvas(nextBitmap);
		pageWidget.setBitmaps(curBitmap, curBitmap);
	}

	/**
	 * 剧情选择的点击监听类
	 */
	class PlotBranchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			//如果是导览广告
			if(readTo.adv.netId == 153000000){
				// Assets path: the view id is the next plot, started at rate 0.
				readTo.plot.netId = v.getId();
				readTo.plot.rate = 0;
				yanshiyong();
			}else{
				UMGameAgent.finishLevel(readTo.plot.netId + "");
				readTo.plot.netId = v.getId();
				// Rate 2 is reset to 0 in handlePlot. getPlot is called directly, without
				// refreshing the owned-treasure list, because the footprint stays the same.
				readTo.plot.rate = 2;
				mProgressDialog.meShow();
				//只有在第一个剧情时执行该语句
				if(mBranchIndex == 1){
					// The adventure is saved only on the first branch of this activity.
					advBiz.saveNewAdv(mThis, readTo.adv);
				}
				getPlot();
			}
		}
	}

	/**
	 * 选脚印剧情无剧情点击监听器
	 */
	class FootBranchClickListener implements View.OnClickListener {
		private Footprint nextFoot;

		public FootBranchClickListener(Footprint foot){
			nextFoot = foot;
		}

		@Override
		public void onClick(View v) {
			// Every click first closes the end screen and reshows the page, including the name and
			// back views, which match no branch below.
			int id = v.getId();
			vsFootEnd.setVisibility(View.GONE);
			pageWidget.setVisibility(View.VISIBLE);
			// IsMaster != 0 is checked here, while the button itself is shown only for IsMaster 1.
			if(id == R.id.tv_next_foot_rmc){
				if(nextFoot != null&&readTo.plot.IsMaster != 0){
					readNextFoot(nextFoot);
					if(mBranchIndex == 1){
						advBiz.saveNewAdv(mThis, readTo.adv);
					}
				}
			}else if(id == R.id.tv_back_foot_start_rmc){
				// In the 153000000 adventure the activity finishes instead; for "zhuce.jpg" it
				// opens HallActivity first.
				if(readTo.adv.netId != 153000000){
					backFootStart();
				}else{
					if(readTo.adv.imgName.equals("zhuce.jpg")){
						startActivity(new Intent(ReadActivity.this,HallActivity.class));
						finish();
					}else{
						finish();
					}
				}
			}else if(id == R.id.tv_back_adv_desc_rmc){
				exit();
			}
		}
	}

	/**
	 * 页内的宝物点击事件
	 */
	class TreasureClick implements BookPage.IOnTListener {

		@Override
		public void onClick(final Treasure onlineT) {
			// onlineT is the treasure BookPage reported under the touch; the full record is looked
			// up by netId in the plot's treasures.
			if(onlineT.netId >= -1){
				// A null result means no matching treasure, and the tap is ignored.
				final Treasure t= treasureBiz.getT(readTo.plot.treasures,onlineT.netId);
				if(t != null){
					final String tName = t.name;
					//如果为导览广告
					if(readTo.adv.netId==153000000){
						setDaolanT(onlineT,t);
					}else{
						TreasureDescDialog dialog = new TreasureDescDialog(
								ReadActivity.this, mIconfont, tName,
								t.introduce, t.rewardGold, t.rewardHp,
								true, mScreenWidth);
						// A collected treasure only plays a sound and shows the dialog. An
						// uncollected one logs an analytics event keyed by its netId with the
						// adventure, footprint and story, and its dialog's OK submits it.
						if(onlineT.isCollection){
							SoundPoolUtil.getInstance().normalTreasure();
						}else{
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("adv", readTo.adv.name);
							map.put("foot", readTo.foot.name);
							map.put("story", readTo.plot.id+"");
							MobclickAgent.onEventValue(mThis, onlineT.netId+"", map, 1);
							dialog.setOnListener(new TreasureDescDialog.IOnDialogListener() {
								@Override
								public void ok(View v) {
									submitTreasure(onlineT,tName);
								}
							});
						}
						dialog.show();
					}
				}
			}
		}
	}

}
