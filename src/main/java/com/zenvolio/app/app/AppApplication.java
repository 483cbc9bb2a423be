/*
 * Application subclass that wires app-level classes into the core library at startup and sends
 * users to their entry screens. attachBaseContext installs MultiDex, and onCreate then registers
 * handler, activity and dialog classes through static setters in core, so shared code can open app
 * screens. Both initContext overloads override BaseApplication hooks. One opens the integral
 * top-up screen; the other first tries a saved Weibo session and then opens either a guide screen
 * or the login screen.
 */
package com.zenvolio.app.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.login.weibo.WeiboLogin;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app.module.base.integral.activity.PayIntegralActivity;
import com.zenvolio.app.module.contacts.activity.PersonalProfileActivity;
import com.zenvolio.app.module.shopping.activity.signin.GuideViewActivity;
import com.zenvolio.app.module.shopping.util.BusinessNoticeHandler;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.app.cardaction.CardActionHandler;
import com.zenvolio.app.deeplink.UrlSchemeHandler;
import com.zenvolio.app.view.dialog.OutdoorCardShare;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.jsbridge.BridgeWebClient;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.launch.ActivityLauncher;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.share.CardShareDialogFactory;

public class AppApplication extends BaseApplication {

	/** Refresh flags read by the list screens in onResume. */
	public static boolean dataChanged;
	public static boolean needRefresh;
	public static boolean refreshOnResume;

	/**
	 * Opens the integral top-up screen (the feed adapters' "not enough coins" dialog). Expects an
	 * Activity context: unlike initContext(Context, boolean), this adds no FLAG_ACTIVITY_NEW_TASK.
	 */
	@Override
	public void initContext(Context context) {
		Intent inte = new Intent();
		inte.setClass(context, PayIntegralActivity.class);
		context.startActivity(inte);
	}

	/**
	 * Sends the user to the start of sign-in. It tries a login with the saved Weibo token only
	 * when the context is a BaseActivity2. It opens GuideViewActivity when the company_type string
	 * resource equals "15", and LoginActivity otherwise. The "from" extra is 2 whenever showGuide
	 * is true; otherwise it is 3 for the guide screen and 4 for the login screen. For example, a
	 * build whose company_type is not "15" with showGuide false opens LoginActivity with from=4.
	 */
	@Override
	public void initContext(Context context,boolean showGuide) {
		if(context instanceof BaseActivity2){
			new WeiboLogin((BaseActivity2)context,null).loginWithSavedToken();
		}
		Intent intent;
		if(TextUtils.equals(context.getString(R.string.company_type), "15")){
			intent = new Intent(context, GuideViewActivity.class);
			if (showGuide) {
				intent.putExtra("from", 2);
			} else {
				intent.putExtra("from", 3);
			}
		}else {
			intent = new Intent(context, LoginActivity.class);
			if (showGuide) {
				intent.putExtra("from", 2);
			} else {
				intent.putExtra("from", 4);
			}
		}
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context, such as the Application itself or a Service.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex has to be installed here, before onCreate runs, so that classes in secondary
		// dex files can be loaded.
		android.support.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// These calls fill static hooks in core, so they must run before any core code that relies
		// on them dispatches actions or launches these screens.
		ActionDispatcher.setHandlerClass(CardActionHandler.class);
        RoleIntentFactory.setActivityClass(PersonalProfileActivity.class);
        BridgeWebClient.setHanlderUrlClazz(UrlSchemeHandler.class);
		ActivityLauncher.setTargetActivity(IndexActivity.class);
		CardShareDialogFactory.setShareDialogClass(OutdoorCardShare.class);
		ChatService.setSystemNoticeListener(new BusinessNoticeHandler());

	}

}
