/*
 * Shows the footprints of the adventure held in ReadToBiz's shared readTo as a list. Each
 * footprint is marked done, current or locked by comparing its netId with the current footprint's
 * netId. Tapping an unlocked entry opens ReadActivity. initParam captures readTo once, and resume
 * rebuilds the marks and the adapter each time it runs. Choosing a footprint not yet started
 * rewrites the shared readTo's foot and plot before ReadActivity starts with request code 10.
 * Leaving through the back button or the back key sets result 11 and finishes. The static instance
 * points at the live screen from initParam until onDestroy.
 */
package com.example.wordhi.activty;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wordhi.MyActivity;
import com.example.wordhi.R;
import com.example.wordhi.bean.Footprint;
import com.example.wordhi.bean.ReadTo;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.tools.DensityUtil;
import com.example.wordhi.tools.MyBaseAdapter;
import com.example.wordhi.tools.PromptBoxUtil;
import com.example.wordhi.tools.ThrowableHandle;

import java.util.List;

/**
 * 冒险足迹
 * 
 */
public class AdvFootprintsActivity extends MyActivity {

	
	private ImageButton vBack;
	private ListView vFootprintList;
	private TextView tv_gradient;
	private ImageView vImgCover;
	
	private AdvBiz advBiz;
	private FootprintAdapter adapter;
	/**
	 * Set to the current activity in initParam and kept in a static field until that screen is
	 * destroyed.
	 */
	public static AdvFootprintsActivity instance;
	private float density;
	private ReadTo readTo;
	
	public AdvFootprintsActivity(){
		super(R.layout.activity_all_footprint);
	}

	@Override
	protected void initParam() {
		this.advBiz = new AdvBiz();
		instance = this;
		density = DensityUtil.getDensity(this);
		
		// The field keeps this object reference; if ReadToBiz later replaces its readTo object,
		// initFoots still reads the earlier one.
		readTo = ReadToBiz.getInstance().readTo;
	}

	
	
