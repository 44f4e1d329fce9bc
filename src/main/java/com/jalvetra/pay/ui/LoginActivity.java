/*
 * Login screen: the user enters account, password and the code from a verification image fetched
 * through UserService. The login button checks the three fields with Utils.isunNull, shows a
 * progress dialog and calls login. The reply arrives through mUserListener, registered with the
 * data listener in each onResume. On success the session is marked logged in and MiscPayActivity
 * replaces this screen. The forgotten-password link opens ForgetPasswdActivity in login mode and
 * the register button opens RegActivity; either one returning RESULT_CLOSE finishes this screen.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

/**
 * 银生宝登录页面
 * 
 */
public class LoginActivity extends BaseActivity2{
	
	private EditText accountEditText; //用户名	
	private EditText passwordEditText;	//用户密码
	private EditText checkCodeEditText; //输入的验证码
	private ImageView refresh_img;	//刷新按钮
	private ProgressBar progressBar;	//进度条
	private ImageView checkCode_img;	//验证码图片
	private Button mLoginButton;    //登录按钮
	private TextView forgetTextView;	//忘记登录密码
	private Button mRegisterButton; //注册按钮

	private UserService mUserService;
	
	private String accountString;
	private String passwordString;
	private String checkCodeString;
	
	/**
	 * 下一画面请求代码
	 */
	public static final int REQUEST_NEXT = 111;
	
	/**
	 * 关闭resultcode
	 */
	public static final int RESULT_CLOSE    = 222;
	
