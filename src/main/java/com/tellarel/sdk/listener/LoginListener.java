/*
 * Receives a login state code together with the resulting LoginBean.
 */
package com.tellarel.sdk.listener;

import com.tellarel.sdk.bean.LoginBean;

public interface LoginListener {
	public void loginListener(int loginstate,LoginBean mLoginBean);
}
