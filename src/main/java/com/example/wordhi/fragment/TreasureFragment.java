/*
 * Builds the treasure tab of the backpack: a wide-area list of treasures and an expandable list of
 * adventures, each listing the treasures whose advId matches that adventure. onCreateView shows a
 * progress dialog and starts two loads. The list of owned ids must arrive before the full treasure
 * list, which getUserT ensures by starting getTreasure from its own callback. Only that last
 * callback dismisses the dialog, marks owned treasures, reports the owned and total counts to
 * BackpackActivity, and builds the adventure adapter. The adventure list pages in more groups when
 * scrolled to its end, and a static network hook reruns the loads when the connection returns.
 */
package com.example.wordhi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wordhi.R;
import com.example.wordhi.activty.BackpackActivity;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.Treasure;
import com.example.wordhi.broadcast.NetworkReceiver;
import com.example.wordhi.constant.ColorFinal;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.TreasureBiz;
import com.example.wordhi.dialog.CustomProDialog;
import com.example.wordhi.dialog.TreasureDescDialog;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.MyBaseAdapter;
import com.example.wordhi.tools.MyBaseExpandAdapter;
import com.example.wordhi.tools.PromptBoxUtil;
import com.example.wordhi.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宝物fragment
 *
 */
public class TreasureFragment extends Fragment {

	private Activity activity;
	/**
	 * The same object as activity; the cast requires the fragment to be hosted by a
	 * BackpackActivity.
	 */
	private BackpackActivity backpack;
	/** 字体图标 */
	private Typeface iconfont;
	/** 宝物业务类 */
	private TreasureBiz treasureBiz;
	/** 冒险业务类 */
	private AdvBiz advBiz;
	private List<Treasure> advTreasures;
	/** fragement 宝物 ------ 展开折叠 start*/
	private TextView vCJUnfold;
	private TextView vCJLess;
	private TextView tvWideAreaArrow;
	private ListView lvWideAreaTreasure;
	private View vWideAreaTreasure;
	private TextView tvAdvArrow;
	private ExpandableListView elvAdvT;
	private View vAdvTreasure;
	/** fragement 宝物 ------ 展开折叠 end*/
	/** 屏幕高度*/
	private int mScreenHeight;
	/** 屏幕宽度*/
	private int mScreenWidth;// 屏幕宽度
	/** 口袋宝物id列表 */
	private List<Integer> mTreasureIds;
	/**
	 * The full treasure list set in getTreasure; AdvTAdapter reads it to fill each adventure's
	 * children, so it must be set before any adapter is built.
	 */
	private List<Treasure> treasureList;
	private AdvTAdapter mAdvTAdapter;
	/** 用户宝物数目 */
	private int treasureNum;
	/** 宝物总数 */
	private int treasureAllNum;
	private Map<Integer, List<Treasure>> treasureMap;
	/** 分页页码 */
	private int page;// 分页页码
	/**
	 * The number of child rows shown by expanded groups, kept by the expand and collapse listeners
	 * so the paging check can turn group counts into flat row positions.
	 */
	private int advExpandTCount;// 展开宝物数目
	private CustomProDialog mProgressDialog;
	/** 本界面设置的网络恢复钩子，视图销毁时释放 */
	private NetworkReceiver.IConnection connection;

	@SuppressLint("UseSparseArrays")
	private void initParam() {
		activity = getActivity();
		backpack = (BackpackActivity)activity;
		ToastUtil.init(activity);
		advBiz = new AdvBiz();
		treasureBiz = new TreasureBiz();
		WindowManager windowManager = activity.getWindowManager();
		mScreenHeight = windowManager.getDefaultDisplay().getHeight();
		// The width in pixels is passed to every treasure description dialog.
		mScreenWidth = windowManager.getDefaultDisplay().getWidth();
		// Loaded once from assets and shared by the arrow labels and every list row, so their
		// texts render with this font.
		iconfont = Typeface.createFromAsset(activity.getAssets(), "iconfont/iconfont.ttf");
		treasureMap = new HashMap<Integer, List<Treasure>>();
		// The shared dialog is set up for the current activity before getInstance returns it.
		CustomProDialog.setInstance(activity);
		mProgressDialog = CustomProDialog.getInstance();
	}

