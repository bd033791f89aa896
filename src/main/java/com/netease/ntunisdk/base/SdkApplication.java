/*
 * Gives the SdkBase channel, login, session, init, manager, logout, user-info and order methods
 * empty bodies or null results. A subclass then overrides only what it needs, mainly the
 * application attach and create hooks below, which also do nothing by default.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

public abstract class SdkApplication extends SdkBase {

	@Override
	public String getChannel() {
		return null;
	}

	@Override
	public String getLoginUid() {
		return null;
	}

	@Override
	public String getLoginSession() {
		return null;
	}

	public SdkApplication(Context ctx) {
		super(ctx);
	}

	@Override
	public void init(OnFinishInitListener listener) {}
	@Override
	public void openManager() {}
	@Override
	public void login() {}
	@Override
	public void logout() {}
	@Override
	public void upLoadUserInfo() {}
	@Override
	public void checkOrder(OrderInfo orderinfo) {}
	/**
	 * Each hook has a one-argument and a two-argument form, and both are empty, so a subclass can
	 * override either one.
	 */
	public void handleOnApplicationAttachBaseContext(Context baseContext) {}
	public void handleOnApplicationAttachBaseContext(Context baseContext, Application appCtx) {}
	public void handleOnApplicationOnCreate(Context appCtx) {}
	public void handleOnApplicationOnCreate(Context appCtx, Application app) {}

}
