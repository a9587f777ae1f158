/*
 * Runs a one-tap phone-number login for Lua code and returns the result to a Lua function handle.
 * Login first checks that the device can use verification, and if it cannot, it answers at once
 * with a failure message. Otherwise it rebuilds the portrait and landscape page configs through
 * setUIConfig and starts the SDK login on the game activity. The SDK listener then fills the
 * shared result object and sends it back. Every answer goes through callLuafunction, which calls
 * the handle on the Cocos GL thread and then releases it.
 */
package com.galvotor.island.ohanacn.jpush;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.zentetia.game.GameActivity;
import com.galvotor.island.ohanacn.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class JAuth {

	/**
	 * Lua function handle from the latest Login call. Each result goes to the function of the
	 * Login call it answers.
	 */
	private static int Callback_ID = -1;
    private static final String TAG = "--*--" + JAuth.class.getSimpleName();
	/**
	 * The value -1 marks no Lua function, and Callback_ID holds this same value until the first
	 * Login call.
	 */
	public static int INVALID_LUAFUNC = -1 ;

	public static void init() {

	}

	/**
	 * function is a Lua function handle owned by this call. callLuafunction releases it after
	 * delivering a result, so the caller must pass a fresh handle for each Login.
	 */
	public static void Login(int function) {

		Callback_ID = function ;
		Cocos2dxActivity pactivity =  GameActivity.getGameActivity();
		// One result object is shared with the listener below. It starts as code 0 with a generic
		// authentication-failed text, and each path sets code and content again before sending.
		final JLoginResult out = new JLoginResult() ;
		out.setCode(0);
		out.setContent("认证失败");
		Log.d(TAG, "["+"]jsontest1="+out.serialize());

		// When verification is not available, Lua gets code 0 and a message about needing a SIM
		// card and mobile data. The method then returns before any page config or SDK login is set
		// up.
		if (!JVerificationInterface.checkVerifyEnable(pactivity)) {
			out.setCode(0);
			out.setContent("您需要在设备内插入手机卡且连接数据网络才可使用一键登录功能");
			callLuafunction(function, out.serialize()) ;
			return;
		}
		// The page configs are rebuilt on every Login, so each attempt creates new views tied to
		// the current game activity.
		setUIConfig(true);
		final LoginSettings settings = new LoginSettings();
		settings.setAutoFinish(true);//设置登录完成后是否自动关闭授权页
		settings.setTimeout(15 * 1000);//设置拉取授权页超时时间
		// The listener reports whatever code and message the SDK gives, success or failure,
		// through the same handle that was passed to Login.
		JVerificationInterface.loginAuth(pactivity, true, new VerifyListener() {
			// 将认证结果码和信息回传给Lua
			@Override
			public void onResult(int code, String message, String operator,JSONObject jsonObj) {
				Log.d(TAG, "["+code+"]message=" + message + ", operator=" + operator);

				out.setCode(code);
				out.setContent(message);
				Log.d(TAG, "["+code+"]Authmessage="+out.serialize());
				// serialize runs here, before the post to the GL thread, so the string Lua
				// receives is fixed at this point even if out changes afterwards.
				callLuafunction(function, out.serialize());
			}
		}, new AuthPageEventListener() {
			@Override
			public void onEvent(int cmd, String msg) {
				// Auth page events are only logged and never reach Lua.
				Log.d(TAG, "[onEvent]. [" + cmd + "]message=" + msg);
			}
		});
	}
	/**
	 * The Lua state is driven from the Cocos GL thread, so the call is posted there.
	 * releaseLuaFunction runs right after it, which means the handle must not be used again once
	 * this task has run.
	 */
	private static  void callLuafunction(final int function, final String content) {
		Cocos2dxActivity pactivity =  GameActivity.getGameActivity();
		pactivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(function, content);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(function);
			}
		});
	}

	/**
	 * Builds the landscape auth page: a dialog theme with size values 500 and 350, a hidden
	 * navigation bar and a close button aligned to the right.
	 */
	private  static JVerifyUIConfig getLandscapeConfig(boolean isPortrait) {
		JVerifyUIConfig.Builder uiConfig = new JVerifyUIConfig.Builder();

		Cocos2dxActivity pactivity =  GameActivity.getGameActivity();
		List<PrivacyBean> privacyList = new ArrayList<PrivacyBean>();
		privacyList.add(new PrivacyBean("《花儿爱消除隐私协议》", "https://legal.example/private_hero.html", "隐私协议"));
		privacyList.add(new PrivacyBean("《花儿爱消除使用条款》", "https://legal.example/terms_hero.html", "使用条款"));
		//自定义关闭按钮
		ImageButton dialog_close_btn = new ImageButton(pactivity);
		dialog_close_btn.setImageResource(R.drawable.umcsdk_return_bg);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The rule pins the close button to the right edge of its parent, and the right margin of
		// 10 keeps it off that edge.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.setMargins(0,0,10,0);
		dialog_close_btn.setLayoutParams(layoutParams);

		// The vertical offsets keep the elements in order. The logo starts at 25 and is 70 high,
		// so it ends at 95, before the number field at 120, the slogan at 155 and the login button
		// at 180.
		uiConfig.setNavColor(0xff0086d0)
				.setAuthBGImgPath("main_bg")
				.setNavReturnBtnWidth(12)
				.setNavReturnBtnHeight(12)
				.setNavReturnBtnRightOffsetX(20)
				.setLogoWidth(70)
				.setLogoHeight(70)
				.setNumberColor(0xff333333)
				.setLogBtnText("本机号码一键登录")
				.setLogBtnTextColor(0xffffffff)
				.setLogBtnImgPath("umcsdk_login_btn_bg")
				.setPrivacyNameAndUrlBeanList(privacyList)
				.setAppPrivacyColor(0xff666666,0xff0085d0)
				.setUncheckedImgPath("umcsdk_uncheck_image")
				.setCheckedImgPath("umcsdk_check_image")
				.setSloganTextColor(0xff999999)
				.setLogoOffsetY(25)
				.setNumFieldOffsetY(120)
				.setSloganOffsetY(155)
				.setLogBtnOffsetY(180)
				.setPrivacyOffsetY(10)
				.setNavHidden(true)
				.setDialogTheme(500,350,0,0,false)
				.addCustomView(dialog_close_btn, true, new JVerifyUIClickCallback() {
					@Override
					public void onClicked(Context context, View view) {

					}
				});

		return uiConfig.build();

	}
	/**
	 * Builds the portrait auth page. Unlike the landscape page, it adds a centered loading image
	 * with an animation, bottom slide transitions, a login button width of 200 and a number size
	 * of 18, and it uses dialog values 300 and 390.
	 */
	private static  JVerifyUIConfig getPortraitConfig(boolean isPortrait) {
		Cocos2dxActivity pactivity =  GameActivity.getGameActivity();
		//授权页UI配置
		JVerifyUIConfig.Builder uiConfig = new JVerifyUIConfig.Builder();

		//自定义加载loading
		ImageView dialog_loading_view = new ImageView(pactivity);
		dialog_loading_view.setImageResource(R.drawable.umcsdk_load_dot_white);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialog_loading_view.setLayoutParams(layoutParams);
		// The animation is passed together with the loading view to setLoadingView below, so the
		// image and its motion are applied as a pair.
		Animation anim = AnimationUtils.loadAnimation(pactivity, R.anim.umcsdk_anim_loading);


		//自定义授权协议
		List<PrivacyBean> privacyList = new ArrayList<PrivacyBean>();
		privacyList.add(new PrivacyBean("《花儿爱消除隐私协议》", "https://legal.example/private_hero.html", "隐私协议"));
		privacyList.add(new PrivacyBean("《花儿爱消除使用条款》", "https://legal.example/terms_hero.html", "使用条款"));

		//自定义关闭按钮
		ImageButton dialog_close_btn = new ImageButton(pactivity);
		dialog_close_btn.setImageResource(R.drawable.umcsdk_return_bg);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		dialog_close_btn.setLayoutParams(layoutParams2);



		// The offsets sit slightly lower than on the landscape page: number field at 130, slogan
		// at 160 and button at 184. All of them stay below the logo, which ends at 25 + 70 = 95.
		uiConfig.setNavColor(0xff0086d0)
				.setAuthBGImgPath("main_bg")
				.setLogoWidth(70)
				.setLogoHeight(70)
				.setNavReturnBtnWidth(12)
				.setNavReturnBtnHeight(12)
				.setNavReturnBtnRightOffsetX(20)
				.setNumberColor(0xff333333)
				.setLogBtnText("本机号码一键登录")
				.setLogBtnTextColor(0xffffffff)
				.setLogBtnImgPath("umcsdk_login_btn_bg")
				.setPrivacyNameAndUrlBeanList(privacyList)
				.setAppPrivacyColor(0xff666666,0xff0085d0)
				.setUncheckedImgPath("umcsdk_uncheck_image")
				.setCheckedImgPath("umcsdk_check_image")
				.setSloganTextColor(0xff999999)
				.setLogoOffsetY(25)
				.setNumFieldOffsetY(130)
				.setSloganOffsetY(160)
				.setLogBtnOffsetY(184)
				.setLogBtnWidth(200)
				.setNumberSize(18)
				.setPrivacyState(false)
				.setNavTransparent(false)
				.setPrivacyOffsetY(5)
				.setNeedCloseAnim(true)//设置是否需要授权页关闭时的过渡动画
				.setNeedStartAnim(true)//设置是否需要授权页拉起时的过渡动画
				.setNavHidden(true)
				.overridePendingTransition(R.anim.activity_slide_enter_bottom, R.anim.activity_slide_exit_bottom)
				.setDialogTheme(300,390,0,0,false)
				.setLoadingView(dialog_loading_view,anim)
				.addCustomView(dialog_close_btn, true, new JVerifyUIClickCallback() {
					@Override
					public void onClicked(Context context, View view) {

					}
				});
		return uiConfig.build();
	}
	/**
	 * The SDK receives both pages in one call, portrait first and landscape second.
	 */
	private static void setUIConfig(boolean isPortrait) {
		//调用接口配置横竖屏授权页
		JVerifyUIConfig portrait = getPortraitConfig(isPortrait);
		JVerifyUIConfig landscape = getLandscapeConfig(isPortrait);
		JVerificationInterface.setCustomUIWithConfig(portrait,landscape);
	}
}