	/**
	 * 初始化view相关
	 * @param view fragment view
	 */
	private void initView(View view) {
		vCJUnfold = (TextView)view.findViewById(R.id.tv_cj_more_unfold);
		vCJUnfold.setTypeface(iconfont);
		vCJLess = (TextView)view.findViewById(R.id.tv_cj_less);
		vCJLess.setTypeface(iconfont);
		/** 广区宝物 start */
		tvWideAreaArrow = (TextView)view.findViewById(R.id.tv_wat_arrow); 
		tvWideAreaArrow.setTypeface(iconfont);
		lvWideAreaTreasure = (ListView)view.findViewById(R.id.lv_treasure_wide_area_list);
		vWideAreaTreasure = view.findViewById(R.id.rl_wide_area_trueasure_tf);
		vWideAreaTreasure.setOnClickListener(new View.OnClickListener() {
				// Starts true because the wide-area list starts out visible; each click flips it
				// and changes visibility, background colour and arrow text together.
				boolean isOpen = true;
	
				@Override
				public void onClick(View view) {
					isOpen = !isOpen;
					if (isOpen) {
						lvWideAreaTreasure.setVisibility(View.VISIBLE);
						vWideAreaTreasure.setBackgroundColor(ColorFinal.C_FFE781);
						tvWideAreaArrow.setText(R.string.less);
					} else {
						lvWideAreaTreasure.setVisibility(View.GONE);
						vWideAreaTreasure.setBackgroundColor(ColorFinal.C_333);
						tvWideAreaArrow.setText(R.string.more_unfold);
					}
				}
			});
		/** 广区宝物 end */
		vAdvTreasure = view.findViewById(R.id.rl_adv_trueasure_tf);
		tvAdvArrow = (TextView)view.findViewById(R.id.tv_adv_arrow_tf);
		tvAdvArrow.setTypeface(iconfont);
		elvAdvT = (ExpandableListView)view.findViewById(R.id.elv_adv_t);
		elvAdvT.setGroupIndicator(null);
		vAdvTreasure = view.findViewById(R.id.rl_adv_trueasure_tf);
		vAdvTreasure.setOnClickListener(new View.OnClickListener() {
			// Starts false, unlike the wide-area toggle, so the first click shows the adventure
			// list.
			boolean isOpen = false;

			@Override
			public void onClick(View view) {
				isOpen = !isOpen;
				if (isOpen) {
					elvAdvT.setVisibility(View.VISIBLE);
					tvAdvArrow.setText(R.string.less);
					vAdvTreasure.setBackgroundColor(ColorFinal.C_FFE781);
				} else {
					elvAdvT.setVisibility(View.GONE);
					tvAdvArrow.setText(R.string.more_unfold);
					vAdvTreasure.setBackgroundColor(ColorFinal.C_333);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.treasure_fragment, container, false);
		initParam();
		initView(view);
		// Only the success callback in getTreasure dismisses this dialog, so a timed-out load
		// leaves it showing until a retry succeeds.
		mProgressDialog.meShow();
		getWAT();
		getUserT();
		// Stored in a static field on NetworkReceiver, so it replaces any hook another screen set;
		// havaNetwork repeats the same loads, and notNetwork only shows a toast.
		NetworkReceiver.connection = connection = new NetworkReceiver.IConnection() {
			@Override
			public void havaNetwork() {
				mProgressDialog.meShow();
				getWAT();
				getUserT();
			}
			@Override
			public void notNetwork() {
				ToastUtil.show(R.string.no_network_retry);
			}
		};
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static hook only while it is still this fragment's, so a hook set later by
		// another screen stays; without this, a reconnect would call into a destroyed view.
		if (NetworkReceiver.connection == connection) {
			NetworkReceiver.connection = null;
		}
	}
	
	private void getWAT() {
		// Each success builds a new adapter and registers the item click again, so a rerun after
		// reconnecting replaces the old list.
		treasureBiz.getWideAreaTreasure(new AsynTaskHandle<Treasure>(activity) {
			@Override
			public void handle(List<Treasure> treasures) {
				TreasureAdapter adapter = new TreasureAdapter(treasures);
				lvWideAreaTreasure.setAdapter(adapter);
				setWATClick(adapter);
			}
			@Override
			public void timeoutException() {
				// On timeout a dialog is shown whose OK button runs this same load again.
				PromptBoxUtil.showTitleDialog(activity, R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
					@Override
					public void handle() {
						getWAT();
					}
				});
			}
		}, activity, 1);
	}
	private void getUserT() {
		treasureBiz.getIdList(new AsynTaskHandle<Integer>(activity) {
			@Override
			public void handle(List<Integer> treasureIds) {
				mTreasureIds = treasureIds;
				// The owned count is kept here and sent along with the total once getTreasure
				// succeeds.
				treasureNum = treasureIds.size();
				// 获取树状宝物
				getTreasure();
			}
			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(activity, R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
					@Override
					public void handle() {
						getUserT();
					}
				});
			}
		}, activity, 1);
	}

