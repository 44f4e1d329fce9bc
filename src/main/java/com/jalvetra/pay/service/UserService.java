/*
 * Keeps one shared login state and current User, and sends account requests to the server as
 * asynchronous POSTs through the HTTP client returned by Utils. These requests cover login,
 * registration, SMS codes, login and pay password resets, and the verification image. Each request
 * method fills a RequestParams, RSA-encrypts any password field with Encrypt_RSA_Drive, and
 * returns at once; the outcome arrives later through the one registered listener. Text replies go
 * to UserListener and the image goes to UserDataListener, so the caller must set the matching
 * listener before issuing a request. Replies are JSON whose returnCode "0000" means success; any
 * other code passes returnMessage to onFailure. Password resets run as separate step calls that
 * the caller makes in order, each signalling its own GlobalDefine code.
 */
package com.jalvetra.pay.service;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.jalvetra.pay.model.User;
import com.jalvetra.pay.network.AsyncHttpResponseHandler;
import com.jalvetra.pay.network.ImageHttpResponseHandler;
import com.jalvetra.pay.network.RequestParams;
import com.jalvetra.pay.utils.Encrypt_RSA_Drive;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 用户业务逻辑类
 */
public class UserService {
	/**
	 * Tag for the android Log calls below; Utils.logDebug calls do not use it.
	 */
	private static String TAG = "UserService";
	/**
	 * Login flag, changed only by setLogin and stopService; a successful login() stores the User
	 * but leaves this flag as it was.
	 */
	private boolean isLogin = false;
	/**
	 * Lazily created singleton; stopService sets it back to null so the next getInstance builds a
	 * fresh instance with no listeners.
	 */
	private static UserService mUserService = null;
	/**
	 * Current account, set by a successful login; null before that and after stopService.
	 */
	private User user = null;
	/**
	 * Receives results that carry an object; in this class only getVervicodeImage reports through
	 * it.
	 */
	private UserDataListener mDataListener;
	/**
	 * Receives a GlobalDefine result code or an error message for every text request in this
	 * class; one listener serves all of them.
	 */
	private UserListener mUserListener;
	
	
	/**
	 * Callback for requests that return data; obj is the payload, e.g. a Drawable for the
	 * verification image.
	 */
	public interface UserDataListener {
		void onSuccess(int resultCode, Object obj);
		void onFailure(String errorMsg);
	}
	
