/*
 * Complaint form that posts an email, subject and message to "/v1/msg/usersend", together with the
 * user token and the device host IP. The email is kept in SharedPreferences "complain_info". When
 * one is saved, the input field is hidden and the saved address is shown, with a control to type a
 * new one. Submitting first validates the fields, then shows progress and resolves the IP
 * asynchronously before calling submit. The server reply dismisses progress and is judged by its
 * Recode field. A timeout offers a retry that reposts the same map.
 */
package com.example.wordhi.activty;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wordhi.MyActivity;
import com.example.wordhi.R;
import com.example.wordhi.bean.Users;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.DataValidationUtil;
import com.example.wordhi.tools.DeviceInfoUtil;
import com.example.wordhi.tools.PostAsyncTask;
import com.example.wordhi.tools.PromptBoxUtil;
import com.example.wordhi.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 投诉
 *
 */
public class ComplainActivity extends MyActivity {

	private TextView tv_back_comlain,tv_commit_comlain; //返回按钮
	private EditText et_email_complain, et_title_complain, et_content_complain;
    private LinearLayout local_complain;
    private Users user;

	/**
	 * 保存到本地
	 * @param email
	 */
    private void saveEmail(String email){
    	// commit() writes synchronously; the stored address is read back by getEmail the next time
    	// initView runs.
    	SharedPreferences complain = getSharedPreferences("complain_info", MODE_PRIVATE);
    	SharedPreferences.Editor editor = complain.edit();
    	editor.putString("email", email);
    	editor.commit();
    }
    
    /**
     * 读取用户输入的邮箱
     * @return
     */
    public String getEmail(){
    	SharedPreferences complain = getSharedPreferences("complain_info", MODE_PRIVATE);
    	// Returns "" when no email was ever saved, which initView treats as none.
    	return complain.getString("email", "");
    }
    public ComplainActivity() {
		super(R.layout.activity_complain);
	}

	@Override
	protected void initParam() {
		user = UserService.getUserService().getUser();
	}

	/**
	 * 提交
	 * @param map
	 */
	private void submit(final Map<String,String> map){
		PostAsyncTask<String> task = new PostAsyncTask<String>(new PostAsyncTask.ICallback(){
			@Override
			public void disponeData(String result) {
				mProgressDialog.meDismiss();
				try{
					// Only Recode 200 counts as success. An unparsable reply or a missing key
					// lands in the catch and shows an unknown error.
					if(new JSONObject(result).getInt("Recode") == 200){
						ToastUtil.show(R.string.submit_succeed);
					}else{
						ToastUtil.show(R.string.submit_fail);
					}
				}catch(Exception e){
					ToastUtil.show(R.string.unknown_error);
					e.printStackTrace();
				}
			}
			
		}, ComplainActivity.this, map, 1);
		// Only the timeout case is overridden here; the retry dialog calls submit again with the
		// same map.
		task.ErrorCB = new AsynTaskHandle<String>(ComplainActivity.this){
			@Override
			public void timeoutException() {
				PromptBoxUtil.showTitleDialog(mThis, R.string.netword_timeout, R.string.retry, new PromptBoxUtil.IOnOkListener(){
					@Override
					public void handle() {
						// The retry reuses the IP already in the map; no new lookup is made.
						submit(map);
					}
				});
			}
		};
		task.execute("/v1/msg/usersend");
	}

	@Override
	protected void initView() {
		tv_back_comlain = (TextView) findViewById(R.id.tv_back_comlain);
		tv_back_comlain.setTypeface(mIconfont);
		tv_back_comlain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		et_email_complain = (EditText) findViewById(R.id.et_email_complain);
		et_title_complain = (EditText) findViewById(R.id.et_title_complain);
		et_content_complain = (EditText) findViewById(R.id.et_content_complain);
		
		
		local_complain = (LinearLayout) findViewById(R.id.ll_email_local_complain);
		findViewById(R.id.tv_input_email).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				local_complain.setVisibility(View.GONE);
				et_email_complain.setVisibility(View.VISIBLE);
			}
		});
		
		
		final String email_local = getEmail();
		// A saved address hides the input and shows the stored one instead.
		if (email_local != null && !email_local.equals("")) {
			et_email_complain.setVisibility(View.GONE);
			local_complain.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_email)).setText(email_local);
		}
		
		tv_commit_comlain = (TextView) findViewById(R.id.tv_commit_comlain);
		tv_commit_comlain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String email;
				// Visibility decides the email source. After the user taps tv_input_email, the
				// field is visible, so the typed address is used and saved.
				if (et_email_complain.getVisibility() == View.VISIBLE) {// 没有保存过邮箱
					email = et_email_complain.getText().toString().trim();
					if (email == null || email.equals("")) {
						ToastUtil.show(R.string.please_input_email);
						return;
					}
					// The address is stored at this point, before the subject, message and format
					// checks below run.
					saveEmail(email);// 保存到本地
				} else {
					// This is the value read when initView ran.
					email = email_local;
				}
				
				String title = et_title_complain.getText().toString().trim();
				if (title == null || title.equals("")) {
					ToastUtil.show(R.string.please_input_title);
					return;
				}
				
				String complainContent = et_content_complain.getText().toString().trim();
				if (complainContent == null || complainContent.equals("")) {
					ToastUtil.show(R.string.please_input_complain_content);
					return;
				}
				
				// The format is checked last, after both empty-field checks.
				if (!DataValidationUtil.isEmail(email)) {
					ToastUtil.show(R.string.email_format_error);
					return;
				}
				
				// Dismissed either in getHostIp's exception path or in submit's reply callback.
				mProgressDialog.meShow();
				final Map<String,String> map = new HashMap<String, String>();
				map.put("token", user.getUserToken());
				map.put("email", email);
				map.put("subject", title);
				map.put("message", complainContent);
				
				// The map is final so this callback can add "ip" before handing the complete map
				// to submit.
				DeviceInfoUtil.getHostIp(new DeviceInfoUtil.IGetHostIp(){
					@Override
					public void handle(String ip) {
						map.put("ip", ip);
						submit(map);
					}
					@Override
					public void exception() {
						mProgressDialog.meDismiss();
						ToastUtil.show(R.string.unknown_error);
					}
				});
			}
		});
	}

}
