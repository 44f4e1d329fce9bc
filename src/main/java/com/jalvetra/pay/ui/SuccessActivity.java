/*
 * Shows a full-screen payment success screen with the paid amount from the launching intent in red
 * after a localized prefix, and registers itself with the application object. Both the confirm
 * button and the back key pass the result string "0000|success" to closeAllActivity.
 */
package com.jalvetra.pay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

public class SuccessActivity extends Activity{
	private TextView successView;   //显示支付金额
	
	private Button confirm;              //确认按钮
	
	private View.OnClickListener listener =new View.OnClickListener() {	
		public void onClick(View v) {
			if(v==confirm){
				//直接关闭所有页面
				String resultPayString="0000"+"|"+"success";
				PayApplication.appme.closeAllActivity(resultPayString);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// requestWindowFeature has to be called before setContentView, because Android rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.success);
		//从intent中获取参数
		Bundle bundle=getIntent().getExtras();
		//显示支付金额
		String succesAmount=getResources().getString(R.string.pay_success)+"<Font color='#FF0000'>"+bundle.getString("amount")+"</Font>";
		successView=(TextView)findViewById(R.id.textview_success);
		// Html.fromHtml turns the Font tag into a red span, so an amount of 12.50 shows in red
		// right after the pay_success text.
		successView.setText(Html.fromHtml(succesAmount));
		confirm=(Button)findViewById(R.id.button_success_ok);
		confirm.setOnClickListener(listener);
		PayApplication.appme.addContext(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back calls Utils.closeHttpClient and reports the same "0000|success" result as the
			// confirm button, and the key still goes on to super.onKeyDown.
			Utils.closeHttpClient();
		   String resultPayString="0000"+"|"+"success";
		   PayApplication.appme.closeAllActivity(resultPayString);
		   break;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
