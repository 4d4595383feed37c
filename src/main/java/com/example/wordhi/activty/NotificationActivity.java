/*
 * Lists gift messages fetched from the server and lets the user claim each one. initData posts to
 * /v1/gift/msg, parses the "Msg" array into Notification objects with their NotificationItem
 * entries, and binds the list to NotificationAdapter. Each row's receive button posts the message
 * id back to the same path. On success the adapter marks that Notification as received and
 * redraws, which switches the row to its greyed, already-received style. The Notification objects
 * are the state shared by the fetch, the claim callbacks and the row rendering.
 */
package com.example.wordhi.activty;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wordhi.MyActivity;
import com.example.wordhi.R;
import com.example.wordhi.bean.Notification;
import com.example.wordhi.bean.NotificationItem;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.PostAsyncTask;
import com.example.wordhi.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends MyActivity {
	
	private ImageButton ib_noti_back;
	private TextView tv_noti_title;
	private TextView tv_noti_content;
	private ListView lv_noti;


	public NotificationActivity(){
		super(R.layout.activity_notification);
	}
	
	
	@Override
	protected void initView() {
		ib_noti_back = (ImageButton) findViewById(R.id.ib_noti_back);
		ib_noti_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_noti = (ListView) findViewById(R.id.lv_noti);
		// Rows draw their own separator (v_noti_line), so the list divider is hidden.
		lv_noti.setDividerHeight(0);
	}
	
	@Override
	protected void initData() {
		Map<String, String> params = new HashMap<String, String>();
		// "Gid" is sent as "0"; the parser expects an object whose "Msg" array holds entries with
		// Id, Title, Content and an Item array of ItemId, ItemName and ItemNum.
		params.put("Gid", "0");
		PostAsyncTask<Notification> taskNoti = new PostAsyncTask<Notification>(
				new PostAsyncTask.ICallback() {
					@Override
					public void disponeData(String result) {
						List<Notification> list = new ArrayList<Notification>();
						try {
							JSONObject jsonObj = new JSONObject(result);
							JSONArray jsonArr = jsonObj.getJSONArray("Msg");
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject msgObj = jsonArr.getJSONObject(i);
								Notification data = new Notification(msgObj.getInt("Id"), msgObj.getString("Title"), msgObj.getString("Content"));
								JSONArray itemArr = msgObj.getJSONArray("Item");
								for (int j = 0; j < itemArr.length(); j++) {
									JSONObject itemObj = itemArr.getJSONObject(j);
									data.item.add(new NotificationItem(itemObj.getInt("ItemId"), itemObj.getString("ItemName"), itemObj.getInt("ItemNum")));
								}
								list.add(data);
							}
						} catch (JSONException e) {
							// On a parse error the toast is shown, but the adapter is still set
							// below with whatever messages were fully added before the bad entry,
							// possibly none.
							ToastUtil.show(R.string.unknown_error);
							e.printStackTrace();
						}

						NotificationAdapter notiAdapter = new NotificationAdapter(list);
						lv_noti.setAdapter(notiAdapter);
					}
				}, this, params, 1);
		// ErrorCB overrides nothing, so error handling is whatever AsynTaskHandle does by default.
		taskNoti.ErrorCB = new AsynTaskHandle<Notification>(mThis) {
		};
		taskNoti.execute("/v1/gift/msg");
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		private RelativeLayout ll_noti_item;
		
		public Button ib_noti_receive;
		public TextView tv_noti_title;
		public TextView tv_noti_content;
		public TextView tv_noti_alreadyreceive;
		public View v_noti_line;

		public LinearLayout gift_bag;

		
	}

	private final class NotificationAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Notification> notifications;
		/**
		 * Scratch values that both branches in getView set before use, so they never carry over
		 * between rows.
		 */
		private int alpha;
		private String colorString;
		
		public NotificationAdapter(List<Notification> notifications) {
			this.notifications = notifications;
			mInflater = getLayoutInflater();
		}

		public int getCount() {
			return notifications.size();
		}

		public Object getItem(int position) {
			return notifications.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A null convertView means a fresh row to inflate and tag. Otherwise the recycled
			// row's holder is reused, which is why every visibility, color and child list below is
			// reset each time.
			if(convertView == null){
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.lv_notification_item, null);
				holder.ll_noti_item =  (RelativeLayout) convertView.findViewById(R.id.ll_noti_item);
				holder.tv_noti_title = (TextView)convertView.findViewById(R.id.tv_noti_title);
				holder.tv_noti_content = (TextView)convertView.findViewById(R.id.tv_noti_content);
				holder.tv_noti_alreadyreceive = (TextView) convertView.findViewById(R.id.tv_noti_alreadyreceive);
				holder.ib_noti_receive = (Button)convertView.findViewById(R.id.ib_noti_receive);
				
				holder.v_noti_line = convertView.findViewById(R.id.v_noti_line);
				
				holder.gift_bag = (LinearLayout) convertView
							.findViewById(R.id.ll_noti_bag);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final Notification noti = notifications.get(position);
			
			holder.tv_noti_title.setText(noti.title);
			holder.tv_noti_content.setText(noti.content);
			// Captured as final for the click listener, together with noti, so the callback
			// updates the notification this row showed when the listener was set.
			final int id = noti.id;
			
			holder.ib_noti_receive.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The claim posts the notification id as "ItemId"; the result text is ignored,
					// and any successful callback marks the message as received.
					Map<String, String> params = new HashMap<String, String>();
					params.put("ItemId", String.valueOf(id));
					PostAsyncTask<String> postTask = new PostAsyncTask<String>(new PostAsyncTask.ICallback() {
						@Override
						public void disponeData(String result) {
							noti.isGetGiftBag = true;
							// Re-runs getView for the visible rows, so the claimed row switches to
							// the received style.
							notifyDataSetChanged();
						}
					}, NotificationActivity.this, params, 1);
					postTask.ErrorCB = new AsynTaskHandle<String>(mThis) {
					};
					postTask.execute("/v1/gift/msg");
				}				
			});
			if(noti.isGetGiftBag){
				alpha = 0;
				colorString = "#999999";
				holder.ib_noti_receive.setVisibility(View.GONE);
				holder.tv_noti_alreadyreceive.setVisibility(View.VISIBLE);
				holder.v_noti_line.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else{
				alpha = 255;
				colorString = "#000000"; 
				holder.ib_noti_receive.setVisibility(View.VISIBLE);
				holder.tv_noti_alreadyreceive.setVisibility(View.GONE);
				holder.v_noti_line.setBackgroundColor(Color.parseColor("#CCCCCC"));
			}
			// mutate gives this row's background its own state, so the alpha change does not
			// spread to other rows sharing the same drawable. Alpha 0 makes received rows fully
			// transparent and 255 keeps the others opaque.
			holder.ll_noti_item.getBackground().mutate().setAlpha(alpha);
			holder.tv_noti_title.setTextColor(Color.parseColor(colorString));
			holder.tv_noti_content.setTextColor(Color.parseColor(colorString));
			
			// Clears items left from the previous row this view showed, then adds one TextView per
			// item; for example, an item with num 3 shows its name followed by " x3".
			holder.gift_bag.removeAllViews();
			for (NotificationItem item : noti.item) {
				TextView tv = new TextView(holder.gift_bag.getContext());
				tv.setText(item.name + " x" + item.num);
				holder.gift_bag.addView(tv);
			}
			return convertView;
		}
		
	}
}
