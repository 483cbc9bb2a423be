/*
 * Drives the login screen: it reads a numeric "from" extra from the launching Intent, sets up the
 * account and password fields, and sends the credentials to the login endpoint. The password field
 * can carry a tag holding an already-encrypted stored password; login, registration hand-off and
 * the password watcher each check that tag before using the field's text. A successful login is
 * handed to a lazily created LoginFlow. A login that the server rejects as an unknown account can
 * lead to a registration request, which then opens CreateRoleActivity. Registration,
 * forgot-password and login results return through onActivityResult under request codes 100, 102
 * and 101.
 */
package com.zenvolio.app.module.base.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.login.QqLoginHelper;
import com.zenvolio.app.login.wechat.WeChatLogin;
import com.zenvolio.app.login.weibo.WeiboLogin;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserResponse;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2LoginGuestResponse;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2LoginResponse;
import com.zenvolio.app.util.LoginFlow;
import com.zenvolio.app.view.common.LoginButton;
import com.zenvolio.app3023.R;
import com.zenvolio.core.account.activity.ForgetPwdActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CipherUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DeviceIdHelper;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.view.dialog.TextDialog;

public class LoginActivity extends TitleBarActivity implements View.OnFocusChangeListener {
	
	private Button				loginButton;
	private ImageView			clearUsernameImage;
	private EditText			passwordEdit;
	private AutoCompleteTextView		usernameEdit;
	private WeChatLogin wxLoginHelper;
	private WeiboLogin	weiboLoginHelper;
	private QqLoginHelper		qqLoginHelper;
	private LoginButton		weiboButton;
	/**
	 * Created on first need by either a successful login or a guest cancel, then reused; onDestroy
	 * cancels its tasks.
	 */
	private LoginFlow loginHelper;
	/**
	 * Value of the "from" extra, default 1; the values 1 to 4 choose different cleanup,
	 * cancel-button and finish behaviour throughout the class.
	 */
	private int			loginFrom;
	/**
	 * Read once from an integer resource and passed to every LoginFlow hint, fill and validation
	 * call, so all three follow the same input rules.
	 */
	private int			inputType;
	/**
	 * Set only from a registration response; goToCreateRole and the invite-interest preference
	 * keys use it.
	 */
	private long		userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		loginFrom = intent.getIntExtra("from", 1);
		// For "from" 1 or 4 this runs before super.onCreate, so the other activities are finished
		// before this one is set up.
		if (loginFrom == 1 || loginFrom == 4) {
			finishAllActivities();
		}

		ChatService.cancelAllNotifications();
		
		super.onCreate(savedInstanceState);
		
		int colorInt = getResources().getColor(android.R.color.black);
		super.setStatusBarTint(colorInt);
		if(Build.VERSION.SDK_INT >= 21){
			getWindow().setStatusBarColor(colorInt);
		}

		setContentView(R.layout.activity_login);
		setContentVisible(false);

		if(!getResources().getBoolean(R.bool.external_login)){
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}

		View cancelView = findViewById(R.id.canelTextView);
		// Every "from" value except 2 clears the stored token and sets the "logout" preference. A
		// cancel link is shown only for 2 and 4.
		if (loginFrom != 2) {
			AppApplication.setToken((String)null);
			PrefsUtil.putBoolean("logout", true);
			if (loginFrom == 4) {
				cancelView.setVisibility(View.VISIBLE);
				cancelView.setOnClickListener(this);
			}
		} else {
			visibleFlag = true;
			cancelView.setVisibility(View.VISIBLE);
			cancelView.setOnClickListener(this);
		}

		loginButton = (Button) findViewById(R.id.loginBtn);
		passwordEdit = (EditText) findViewById(R.id.passwordEdt);
		clearUsernameImage = (ImageView) findViewById(R.id.usernameClearImg);
		usernameEdit = (AutoCompleteTextView) findViewById(R.id.usernameEdt);
		inputType = getResources().getInteger(R.integer.input_login);
		LoginFlow.setHintForType(inputType, usernameEdit);