	/**
	 * 最多信息数量
	 */
	public static final int MORE_LIST_SIZE = 2;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginlayout);
		findViews();
		setListener();
		// Assigned here because onResume, which runs after onCreate, already calls the service to
		// fetch the first image.
		mUserService = UserService.getInstance();
	}
	
	/**
	 * 加载页面元素
	 */
	private void findViews(){
		accountEditText = (EditText)findViewById(R.id.edit_ysbaccount);//用户名文本框
		passwordEditText = (EditText)findViewById(R.id.edit_loginpassword);//密码文本框
		checkCodeEditText = (EditText)findViewById(R.id.edit_jycode);//验证码文本框
		refresh_img = (ImageView)findViewById(R.id.image_refalsh_btn);//刷新按钮
		progressBar = (ProgressBar)findViewById(R.id.image_refalsh);//刷新显示
		checkCode_img =(ImageView)findViewById(R.id.jyimage);//校验码图片
		forgetTextView = (TextView)findViewById(R.id.view_forgetLoginPsd);//忘记密码
		mLoginButton = (Button)findViewById(R.id.button_login);//登录按钮
		mRegisterButton = (Button)findViewById(R.id.unspay_register);//注册按钮
	}
	
	/**
	 * 加载页面元素点击监听
	 */
	private void setListener(){
		mLoginButton.setOnClickListener(viewListener);
		forgetTextView.setOnClickListener(viewListener);
		refresh_img.setOnClickListener(viewListener);
		mRegisterButton.setOnClickListener(viewListener);
	}
	
	@Override
	public void setTitle(TextView mTitleTextView) {
		mTitleTextView.setText(getResources().getString(R.string.login_pay));
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mUserService.setUserListener(mUserListener);
		mUserService.setUserDataListener(mUserDataListener);
		// Each resume fetches a new image, and reflashVericode drops any code typed before leaving
		// the screen.
		reflashVericode();
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Puts the refresh button back in place of the spinner so the screen does not return with
		// it showing.
		hideProgress();
	};
	
	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
		refresh_img.setVisibility(View.VISIBLE);
	}

	private void showProgress() {
		refresh_img.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears any typed code, since it belongs to the previous image. The spinner replaces the
	 * refresh button until data callback 111 or a failure arrives.
	 */
	private void reflashVericode() {
		if(checkCodeEditText != null && !TextUtils.isEmpty(checkCodeEditText.getText().toString().trim())){
			checkCodeEditText.setText("");
		}
		showProgress();
		mUserService.getVervicodeImage();
	}
	
	/**
	 * 忘记密码跳转画面，把标志告知下一画面
	 */
	protected void startForgetPwdFirst() {
		Intent intent = new Intent(this, ForgetPasswdActivity.class);
		// Only the login action is sent, so ForgetPasswdActivity always opens in login-password
		// mode from here.
		intent.setAction("com.jalvetra.pay.forget_loginpwd");
		startActivityForResult(intent, REQUEST_NEXT);
	}
	
	/**
	 * 注册按钮工作
	 */
	protected void startRegisterOne(){
		Intent intent = new Intent(this, RegActivity.class);
		// REQUEST_NEXT here too, so RESULT_CLOSE from the registration screen also finishes the
		// login screen.
		startActivityForResult(intent, REQUEST_NEXT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == REQUEST_NEXT && resultCode == RESULT_CLOSE){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
}
	
	/**
	 * 监听画面交互
	 */
	private View.OnClickListener viewListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v == forgetTextView){
				Utils.logDebug(">>>>>>>>>>>"+v.getId());
				startForgetPwdFirst();
				
			}else if(v==mRegisterButton){
				startRegisterOne();
				
			}else if(v == mLoginButton){
				// Values are read without trimming; Utils.isunNull decides what counts as empty.
				accountString = accountEditText.getText().toString();
				passwordString = passwordEditText.getText().toString();
				checkCodeString = checkCodeEditText.getText().toString();
				
				if (Utils.isunNull(accountString)==false) {
					Utils.showToast(null, "帐号不能为空", LoginActivity.this);
				} else if (Utils.isunNull(passwordString)==false) {
					Utils.showToast(null, "密码不能为空", LoginActivity.this);
				} else if (Utils.isunNull(checkCodeString)==false) {
					Utils.showToast(null, "校验码不能为空", LoginActivity.this);
				} else {
					// The progress dialog opened here is closed by Utils.closeProgerss in
					// mUserListener, on success and on failure.
					Utils.showProgress(LoginActivity.this);
					mUserService.login(accountString, passwordString, checkCodeString);
				}
			}else if(v==refresh_img){
				reflashVericode();
			}
			
		}
		
	};
	
	//UI回调
	private UserService.UserListener mUserListener = new UserService.UserListener() {
		
		@Override
		public void onSuccess(int successid) {
			
			switch(successid){
			//登陆成功
			case GlobalDefine.LOGIN_SUCCESS:
			case GlobalDefine.LOGINPWD_FIRST_SUCCESS:
					Utils.closeProgerss();
					// The logged-in state is set on the shared service before MiscPayActivity
					// starts, and finish removes the login screen from the back stack.
					mUserService.setLogin(true);
					startActivity(new Intent().setClass(LoginActivity.this, MiscPayActivity.class));
					finish();
				break;
		}
			
			
	}
		
		@Override
		public void onFailure(String failureid) {
			
			// A wrong-code failure fetches a new image, since the old code cannot be reused; the
			// dialog is closed and the message shown in every case.
			if (getResources().getString(R.string.user_vericode_error).equals(failureid)) {
				reflashVericode();
			}
			Utils.closeProgerss();
			Utils.showToast(null, failureid,LoginActivity.this );
			
			
		}
		
	};
	
	//数据回调
	private UserService.UserDataListener mUserDataListener = new UserService.UserDataListener() {

		@Override
		public void onSuccess(int successid, Object object) {
			switch (successid) {
			//获取验证码成功
			case GlobalDefine.GET_VERICODEIMAGE_SUCCESS:
				hideProgress();
				// The object is cast to Drawable, so this success code must carry the image.
				checkCode_img.setBackgroundDrawable((Drawable) object);
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String failureid) {
			// Any data failure brings the refresh button back so the user can ask for another
			// image.
			hideProgress();
			Utils.showToast(null, failureid, LoginActivity.this);
		}

	};
}
