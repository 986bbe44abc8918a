package com.lk.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Adapter that forwards each base-interface call to the PlatformState singleton; apart from its
 * own single instance it keeps no state.
 */
public class PluginInterface extends BasePluginInterface<PlatformState>
{
	private static PluginInterface instance = null;
	
	//获取单例接口
	public static PluginInterface getInstance() {
	
		// The instance is made on the first call and reused by every later call.
		if (instance == null) {
			instance = new PluginInterface();
		}
		Log.d("BasePluginInterface", "getInstance:");
		return instance;
	}
	
	/**
	 * 初始化接口
	 */
    @Override
	protected void init(Activity activity)
	{
		PlatformState.getInstance().init(activity);
	}
	
	/**
	 * 登录接口
	 */
	@Override
	protected void login(Activity activity, String ext)
	{
		PlatformState.getInstance().login();
	}
    
	@Override
	public void deinit()
	{
		// Tearing down the plugin is reported to the platform as leaving it.
		PlatformState.getInstance().onLeavePlatform();
	}
	
	/**
	 * 注销接口
	 */
	@Override
	public void logout(String useless)
	{
		PlatformState.getInstance().logout();
	}
	/**
	 * 用户中心接口
	 */
	@Override
	public void userCenter(String useless)
	{
		PlatformState.getInstance().onUserCenter();
	}
	
	/**
	 * 支付接口, 只使用订单号、金额和自定义信息
	 * @param orderID  订单号
	 * @param amount  金额
	 * @param customInfo  自定义信息
	 * @param productName  商品名称
	 * @param productDesc  商品描述
	 * @param productID  商品号
	 * @param rate         兑换比例
	 * @param notifyURL  回调地址
	 * @param ext  扩展信息
	 */
	@Override
	public void pay(String orderID, String amount, String customInfo,
            String productName, String productDesc, String productID, 
            String rate, String notifyURL, String ext) 
    {
		Log.d("LK_Platform", "orderId="+orderID);
		Log.d("LK_Platform", "amount="+amount);
		Log.d("LK_Platform", "customInfo="+customInfo);
		// The amount and order ID are passed on as the strings received, with no parsing or range
		// checks here.
		PlatformState.getInstance().pay(orderID, amount, customInfo);
	}
	
	/**
	 * 进入游戏接口, 把区服号和角色数据交给平台
	 * @param serverID 区服号
	 * @param json  角色信息
	 */
	@Override
	public void enterGame(String serverID, String json) 
	{
		Log.i("BasePluginInterface", "区服id：" + serverID + ";json:" + json);
		PlatformState.getInstance().enterGame(serverID, json);
	}

}
