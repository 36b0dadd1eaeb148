/*
 * Registration screen for a phone number passed in the "phone" intent extra. The user can request
 * a new verification code, then enter the code and a password twice. sureAction checks the fields
 * locally before sending the phone, password and code to IntefaceManager, and a loading dialog
 * covers both requests. Replies come back through the handler, which closes the dialog. On message
 * 4 it also calls SysApplication.exit, opens MainActivity and finishes this screen.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.toole.Tooles;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	private TextView titleView;
	private TextView tigView;
	private TextView butTigView;
	private EditText codeInputBoxView;
	private EditText password1InputBoxView;
	private EditText password2InputBoxView;
	/**
	 * Read once in onCreate; it may be null, and check() then rejects the submission.
	 */
	private String phone;
	/**
	 * Each request creates a new dialog and stores it here, so the handler only dismisses the
	 * latest one.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		phone = this.getIntent().getStringExtra("phone");

		setContentView(R.layout.register);

		titleView = (TextView) findViewById(R.id.title);
		tigView = (TextView) findViewById(R.id.tig);
		butTigView = (TextView) findViewById(R.id.but);
		codeInputBoxView = (EditText) findViewById(R.id.code);
		password1InputBoxView = (EditText) findViewById(R.id.password1);
		password2InputBoxView = (EditText) findViewById(R.id.password2);
		
		titleView.setText("设置登录密码");
		tigView.setText("已经发生验证码至"+phone);
		butTigView.setText("注册");
		
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared code client is cleared whenever this screen is destroyed, on success or on
		// back.
		StaticDatas.codeClient = null;
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		this.finish();
	}

	public void codeAction(View v) {
		// Without a phone number no code can be sent, so the tap does nothing and shows no dialog.
		if(phone!=null&&phone.length()>0){
			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();
			IntefaceManager.sendIdentify(new String[]{phone,"1"}, handler, this);
		}
	}

	public void sureAction(View v) {
		if(check()) {

			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();

			String code = codeInputBoxView.getText().toString();
			String password1 = password1InputBoxView.getText().toString();
			// The argument order is phone, password, code; the confirmation copy is only used in
			// check().
			IntefaceManager.sendRegUser(new String[]{phone,password1,code}, handler, this);
		}
	}

	/**
	 * Checks fields in a fixed order and shows a toast only for the first failure. The network is
	 * checked last, although it is read before any other check.
	 */
	private boolean check() {
		String code = codeInputBoxView.getText().toString();
		String password1 = password1InputBoxView.getText().toString();
		String password2 = password2InputBoxView.getText().toString();
		int netState = Tooles.checkNetState(this);
		if(code.length()==0){
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			return false;
		}else if (password1.length()==0){
			Toast.makeText(this, "请设置密码！", Toast.LENGTH_SHORT).show();
			return false;
		}else if (!checkPassword(password1)){
			Toast.makeText(this, "密码是要6-20位字母、数字组合！", Toast.LENGTH_SHORT).show();
			return false;
		}else if (password2.length()==0){
			Toast.makeText(this, "请确认密码！", Toast.LENGTH_SHORT).show();
			return false;
		}else if (!password1.equals(password2)){
			Toast.makeText(this, "确认密码错误！", Toast.LENGTH_SHORT).show();
			return false;
		}else if (phone==null||phone.length()==0){
			Toast.makeText(this, "手机号码不正确！", Toast.LENGTH_SHORT).show();
			return false;
		}else if (netState==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	/**
	 * Accepts 6 to 20 ASCII letters or digits and nothing else. For example, "abc123" matches,
	 * while "abc12" (too short) and "abc-123" (has a dash) do not.
	 */
	private boolean checkPassword(String s){
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]{6,20}$");
		Matcher matcher = pattern.matcher(s);
		if (matcher.matches()){
			return true;
		}
		return false;
	}

	/**
	 * Created as a field initializer on the thread that builds the activity, so handleMessage runs
	 * on that thread and can touch dialogs and start activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case 2:
				if(dialog!=null)
        	        dialog.dismiss();
            	break;

            case 3:
				if(dialog!=null)
        	        dialog.dismiss();
            	break;

            case 4:			//成功后进入主界面
    			if(dialog!=null)
            	    dialog.dismiss();
            	
				// Runs before the new MainActivity is started, then this screen finishes itself.
				SysApplication.getInstance().exit();
				Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
				RegisterActivity.this.startActivity(intent);
				RegisterActivity.this.finish();
				break;
            case 5:
    			if(dialog!=null)
            	    dialog.dismiss();
            	break;
			default:
				break;
			}
		}
	};
}
