/*
 * Receives an init result as a type and a string, plus three session-change notices, two of which
 * carry a LoginBean.
 */
package com.tellarel.sdk.listener;

import com.tellarel.sdk.bean.LoginBean;

public interface InitListener {
	public void initListener(int type,String result);
	public void switchLogin(int type,LoginBean mLoginBean);//账号切换
	public void accountUpgrade(LoginBean mLoginBean);//游客升级
	public void outlog();//全局登出
}