	/**
	 * 获取树状宝物
	 */
	private void getTreasure() {
		treasureBiz.getList(new AsynTaskHandle<Treasure>(activity) {

			@Override
			public void handle(List<Treasure> treasures) {
				mProgressDialog.meDismiss();
				treasureAllNum = treasures.size();
				backpack.setTreasure(treasureNum, treasureAllNum);
				treasureList = treasures;
				for (Treasure t : treasureList) {
					// netId is boxed and matched by value, e.g. owned ids [3, 7] mark the
					// treasures with netId 3 and 7 as collected.
					if (mTreasureIds.contains(t.netId)) {
						t.isCollection = true;// 设置拥有宝物
					}
				}
				// This must follow the marking loop, because building the adapter gives each
				// adventure these same treasure objects as its children.
				setAdvAdapter();
				setAdvPaging(); // 背包分页
				setAdvTClick();
				advExpandListener();
				advCollapseListener();
			}

			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(activity, R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener() {
					@Override
					public void handle() {
						getTreasure();
					}
				});
			}
		}, activity, 1);
	}

	private void setWATClick(final TreasureAdapter adapter) {
		lvWideAreaTreasure.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTDialog((Treasure)adapter.getItem(position));
			}
		});
	}

	/**
	 * 树状宝物列表
	 */
	private void setAdvAdapter() {
		// Always page 1, also when the loads run again (the network coming back); an empty first
		// page creates no adapter.
		List<Adventure> advs = advBiz.getList(activity, page = 1);
		if (advs.size() >= 1) {
			advExpandTCount = 0;
			mAdvTAdapter = new AdvTAdapter(advs);
			elvAdvT.setAdapter(mAdvTAdapter);
		}
	}

	private boolean setPageAdvs() {
		boolean isLast = false;
		// page is raised before the call, so after page 1 the next request is for page 2; an empty
		// result shows the last-page toast and returns true.
		List<Adventure> advs = advBiz.getList(activity, ++page);
		if (advs.size() > 0) {
			mAdvTAdapter.addAdvs(advs);
			mAdvTAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.show(R.string.already_is_last_page);
			isLast = true;
		}
		return isLast;
	}

	private void setAdvPaging() {
		elvAdvT.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int visibleLastIndex;// 最后一个可见项索引值 
			private boolean isLoading = false;
			private boolean isLastPage = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The flat index of the last row is the number of groups plus the child rows of
				// expanded groups, minus one. For example, 10 groups with one expanded group of 3
				// treasures give 10 - 1 + 3 = 12; reaching row 12 while idle loads the next page.
				int lastIndex = mAdvTAdapter.getGroupCount() - 1 + advExpandTCount;
				// Once a page comes back empty, isLastPage stays true, so later scrolls to the end
				// load nothing more.
				if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isLoading && !isLastPage) {
					isLoading = true;
					isLastPage = setPageAdvs();
					isLoading = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount -1;// visibleLastIndex 会随着滚动而改变 
			}
		});
	}

	/**
	 * 展开监听
	 */
	private void advExpandListener() {
		elvAdvT.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Only a non-null child list is counted, which matches the collapse listener, so
				// expanding and then collapsing a group leaves the total where it was.
				List<Treasure> treasures = mAdvTAdapter.getAdvs().get(groupPosition).treasures;
				if (treasures != null) 
					advExpandTCount += treasures.size();
			}
		});
	}
	/**
	 * 折叠监听
	 */
	private void advCollapseListener() {
		elvAdvT.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				List<Treasure> treasures = mAdvTAdapter.getAdvs().get(groupPosition).treasures;
				if (treasures != null) 
					advExpandTCount -= treasures.size();
			}
		});
	}

	private void setAdvTClick() {
		elvAdvT.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				List<Treasure> treasures = mAdvTAdapter.getAdvs().get(groupPosition).treasures;
				if (treasures != null && treasures.size() >= 1) {// 宝物信息不为空时
					// childPosition indexes the same list that getChildrenCount sized, so it stays
					// in range.
					showTDialog(treasures.get(childPosition));
				}
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	}

	private void showTDialog(Treasure t) {
		if (t != null) {
			Dialog d = new TreasureDescDialog(activity, iconfont, t.name, t.introduce, t.rewardGold, t.rewardHp, false, mScreenWidth);
			d.show();
		}
	}

	private class AdvTAdapter extends MyBaseExpandAdapter<Adventure> {
		public void addAdvs(List<Adventure> advs) {
			// Children are assigned before the groups are appended, so new groups show their
			// treasures; the caller then notifies the list.
			setAdvT(advs);
			mGroupTs.addAll(advs);
		}

		public List<Adventure> getAdvs() {
			return mGroupTs;
		}

		/**
		 * 获取每个冒险对应的宝物
		 */
		private void setAdvT(final List<Adventure> advs) {
			// Each adventure's child list is rebuilt from scratch by scanning all of treasureList;
			// an adventure with no matching advId gets an empty list rather than null.
			for (Adventure adv : advs) {
				adv.treasures = new ArrayList<Treasure>();
				for (Treasure t : treasureList) {
					if (t.advId == adv.netId) {
						adv.treasures.add(t);
					}
				}
			}
		}

		public AdvTAdapter(List<Adventure> groupTs) {
			super(groupTs, activity);
			// This runs after super, so the group list held by the base class is in place.
			setAdvT(mGroupTs);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<Treasure> treasures = mGroupTs.get(groupPosition).treasures;
			return treasures == null ? 0 : treasures.size();
		}

		@Override
		protected View getCV(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewTHolder holder = null;
			// A row is inflated only when no view is passed in; reused views bring back their
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewTHolder();
				convertView = mInflater.inflate(R.layout.lv_treasure_child_item, null);
				holder.tName = (TextView)convertView.findViewById(R.id.tv_treasure_name);
				holder.tIco = (TextView)convertView.findViewById(R.id.tv_treasure_ico);
				convertView.setTag(holder);
			} else {
				holder = (ViewTHolder)convertView.getTag();
			}
			List<Treasure> treasures = mGroupTs.get(groupPosition).treasures;
			if (treasures != null && treasures.size() >= 1) {// 宝物信息不为空时
				Treasure treasure = treasures.get(childPosition);
				holder.tName.setText(treasure.name);
				holder.tIco.setTypeface(iconfont);
				// Owned treasures, marked in getTreasure, get one text colour and all others are
				// greyed.
				if (treasure.isCollection) {// 口袋中有宝物
					holder.tName.setTextColor(ColorFinal.C_FFCC00);
				} else {
					holder.tName.setTextColor(ColorFinal.C_999);
				}
			} else {
				convertView = null;
			}
			return convertView;
		}

		@Override
		protected View getGV(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewAdvHolder holder = null;
			if (convertView == null) {
				holder = new ViewAdvHolder();
				convertView = mInflater.inflate(R.layout.lv_treasure_item, parent, false);
				holder.name = (TextView)convertView.findViewById(R.id.tv_adv_name);
				holder.advItem = (RelativeLayout)convertView.findViewById(R.id.rl_adv_item);
				holder.arrow = (TextView)convertView.findViewById(R.id.tv_adv_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewAdvHolder)convertView.getTag();
			}
			Adventure adv = mGroupTs.get(groupPosition);
			holder.name.setText(adv.name);
			// Background and arrow are set on every call, so a reused view never keeps another
			// group's expanded look.
			if (isExpanded) {
				holder.advItem.setBackgroundColor(ColorFinal.C_FFE781);
				holder.arrow.setText(R.string.less); 
			} else {
				holder.advItem.setBackgroundColor(ColorFinal.C_E0E0E0);
				holder.arrow.setText(R.string.more_unfold);
			}
			holder.arrow.setTypeface(iconfont);
			return convertView;
		}
	}

	/**
	 * 冒险组项holder
	 *
	 */
	private final class ViewAdvHolder {
		public TextView name;
		public TextView arrow;
		public RelativeLayout advItem;
	}
	
	/**
	 * 宝物项holder
	 */
	private final class ViewTHolder {
		public TextView tIco;
		public TextView tName;
		public TextView tGo;
	}
	
	/**
	 * A flat adapter for the wide-area list that reuses the child row layout and holder of the
	 * adventure list.
	 */
	private class TreasureAdapter extends MyBaseAdapter<Treasure> {
		public TreasureAdapter(List<Treasure> tList) {
			super(tList, activity);
		}
		@Override
		protected View getMyView(int position, View convertView, ViewGroup parent) {
			ViewTHolder holder = null;
			if (convertView == null) {
				holder = new ViewTHolder();
				convertView = mInflater.inflate(R.layout.lv_treasure_child_item, null);
				holder.tName = (TextView)convertView.findViewById(R.id.tv_treasure_name);
				holder.tIco = (TextView)convertView.findViewById(R.id.tv_treasure_ico);
				convertView.setTag(holder);
			} else {
				holder = (ViewTHolder)convertView.getTag();
			}
			Treasure treasure = ts.get(position);
			holder.tName.setText(treasure.name);
			holder.tIco.setTypeface(iconfont);
			if (treasure.isCollection) {// 口袋中有宝物
				holder.tName.setTextColor(ColorFinal.C_FFCC00);
			} else {
				holder.tName.setTextColor(ColorFinal.C_999);
			}
			return convertView;
		}
	}
}