	/**
	 * Callback for requests whose outcome is only a result code or an error message.
	 */
	public interface UserListener {
		void onSuccess(int resultCode);
		void onFailure(String errorMsg);
	}
	/**
	 * 私有构造函数
	 */
	private UserService() {
		isLogin = false;
	}
	/**
	 * 获取实例
	 */
	public static UserService getInstance() {
		// The first check skips locking once the instance exists; the second check, inside the
		// lock, stops two threads that both saw null from each creating an instance.
		if (mUserService == null) {
			synchronized (UserService.class) {
				if (mUserService == null) {
					mUserService = new UserService();
				}
			}
		}
		return mUserService;
	}
	/**
	 * 是否已经登录
	 */
	public boolean isLogin() {
		return isLogin;
	}
	/**
	 * 设置是否已经登录
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	/**
	 * 获取用户数据
	 */
	public User getUser() {
		return user;
	}
	/**
	 * 设置用户数据
	 */
	public void setUser(User user) {
		this.user = user;
	}
	/**
	 * 登陆
	 */
	public  void login(String uid, String pwd, String veriCode) {
		// The password is RSA-encrypted before it is sent; account and vericode go as given, and
		// type is fixed to "mobile".
		Encrypt_RSA_Drive rsa = new Encrypt_RSA_Drive();
		RequestParams params = new RequestParams();
		params.put("account", uid);
		params.put("password", rsa.getEncrypt_RSA(pwd));
		params.put("vericode", veriCode);
		params.put("type", "mobile");
		Utils.logDebug("login url===="+GlobalDefine.UNS_APP_URL+"app/unsApp.action?dispatch=logon");
		// The dispatch query parameter picks the server action; the same URL string is logged just
		// above.
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/unsApp.action?dispatch=logon",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Utils.logDebug("login response========"+content);
						try {
							// A reply that is not valid JSON, or lacks any key read with getString
							// or getBoolean, throws and lands in the catch, so the listener gets
							// the exception message rather than a success code.
							JSONObject o = new JSONObject(content);
							// getString turns a number into its text, so a numeric returnCode 0
							// becomes "0", which is not "0000" and counts as failure; e.g.
							// {"returnCode":"1001","returnMessage":"..."} calls onFailure with
							// that message.
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure( o.getString("returnMessage"));
							} else {								
								String username = o.getString("username");
								String email = o.getString("mail");
								String phone = o.getString("phone");
								// Account status is not read from the reply; the User is always
								// built with an empty string here.
								String accountStatus = "";
								String balance = o.getString("balance");
								String defaultSubAccountId = o.getString("defaultSubAccountId");
							    // org.json getBoolean accepts a JSON boolean or the strings
							    // "true"/"false"; any other value throws into the catch.
							    boolean phoneStatus = o.getBoolean("mobileStatus");
								// The user is stored before onSuccess fires, so the listener can
								// read it through getUser.
								setUser(new User(username, email, phone, defaultSubAccountId, balance, phoneStatus, accountStatus));
								mUserListener.onSuccess(GlobalDefine.LOGIN_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"onFailure().....");
						// Passes the response body text to the listener, not the Throwable.
						mUserListener.onFailure(content);
					}
				});		
	}

	/**
	 * 注销
	 */
	public void stopService() {
		// Clears the flag, the user and the static instance; a caller still holding this object
		// keeps working with it, but getInstance now returns a new object whose listeners are
		// unset.
		if (mUserService != null) {
			isLogin = false;
			user = null;
			mUserService = null;
		}
	}
	/**
	 * 用户注册
	 */
	public void register(String phone,String loginPwd,String paypwd,String vericode,String userName,String idCode) {
		// Login and pay passwords are encrypted separately; name and idCode are sent unencrypted
		// as given.
		Encrypt_RSA_Drive rsa = new Encrypt_RSA_Drive();
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("loginPass", rsa.getEncrypt_RSA(loginPwd));
		params.put("payPass", rsa.getEncrypt_RSA(paypwd));
		params.put("vericode", vericode);
		params.put("name", userName);
		params.put("idCode", idCode);
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/unsApp.action?dispatch=registerByIpad",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {	
								// REGISTER_SECOND_SUCCESS follows REGISTER_FIRST_SUCCESS from
								// reqPhoneVericode, i.e. the SMS code is requested before this
								// call.
								mUserListener.onSuccess(GlobalDefine.REGISTER_SECOND_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						mUserListener.onFailure(content);
					}
				});		
		
	}
	
	/**
	 * 获取短信验证码（用于补发密码）
	 */
	public void resendVericodeByMobile(String phone,String flag) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// Only phone is posted to the step-1 endpoint, without vericode or type, unlike
		// resetLoginPasswordByMobileStep1.
		String url = "app/app.action?dispatch=resetLoginPasswordByMobileStep1";
		// Only the exact flag "com.jalvetra.pay.forget_loginpwd" selects the login-password endpoint;
		// any other value, null included, selects the pay-password one.
		if(!"com.jalvetra.pay.forget_loginpwd".equals(flag)) {
			url = "app/app.action?dispatch=resetPayPasswordByMobileStep1";
		}
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+url,params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							// On "0000" no callback is made, so the listener hears only about
							// failures from this request.
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"onFailure().....");
						mUserListener.onFailure(content);
					}
				});		
	}
	/**
	 * 用户忘记登录密码——通过手机
	 */
	public void resetLoginPasswordByMobileStep1(String phone,String vericode) {
		// Step 1 of the login-password reset by phone; success signals LOGINPWD_FIRST_SUCCESS,
		// after which resetLoginPasswordByMobileStep2 is expected.
		Log.i(TAG,"resetLoginPasswordByMobileStep1...");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("vericode", vericode);
		params.put("type", "mobile");
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/app.action?dispatch=resetLoginPasswordByMobileStep1",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {								
								mUserListener.onSuccess(GlobalDefine.LOGINPWD_FIRST_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"onFailure().....");
						mUserListener.onFailure(content);
					}
				});		
	}
	/**
	 * 用户忘记支付密码——通过手机
	 */
	public void resetPayPasswordByMobileStep1(String phone,String vericode) {
		// Step 1 of the pay-password reset by phone; it posts the same fields as the login variant
		// to the pay endpoint and signals PAYPWD_FIRST_SUCCESS.
		Log.i(TAG,"resetPayPasswordByMobileStep1...");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("vericode", vericode);
		params.put("type", "mobile");
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/app.action?dispatch=resetPayPasswordByMobileStep1",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {								
								mUserListener.onSuccess(GlobalDefine.PAYPWD_FIRST_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"onFailure().....");
						mUserListener.onFailure(content);
					}
				});		
	}
	
	/**
	 * Step 2 sends the reset code as resetCode and signals LOGINPWD_SECOND_SUCCESS; the new
	 * password is only sent in step 3.
	 */
	public void resetLoginPasswordByMobileStep2(String phoneNum,String checkcode) {
		Log.i(TAG,"resetLoginPasswordByMobileStep2");
		RequestParams params = new RequestParams();
		params.put("phone",phoneNum);
		params.put("resetCode", checkcode);
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/app.action?dispatch=resetLoginPasswordByMobileStep2",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {								
								mUserListener.onSuccess(GlobalDefine.LOGINPWD_SECOND_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"onFailure().....");
						mUserListener.onFailure(content);
					}
				});		
	}
	
	/**
	 * Pay-password check by ID code and email instead of by phone; success signals
	 * PAYPWD_IDMAIL_SUCCESS.
	 */
	public void resetPayPasswordIDMAILStep(String idcode,String email) {
		Log.i(TAG,"resetPayPasswordIDMAILStep");
		RequestParams params = new RequestParams();
		params.put("idCode", idcode);
		params.put("email",email);
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/app.action?dispatch=checkIdCodeOrMobileAsPayPass",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {								
								mUserListener.onSuccess(GlobalDefine.PAYPWD_IDMAIL_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"returncontent=" + content);
						mUserListener.onFailure(content);
					}
				});		
	}
	
	/**
	 * Login-password check by ID code, email and mobile; success signals LOGINPWD_IDMAIL_SUCCESS.
	 */
	public void resetLoginPasswordIDMAILStep(String idcode,String email,String mobile) {
		Log.i(TAG,"resetLoginPasswordIDMAILStep");
		RequestParams params = new RequestParams();
		params.put("idCode", idcode);
		params.put("email", email);
		params.put("mobile",mobile);
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/app.action?dispatch=checkIdCodeOrMobileAsLoginPass",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {								
								mUserListener.onSuccess(GlobalDefine.LOGINPWD_IDMAIL_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"returncontent=" + content);
						mUserListener.onFailure(content);
					}
				});		
	}
	
	/**
	 * Step 3 posts to unsApp.action, while steps 1 and 2 post to app.action; only the phone and
	 * the RSA-encrypted new password are sent, so the server ties it to the earlier steps by
	 * phone.
	 */
	public void resetLoginPasswordByMobileStep3(String phoneNum,String password) {
		Log.i(TAG,"resetLoginPasswordByMobileStep3");
		Encrypt_RSA_Drive rsa = new Encrypt_RSA_Drive();
		RequestParams params = new RequestParams();
		params.put("phone",phoneNum);
		params.put("newPass", rsa.getEncrypt_RSA(password));
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/unsApp.action?dispatch=resetLoginPasswordByMobileStep3",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {								
								mUserListener.onSuccess(GlobalDefine.LOGINPWD_THIRD_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"onFailure().....");
						mUserListener.onFailure(content);
					}
				});		
	}
	
	/**
	 * Pay counterpart of resetLoginPasswordByMobileStep2, signalling PAYPWD_SECOND_SUCCESS.
	 */
	public void resetPayPasswordByMobileStep2(String phoneNum,String checkcode) {
		Log.i(TAG,"resetPayPasswordByMobileStep2");
		RequestParams params = new RequestParams();
		params.put("phone",phoneNum);
		params.put("resetCode", checkcode);
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/app.action?dispatch=resetPayPasswordByMobileStep2",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {								
								mUserListener.onSuccess(GlobalDefine.PAYPWD_SECOND_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"onFailure().....");
						mUserListener.onFailure(content);
					}
				});		
	}
	
	/**
	 * Pay counterpart of step 3; the new pay password is RSA-encrypted and success signals
	 * PAYPWD_THIRD_SUCCESS.
	 */
	public void resetPayPasswordByMobileStep3(String phoneNum,String password) {
		Log.i(TAG,"resetLoginPasswordByMobileStep3");
		Encrypt_RSA_Drive rsa = new Encrypt_RSA_Drive();
		RequestParams params = new RequestParams();
		params.put("phone",phoneNum);
		params.put("newPass", rsa.getEncrypt_RSA(password));
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/unsApp.action?dispatch=resetPayPasswordByMobileStep3",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {								
								mUserListener.onSuccess(GlobalDefine.PAYPWD_THIRD_SUCCESS);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"onFailure().....");
						mUserListener.onFailure(content);
					}
				});		
	}
	 
	/**
	 * 获取用注册手机验证码
	 */
	public void reqPhoneVericode(String flag, String mobile){
		// Requests the registration SMS code for the phone; flag is read only when the reply
		// arrives.
		RequestParams params = new RequestParams();
		params.put("phone", mobile);
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_URL+"app/app.action?dispatch=sendSmsVericodeReqister",params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(TAG,"returncontent=" + content);
						try {
							JSONObject o = new JSONObject(content);
							String code = o.getString("returnCode");
							if (!"0000".equals(code)) {
								mUserListener.onFailure(o.getString("returnMessage"));
							} else {								
								Log.i(TAG,"send onSuccess...");
								// Only flag "unsregister" gets a success callback; any other flag
								// gets none. A null flag throws here, and the catch reports it as
								// a failure even though the server returned "0000".
								if(flag.equals("unsregister")){
									mUserListener.onSuccess(GlobalDefine.REGISTER_FIRST_SUCCESS);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							mUserListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG,"onFailure().....");
						mUserListener.onFailure(content);
					}
				});
	}
	/**
	 * 获取验证码图片
	 */
	public void getVervicodeImage() {
		Log.i(TAG,"getVericodeImagge()...");
		// Posts with no parameters; ImageHttpResponseHandler delivers the body as an InputStream
		// instead of text.
		Utils.getAsyncHttpClientInstace().post(GlobalDefine.UNS_APP_VERICODE_IMAGE,null,new ImageHttpResponseHandler() {
					@Override
					public void onSuccess(InputStream content) {
						super.onSuccess(content);
						try {
							// The stream is decoded into a Drawable and handed to the data
							// listener as obj together with GET_VERICODEIMAGE_SUCCESS.
							Drawable d = Drawable.createFromStream(content, "");
							mDataListener.onSuccess(GlobalDefine.GET_VERICODEIMAGE_SUCCESS, d);
						} catch (Exception e) {
							e.printStackTrace();
							mDataListener.onFailure(e.getMessage());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						mDataListener.onFailure(content);
					}
				});		
		
	}
	public UserListener getUserListener() {
		return mUserListener;
	}
	/**
	 * Replaces any earlier listener, so replies to requests still pending go to the newest one.
	 */
	public void setUserListener(UserListener listener) {
		this.mUserListener = listener;
	}
	public void setUserDataListener(UserDataListener listener){
		this.mDataListener = listener;
	}
	public UserDataListener getUserDataListener(){
		return this.mDataListener;
	}
	/**
	 * Drops the UserListener; requests still pending then have no listener to report to.
	 */
	public void removeUserListener(){
		if(this.mUserListener != null){
			mUserListener = null;
		}
	}

}