	@Override
	protected void initView() {
		vBack = (ImageButton)findViewById(R.id.ib_back);
		vBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		vFootprintList = (ListView)findViewById(R.id.lv_all_footprint);
		vFootprintList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item is reported through ThrowableHandle and the tap is otherwise
				// ignored.
				Footprint foot = (Footprint) adapter.getItem(position);
				if (foot == null) {
					ThrowableHandle.handle(mThis, "AllFootprintActivity adapter.getItem(position) is null");
				} else {
					// Type 2 is assigned in initFoots to footprints after the current one, so
					// these only show a dialog.
					if (foot.type == 2) { //未解锁
						PromptBoxUtil.showOkDialog(AdvFootprintsActivity.this, R.string.foot_lock_title, R.string.foot_lock_msg);
					} else {
						// A netId below 1 is reported as an error and ReadActivity is not opened.
						if (foot.netId < 1) {
							ThrowableHandle.handle(mThis, "AllFootprintActivity adapter.getItem(position) netId<1");
						} else {
							// Only type 0 moves the reading position to this footprint's first
							// plot at rate 0. A type 1 (current) entry keeps the existing plot and
							// rate, so reading resumes where it stopped.
							if (foot.type == 0) { //开始新足迹
								ReadToBiz.getInstance().readTo.foot = foot;
								ReadToBiz.getInstance().readTo.plot.netId = foot.firstPlotId; //设置为此足迹的剧情index
								ReadToBiz.getInstance().readTo.plot.rate = 0;
							}
							
							Intent intent = new Intent(AdvFootprintsActivity.this, ReadActivity.class);
							startActivityForResult(intent, 10);
						}
					}
				}
			}
		});
		tv_gradient = (TextView) findViewById(R.id.tv_gradient2);
		// mutate() gives this view its own drawable state, so alpha 190 of 255 changes only this
		// background and not other users of the same drawable.
		tv_gradient.getBackground().mutate().setAlpha(190);
		vImgCover = (ImageView)findViewById(R.id.iv_footprint_cover);
	}

	@Override
	protected void initData() {
	}
	
	
	@Override
	protected void resume() {
		//刷新足迹
		initFoots();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so destroying an older screen does not wipe a
		// newer one set in its initParam.
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true) and routed through exit; other keys fall through to the
		// default handling.
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void exit(){
		Intent intent = new Intent();
		setResult(11, intent);
		finish();
	}
	/**
	 * 加载足迹
	 * @return 加载足迹是否成功
	 */
	private boolean initFoots(){
		// On any missing link or an empty list, it returns false and leaves the current adapter in
		// place.
		if (readTo == null || readTo.foot == null || readTo.adv == null || readTo.adv.foots == null || readTo.adv.foots.size() < 1) {
			return false;
		}
		float rate = readTo.plot.rate;
		int readToFootId = readTo.foot.netId;
		// Marks depend on netId order, not list position. Example: with current netId 5 and rate
		// 0.3, footprint 3 becomes 0, footprint 5 becomes 1 and footprint 7 becomes 2. With rate
		// -1, footprint 5 becomes 0 instead.
		for (Footprint f : readTo.adv.foots) {
			if (f.netId < readToFootId) {
				f.type = 0;
			} else if (f.netId > readToFootId) {
				f.type = 2;
			} else {
				if (rate >= 0) {
					f.type = 1;
				} else {
					f.type = 0;
				}
			}
		}
		// A new adapter is built on every refresh, so the list picks up the types just assigned.
		adapter = new FootprintAdapter(readTo.adv.foots);
		vFootprintList.setAdapter(adapter);
		return true;
	}
	
	
	
	class FootprintAdapter extends MyBaseAdapter<Footprint>{

		/**
		 * Shared by all rows and reassigned on each getMyView call before use.
		 */
		private RelativeLayout.LayoutParams params;
		
		public FootprintAdapter(List<Footprint> tList) {
			super(tList, AdvFootprintsActivity.this);
		}

		@Override
		protected View getMyView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if( convertView == null ){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.all_footprint_item, null);
				viewHolder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				viewHolder.tv_footprint = (TextView) convertView.findViewById(R.id.tv_footprint);
				viewHolder.ib_shrinkage = (ImageButton) convertView.findViewById(R.id.ib_shrinkage);
				viewHolder.continueRead = (TextView) convertView.findViewById(R.id.tv_continue_read);
				viewHolder.normalDivider = convertView.findViewById(R.id.v_divider_gray_bottom);
				viewHolder.currentDivider = convertView.findViewById(R.id.v_divider_bottom);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// 取当前item自己的布局参数，复用的view也要重新获取
			params = (RelativeLayout.LayoutParams) viewHolder.rl_item.getLayoutParams();
			
			Footprint footprint = ts.get(position);
			
			viewHolder.tv_footprint.setText(footprint.name);
			
			// Row height is in dp times density. At density 2, 70 gives 140 px, and a current
			// row's 85 gives 170 px.
			params.height = (int) (70 * density);
			// Done (0) and locked (2) rows both show the arrow button and differ only in its
			// drawable.
			if(footprint.type == 0){
				viewHolder.continueRead.setVisibility(View.GONE);
				viewHolder.ib_shrinkage.setVisibility(View.VISIBLE);
				viewHolder.ib_shrinkage.setBackgroundResource(R.drawable.icon_go_active);
			}else if(footprint.type == 2 ){
				viewHolder.continueRead.setVisibility(View.GONE);
				viewHolder.ib_shrinkage.setVisibility(View.VISIBLE);
				viewHolder.ib_shrinkage.setBackgroundResource(R.drawable.icon_go);
			}
			
			// The current row swaps the arrow for the continue-read label, grows taller and uses
			// the current-style divider.
			if(footprint.type == 1){
				viewHolder.continueRead.setVisibility(View.VISIBLE);
				viewHolder.ib_shrinkage.setVisibility(View.GONE);
				params.height = (int) (85 * density);
				
				viewHolder.normalDivider.setVisibility(View.GONE);
				viewHolder.currentDivider.setVisibility(View.VISIBLE);
			}else {
				// A non-current last row gets the normal divider, also in a recycled view.
				if (position < ts.size() - 1) {
					// A row directly above the current row also gets the current-style bottom
					// divider, so the current row is set off on both sides.
					int type = ts.get(position + 1).type;
					if(type == 1){ // 下一个是当前
						viewHolder.normalDivider.setVisibility(View.GONE);
						viewHolder.currentDivider.setVisibility(View.VISIBLE);
					}else{
						viewHolder.normalDivider.setVisibility(View.VISIBLE);
						viewHolder.currentDivider.setVisibility(View.GONE);
					}
				} else {
					viewHolder.normalDivider.setVisibility(View.VISIBLE);
					viewHolder.currentDivider.setVisibility(View.GONE);
				}
			}
			
			
			viewHolder.ib_shrinkage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
		
	}

	
	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	protected final class ViewHolder{
		public RelativeLayout rl_item;
		public TextView tv_footprint;
		public ImageButton ib_shrinkage;
		public TextView continueRead;
		public View normalDivider;
		public View currentDivider;
	}
}