		findViewById(R.id.qqLogin).setOnClickListener(this);
		findViewById(R.id.registerTv).setOnClickListener(this);
		findViewById(R.id.switch_over).setOnClickListener(this);
		findViewById(R.id.forgetPasswordTv).setOnClickListener(this);
		loginButton.setOnClickListener(this);
		usernameEdit.setOnClickListener(this);
		passwordEdit.setOnClickListener(this);
		clearUsernameImage.setOnClickListener(this);
		usernameEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);
		
		weiboButton = (LoginButton)findViewById(R.id.weibo_btn);
		weiboLoginHelper = new WeiboLogin( this, weiboButton);
		
		View wxLogin = findViewById(R.id.wxLogin);
		// The third-party login entry is hidden when its secret string resource is empty, so no
		// click listener is attached to it.
		if(TextUtils.isEmpty(getString(R.string.weixin_secret))){
			wxLogin.setVisibility(View.GONE);
		}else{
			wxLogin.setOnClickListener(this);
		}

		// Both touch listeners return false, so the touch is not consumed and scrolling and child
		// clicks still work after the keyboard is hidden.
		findViewById(R.id.bottom_layout).setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideSoftInput(LoginActivity.this);
				return false;
			}
		});
		
		findViewById(R.id.scrollContent).setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideSoftInput(LoginActivity.this);
				return false;
			}
		});

		usernameEdit.addTextChangedListener(new TextWatcher() {

			// An empty account always disables login without consulting LoginFlow; otherwise the
			// button state depends on both current field values.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String userName = usernameEdit.getText().toString();
				if (userName.equals("")) {
					clearUsernameImage.setVisibility(View.GONE);
					loginButton.setEnabled(false);
				} else {
					clearUsernameImage.setVisibility(View.VISIBLE);
					updateLoginButtonState(userName, passwordEdit.getText().toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});

		passwordEdit.addTextChangedListener(new TextWatcher() {

			// Text typed while the field held a stored encrypted password
			private CharSequence savedText;

			// Any change that inserts characters saves only the inserted span in savedText, for
			// example "a" when one letter is typed. Below six characters the button is disabled
			// before any other check.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count > 0) {
					savedText = s.subSequence(start, start + count);
				}
				if (passwordEdit.getText().toString().length() < 6) {
					loginButton.setEnabled(false);
				} else {
					String userName = usernameEdit.getText().toString();
					updateLoginButtonState(userName, passwordEdit.getText().toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// When the field carries a stored-password tag, the first edit replaces the whole
			// field with just the typed characters. Example: typing "a" over a stored password
			// makes count 1 and savedText "a"; here the tag is cleared and setText("a") fires the
			// watcher again, which takes the else branch and resets savedText; the cursor then
			// moves to 1. A deletion saves nothing, so the field is emptied.
			public void afterTextChanged(Editable s) {
				if (passwordEdit.getTag() != null) {
					passwordEdit.setTag(null);
					passwordEdit.setText(savedText);
					if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
						passwordEdit.setSelection(passwordEdit.getText().toString().length());
					}
				} else {
					savedText = null;
				}
			}

		});
		
		// Credentials passed in the Intent take priority. Otherwise the name saved after the last
		// successful login is used, without a password.
		String userName = getIntent().getStringExtra("user_name");
		String passWord = getIntent().getStringExtra("pass_word");
		if(!TextUtils.isEmpty(userName)){
			LoginFlow.fillInputIfValid(inputType, usernameEdit, userName);
			passwordEdit.setText(passWord);
			updateLoginButtonState(userName, passWord);
		}else{
			userName = PrefsUtil.getString("login_username", null);
			LoginFlow.fillInputIfValid(inputType, usernameEdit, userName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passwordEdt:
		case R.id.usernameEdt:
			scrollToBottom();
			break;
		case R.id.loginBtn:
			login();//普通登陆
			break;
		case R.id.canelTextView:
			cancelLogin();
			break;
		case R.id.registerTv:
			final String account = usernameEdit.getText().toString();
			// Only an 11-digit phone number or an e-mail address is passed on
			String userName = TextUtils.isEmpty(account) ? null
					: (TextUtils.isDigitsOnly(account) && account.length() != 11) ? null
					: (TextUtils.isDigitsOnly(account) || account.contains("@")) ? account : null;
			// "from" 3 returns the account as this screen's result instead of opening a new
			// screen. Values 1, 2 and 4 open registration under request code 100; any other value
			// does nothing.
			switch (loginFrom) {
				case 3:
					if (!TextUtils.isEmpty(userName)) {
						Intent intent = new Intent();
						intent.putExtra("user_name", userName);
						if (passwordEdit.getTag() == null) {
							intent.putExtra("pass_word", passwordEdit.getText().toString());
						} else {
							try {
								// The decrypted tag is split on "&" and its last piece is used.
								// For example "alice&FINGER&secret" gives "secret", matching the
								// format that login() encrypts.
								String[] vals = CipherUtils.decrypt(passwordEdit.getTag().toString(),
										"CIPHER_KEY_PLACEHOLDER").split("&");
								if (vals.length > 0) {
									intent.putExtra("pass_word", vals[vals.length-1]);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						setResult(Activity.RESULT_OK, intent);
					}
					finish();
					break;
				case 1:
				case 2:
				case 4:
					Intent intent =  new Intent(this, NoVerifyCodeRegisterActivity.class);
					if (loginFrom == 2) {
						intent.putExtra("from", 3);
					} else {
						intent.putExtra("from", 2);
					}
					if(!TextUtils.isEmpty(userName)) {
						intent.putExtra("user_name", userName);
						if (passwordEdit.getTag() == null) {
							intent.putExtra("pass_word", passwordEdit.getText().toString());
						} else {
							try {
								String[] vals = CipherUtils.decrypt(passwordEdit.getTag().toString(),
										"CIPHER_KEY_PLACEHOLDER").split("&");
								if (vals.length > 0) {
									intent.putExtra("pass_word", vals[vals.length-1]);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					startActivityForResult(intent, 100);
					break;
				default:
					break;
			}
			break;
		case R.id.forgetPasswordTv:
			final String enteredAccount = usernameEdit.getText().toString();
			Intent forGetPwdIntent = new Intent(this,
					com.zenvolio.core.account.activity.ForgetPwdActivity.class);
			forGetPwdIntent.putExtra("from", 1);
			forGetPwdIntent.putExtra("user_name", enteredAccount);
			startActivityForResult(forGetPwdIntent, 102);
			break;
		case R.id.usernameClearImg:
			usernameEdit.setText("");
			break;
		case R.id.wxLogin:
			showProgress2();
			// The helper is created once and kept so onDestroy can release it, while the login
			// itself goes through the shared WeixinShare instance.
			if (wxLoginHelper == null) {
				wxLoginHelper = new WeChatLogin(this);
			}
			WeixinShare.getInstance().login();
			break;
		case R.id.qqLogin:
			// A new helper replaces the old one on each tap; onDestroy only cancels the dialog of
			// the last one.
			qqLoginHelper = new QqLoginHelper();
			qqLoginHelper.login(this);
			break;
		case R.id.switch_over:
			// The selected state records whether the password is shown. Selecting switches to
			// plain text, and deselecting masks it again.
			if(v.isSelected()){
				v.setSelected(false);
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				v.setSelected(true);
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			// Changing the transformation method moves the cursor, so it is put back at the end.
			passwordEdit.setSelection(passwordEdit.length());
			break;
		default:
			break;
		}
	}

	private void updateLoginButtonState(String userName, String password) {
		loginButton.setEnabled(LoginFlow.isInputValid(inputType, userName, password));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes are 100 for registration, 101 for the flow started by
		// loginHelper.login, and 102 for forgot password; 32973 is passed to the button only when
		// the result is OK.
		switch (requestCode) {
		case 102:
			if (resultCode == Activity.RESULT_OK) {
				// The returned account is filled in only if LoginFlow accepts it for inputType,
				// and the cursor is placed at its end.
				String userName = data.getStringExtra("user_name");
				LoginFlow.fillInputIfValid(inputType, usernameEdit, userName);
				if (userName != null && !userName.isEmpty()) {
					usernameEdit.setSelection(userName.length());
				}
			}
			break;
		case 32973:
			if (resultCode == Activity.RESULT_OK) {
				weiboButton.onActivityResult(requestCode, resultCode, data);
			}
			break;
			case 100:
				// An OK result with an account fills the fields so the user can log in. An OK
				// result with no data or no account closes this screen, and also earlier screens
				// when "from" is 2.
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						String userName = data.getStringExtra("user_name");
						String passWord = data.getStringExtra("pass_word");
						if (!TextUtils.isEmpty(userName)) {
							LoginFlow.fillInputIfValid(inputType, usernameEdit, userName);
							if (!TextUtils.isEmpty(passWord)) {
								passwordEdit.setText(passWord);
								passwordEdit.setSelection(passWord.length());
							}
							updateLoginButtonState(userName, passWord);
						} else {
							if (loginFrom == 2) {
								finishPreviousActivities();
							}
							finish();
						}
					} else {
						if (loginFrom == 2) {
							finishPreviousActivities();
						}
						finish();
					}
				}
				break;
			case 101:
				if (resultCode == Activity.RESULT_OK) {
					finish();
				}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// For "from" 4 with a saved guest session, cancelLogin starts guest handling before the
		// normal back action runs.
		cancelLogin();
		super.onBackPressed();
	}

	private void cancelLogin() {
		// The guest response saved as JSON in preferences is replayed through LoginFlow. With no
		// saved guest, or any other "from" value, the screen just closes.
		if (loginFrom == 4) {
			String gson = PrefsUtil.getString("login_guest", null);
			if (!TextUtils.isEmpty(gson)) {
				RegisterV2LoginGuestResponse response = GsonUtil.fromJson(gson, RegisterV2LoginGuestResponse.class);
				if (loginHelper == null) {
					loginHelper = new LoginFlow(this, loginFrom);
				}
				loginHelper.handleGuestLogin(response, true);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		final String name = usernameEdit.getText().toString();
		CommonUtils.hideSoftInput(this);
		// A typed password is encrypted with the account as name + "&FINGER&" + password. A tagged
		// password is sent exactly as stored, because it is already in that encrypted form. If
		// encryption throws, password stays null and is sent as null.
		String psw = passwordEdit.getTag() == null ? passwordEdit.getText().toString() :
				passwordEdit.getTag().toString();
		String password = null;
		if (passwordEdit.getTag() == null) {
			try {
				password = CipherUtils.encrypt(
						name + "&FINGER&" + psw, "CIPHER_KEY_PLACEHOLDER");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			password = passwordEdit.getTag().toString();
		}
		ApiParam params=new ApiParam("");
		String deviceInfo =  CommonUtils.getDeviceInfo();
		params.setUrl(MallApiUrls.LOGIN_URL);
		params.setResponseClazz(RegisterV2LoginResponse.class);
		params.putParam("deviceInfo",deviceInfo);
		params.putParam("loginName",name);
		params.putParam("passWord", password);
		// password is assigned in more than one place, so it is not effectively final; this copy
		// lets the anonymous listener use it.
		String finalPassword = password;
		ApiRequest request = new ApiRequest(params, new MyResponseListener(this, false) {

			@Override
			public void onResponse(Object response) {
				handleLoginResponse((RegisterV2LoginResponse) response);
			}
			public void handleLoginResponse(RegisterV2LoginResponse response) {
				super.onResponse(response);
				// Any failure clears the token. Only subCode "5" with that exact message counts as
				// an unknown account: names containing "@" get a toast, other names are offered
				// registration. All other failures end after hiding the progress indicator.
				if(!response.isSuccess()){
					hideProgress();
					AppApplication.setToken((String)null);
					if ("5".equals(response.getSubCode())
							&& "帐号不存在".equals(response.getSubMsg())) {
						if (name.contains("@")) {
							CommonUtils.showToast(LoginActivity.this, "帐号不存在");
						} else {
							showRegisterDialog();// 帐号注册
						}
						return;
					}
				}else{
					// The name is saved here, and onCreate reads it back to prefill the next
					// visit. The encrypted password goes into the account history, not the plain
					// one.
					PrefsUtil.putInt("discovery_show", response.getDiscoverType());
					PrefsUtil.putString("login_username", name);
					AppApplication.setUserId(CommonUtils.safeLong(response.getUid()));
					PrefsUtil.putString("account_bind_phone",response.getLoginName());
					HistoryAccountHandler.saveHistoryAccount(name, System.currentTimeMillis(), finalPassword,"");
					if (loginHelper == null) {
						loginHelper = new LoginFlow(LoginActivity.this, loginFrom);
					}
					// Request code 101 makes a later OK result finish this screen in
					// onActivityResult.
					loginHelper.login(response, 101);
				}



			}

		}, new MyResponseErrorListener(this) {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				AppApplication.setToken((String)null);
				// Network errors clear the token. The failure toast appears only when a network is
				// available.
				if (NetworkReceiver.isNetworkAvailable())
					CommonUtils.showToast(AppApplication.getInstance(), "登录失败");
			}

		});


		sendRequest(request);
	}

	/**
	 * Runs only from the register dialog and uses the current field contents. The password is
	 * built the same way as in login(), so a tagged password is sent without re-encrypting.
	 */
	private void doRegister() {
		final String name = usernameEdit.getText().toString();
		String psw = passwordEdit.getTag() == null ? passwordEdit.getText().toString() :
				passwordEdit.getTag().toString();
		String password = null;
		if (passwordEdit.getTag() == null) {
			try {
				password = CipherUtils.encrypt(
						name + "&FINGER&" + psw, "CIPHER_KEY_PLACEHOLDER");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			password = passwordEdit.getTag().toString();
		}
		ApiParam params = new ApiParam();
		params.setResponseClazz(RegisterV2CreateUserResponse.class);
		params.setUrl(MallApiUrls.REGISTER_CREATE_USER_URL);
		params.putParam("deviceInfo", CommonUtils.getDeviceInfoOfType(1));
		params.putParam("loginName",name);
		params.putParam("password",password);
		// This request also sends type 2 and the device id, which login() does not send.
		params.putParam("type", 2);
		params.putParam("registImei", new DeviceIdHelper(this).getDeviceId().toString());
		String finalPassword = password;
		ApiRequest request = new ApiRequest(params, new MyResponseListener(this) {

			@Override
			public void onResponse(Object response) {
				handleRegisterResponse( (RegisterV2CreateUserResponse ) response);
			}

			public void handleRegisterResponse(RegisterV2CreateUserResponse response) {
				super.onResponse(response);
				if (response.isSuccess()) {

					PrefsUtil.putInt("discovery_show", response.getDiscoverType());

					// The new uid is kept locally while the application's user id, roles and
					// current role are reset and only the new token is installed.
					userId = response.getUid();
					AppApplication.setUserId(0);
					AppApplication.setRoles(null);
					AppApplication.setCurrentRole(null);
					PrefsUtil.putString("account_bind_phone",response.getLoginName());
					AppApplication.setToken(response.getToken());
					HistoryAccountHandler.saveHistoryAccount(name, System.currentTimeMillis(), finalPassword,"");
					// The interest for role creation is chosen in order: a fixed interest from the
					// configuration, then an invite interest from the response, then 0. An invite
					// interest is first saved under keys that end with the new uid.
					if (CommonUtils.hasFixedInterest(LoginActivity.this)) {
						goToCreateRole(CommonUtils.getFixedInterestId((Context) LoginActivity.this));
					} else {
						final long iid = response.getIid();
						if (iid != 0) {
							PrefsUtil.putLong("invite_interest_id" + userId, iid);
							PrefsUtil.putString("invite_interest_name" + userId,
									response.getInterestName());
							goToCreateRole(iid);
						} else {
							goToCreateRole(0);
						}
					}
				}
			}

		}, new MyResponseErrorListener(this) {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}

		});

		sendRequest(request);
	}

	@Override
	protected void onDestroy() {
		// Each helper is released only if it was created.
		if (wxLoginHelper != null) {
			wxLoginHelper.release();
		}
		if (weiboLoginHelper != null) {
			weiboLoginHelper.release();
		}
		if (qqLoginHelper != null) {
			qqLoginHelper.cancelDialog();
		}
		if (loginHelper != null) {
			loginHelper.cancelTasks();
		}
		super.onDestroy();
	}
	
	private void showRegisterDialog() {
		final TextDialog dialog = new TextDialog().create(this);
		dialog.setTitle("该账号未注册，点击确定直接注册");
		dialog.addButton("取消", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Confirming closes the dialog and sends the registration request; cancelling only closes
		// the dialog.
		dialog.addButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				doRegister();
			}
		});
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus scrolls; losing focus does nothing.
		if (hasFocus) {
			scrollToBottom();
		}
	}
	
	private void goToCreateRole(long iid) {
		// When "from" is 2, earlier screens are finished first; this screen then returns RESULT_OK
		// and closes after starting role creation.
		if (loginFrom == 2) {
			finishPreviousActivities();
		}
		CreateRoleActivity.start(this, iid, userId, usernameEdit.getText()
				.toString());
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void scrollToBottom() {
		final ScrollView mScrollView = ((ScrollView) findViewById(R.id.scrollView));
		// The scroll to the bottom is posted with a 180 ms delay, not run at once.
		mScrollView.postDelayed(new Runnable() {
			public void run() {
				mScrollView.smoothScrollTo(0, mScrollView.getHeight());
			}
		}, 180);
	}

}
