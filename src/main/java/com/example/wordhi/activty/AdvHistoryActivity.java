/*
 * Lists the adventures returned by AdvBiz.getList and opens AdvDescActivity for a tapped one,
 * passing that Adventure as a Serializable extra under "ADV". The back layout simply finishes. The
 * list is loaded once in initData on the calling thread, between showing and dismissing the
 * progress dialog.
 */
package com.example.wordhi.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wordhi.MyActivity;
import com.example.wordhi.R;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.tools.MyBaseAdapter;

import java.util.List;

/**
 * 冒险历史
 *
 */
public class AdvHistoryActivity extends MyActivity {

	private LinearLayout llBack;
	private ListView vAdventureLv;
	private AdventureHistoryAdapter adapter;
	private AdvBiz advBiz;

	public AdvHistoryActivity() {
		super(R.layout.activity_adventure_history);
	}

	@Override
	protected void initParam() {
		this.advBiz = new AdvBiz();
	}



	@Override
	protected void initView() {
		llBack = (LinearLayout) findViewById(R.id.ib_back_aah);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vAdventureLv = (ListView)findViewById(R.id.lv_adht);
		vAdventureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Adventure adv = (Adventure) adapter.getItem(position);
				Intent intent = new Intent(AdvHistoryActivity.this, AdvDescActivity.class);
				Bundle bundle = new Bundle();
				// putSerializable requires Adventure to be Serializable; AdvDescActivity must read
				// it back under the same "ADV" key.
				bundle.putSerializable("ADV", adv);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		mProgressDialog.meShow();
		List<Adventure> advs = advBiz.getList(this);
		mProgressDialog.meDismiss();
		// With a null result no adapter is set, so the list stays empty and item clicks cannot
		// reach adapter.
		if (advs != null) {
			adapter = new AdventureHistoryAdapter(advs);
			vAdventureLv.setAdapter(adapter);
		}
	}

	class AdventureHistoryAdapter extends MyBaseAdapter<Adventure> {

		public AdventureHistoryAdapter(List<Adventure> advs) {
			// The adapter is given the application context rather than this activity.
			super(advs, AdvHistoryActivity.this.getApplicationContext());
		}

		@Override
		protected View getMyView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;

			if( convertView == null ){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.adventure_history_item, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_adht_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			Adventure adventure = ts.get(position);
			viewHolder.title.setText(adventure.name);
			return convertView;
		}

	}



	/**
	 * Holds the title view in the row's tag so recycled rows reuse it.
	 */
	protected final class ViewHolder{
		public TextView title;
	}
}
