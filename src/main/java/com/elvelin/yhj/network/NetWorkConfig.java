/*
 * Holds the server endpoint addresses as mutable static strings shared across the app. Each
 * endpoint is the current IP plus the project name pre (kept together in path) plus a relative
 * endpoint, assembled by updateUrls. The static block runs updateUrls once at class load, after
 * IP, pre and path have their initial values. Changing IP or pre later leaves every endpoint stale
 * until updateUrls is called again. The nested GetInfo class holds the fixed parameter name and
 * value used with the getInfo request.
 */
package com.elvelin.yhj.network;

public class NetWorkConfig {
    
    /**
     * Like each endpoint field without an initializer, it stays null until updateUrls runs, and it
     * is overwritten every time that method runs.
     */
    public static String GetCouponsCount;

    /** 用户选择商店提交后,是否发放优惠券IP */
    public static String sendCoupon;
    /** 用户查询时，判断是否发放优惠券IP */
    public static String checkSendCoupon;
    /**升级APK地址*/
    public static String apkUrl;
    /**分享APK地址*/
    public static String shareAPK;
    /**卖家请求地址*/
    public static String saleRequest;

    /**
     * Points to an HTML page under path rather than to a .do interface.
     */
    public static String bannerUrl;
    /**配置文件中的IP*/
    public static String IP = "http://app.mall.example/";
    /**路径中的项目名称*/
    public static String pre = "b2bmobile/";
    /**要用到的所有请求路径*/
    public static String path=IP+pre;

    static {
        // Static initializers run in textual order, so IP, pre and path are already set here. An
        // initializer added to any endpoint field declared below this block would run later and
        // overwrite the value updateUrls just assigned.
        updateUrls();
    }

    //登陆
    /**用户登陆地址*/
    public static String loginUrl;
    /**用户注册地址*/
    public static String registerUrl;

    // 首页
    /** 首页滚动图片 */
    public static String homePics;
    /** 首页信息 */
    public static String HomeInfos;

    // 商城页
    /** 精品推荐 */
    public static String SEARCH_HOT;
    /** 获取搜索关键词 */
    public static String SEARCH_KEYWORD;
    /** 商城列表数据 */
    public static String PHONE_LIST;
    /** 机型品牌筛选 */
    public static String BRAND_FILTRATE;
    /** 机型详情 */
    public static String PHONE_DETAILS;
    /** 机型筛选 */
    public static String PHONE_FILTRATE;
    /** 配件列表 */
    public static String PARTS_LIST;
    /** 配件详情 */
    public static String PARTS_DETAILS;
    /** 卖家虚拟机型 */
    public static String SELLER_GOODS;
    /** 获取所有订单信息 */
    public static String AllOrders;
    /** 订单详情*/
    public static String ALL_ORDERS_DETAILS;

    /** 热门商家推荐 */
    public static String recommendedShops;
    /** 所有商家推荐 */
    public static String allRecommendedShops;

    // 购物车
    /** 添加商品到购物车 */
    public static String ADD_SHOPPINGCART;
    /** 获取购物车列表 */
    public static String GetShoppingcart;

    /**查询地区的地址 */
    public static String getAreaUrl;
    /**查询市区的地址 */
    public static String getCityUrl;
    /**查询省市的地址 */
    public static String getProvinceUrl;
    /**查询的验证码*/
    public static String getValidateCode;
    /** 联系人电话--客服电话 */
    public static String getMobile;
    /**地址*/
    public static String addressUrl;
    /**修改密码*/
    public static String reSetPwdUrl;
    /**删除地址*/
    public static String delAddrUrl;
    /**设置默认地址*/
    public static String setDefalutAddressUri;
    /**添加地址*/
    public static String addNewAddress;
    /**改变购物车的信息*/
    public static String updateShopCart;
    /**取得购物车里的内容*/
    public static String getShoppingCartListUrl;
    /**删除购物车*/
    public static String delShopCart;
    /**取得确认支付信息*/
    public static String getConfirmOrder;
    /**取得发票信息*/
    public static String getInvoiceInfo;
    /**添加发票信息*/
    public static String addInvoiceInfo;
    /**支付*/
    public static String confirmOrder;
    /**版本信息*/
    public static String versionInfo;
    
    public static String getCompanyProducts;//获取卖家商品
    /** 查询日清机  */
    public static String queryDailyPhoneInfo;
    // ProductByID
    public static String queryProductInfo;

    public static String uploadImage;
    
    /**
     * 获取买家信息
     */
    public static String qryBuyerInfo;
    /**
     * 保存买家信息
     */
    public static String saveBuyerInfo;
    /**
     * 注册前的校验
     */
    public static String validAccountInfo;
    
    /**
     * 查询消息推送
     */
    public static String qryMsgPushList;
    /**
     * 修改消息推送的查看标志
     */
    public static String modifyMsgPush;
    /**
     * 检查有无最新推送消息
     */
    public static String hasNewMsgPush;
    /**
     * 删除消息
     */
    public static String deleteMsgPush;
    /**
     * 查询省份
     */
    public static String qryProvince;
    /**
     * 查询订单货到付款标识
     */
    public static String queryOrderCanSupportPayOffline;
    /**
     * 取消订单
     */
    public static String recallOrder;
    /**
     * 取得首页的图片的地址
     */
	public static String getBanner;
	/**
     * 无线支付JD提交订单接口， 得到请求网页URL 【京东申请支付】
     */
	public static String prepareJDpay;
	/**
	 * 支付返回信息，改变本系统状态
	 */
	public static String JDpaySuccessSync;
	/**
     * pc得到支付信息，改变本系统状态
     */
	public static String JDpaySuccessSyncForWeb;
	/**
     * 支付返回信息，改变本系统状态
     */
	public static String JDpayFailForWeb;
    /**
     * 无线支付JD提交订单接口， 得到请求网页URL 【京东申请支付】[测试用]
     */
	public static String prepareJDpayForWeb;
	/**在线客服接口*/
    public static String onlineCustomerService;
	/** 操作日志接口 */
    public static String operationLog;
	/** 测试接口 */
	public static String test1;
	
	public static String searchCompany;
	
	public static String getCompanyBrands;
	
	public static String getCompanyPartsCategories;
	
	public static String getTownUrl;//获取乡镇
	
	public static String activeSellingModelList;//机型活动列表
	
	public static String shopRecommendedList;//热门商家推荐
	
	public static String activeWearPartsList;//活动的优惠维修件列表
	
	public static String queryAreasOfRecommendedShop;//查询推荐商店地址
	
	public static String getStoreProperties;//获取个人信息
	
	public static String getInfo;//首页广告接口
	/**
	 * Not derived from path: updateUrls sets it to a fixed address in both branches of its IP
	 * check.
	 */
	public static String imgPre;//图片地址前缀
	/**定义统一的Key和Value*/
	public static class GetInfo{
	    /**
	     * Request parameter name for the getInfo endpoint; the value used for sharing is the
	     * constant below.
	     */
	    public final static String PARAM_KEY = "key";
	    public final static String VALUE_OF_KEY_SHARE = "0";//分享
	}

	/**
	 * 特供
	 */
	public static String specailSupport;

	/**
	 * 登录方式
	 * */
	public static String userLoginMethod;

	/**
	 * Rebuilds path from IP and pre, then reassigns every endpoint from it; call it after changing
	 * either. Both IP and pre end with '/', so the relative parts here start without one. For
	 * example, loginUrl becomes IP + "b2bmobile/" + "interface/Android2/userLogin.do".
	 */
	public static void updateUrls(){
		// Must come first: every assignment below reads path and would otherwise use the address
		// from before IP or pre changed.
		path=IP+pre;
		// A trailing '?' leaves the address ready for a query string to be appended; endpoints
		// without it end at the .do name.
		homePics= path+"interface/Android/IndexShow.do?";
		getBanner=path+"interface/Android/queryBanner.do";
		queryAreasOfRecommendedShop = path+"interface/Android/queryAreasOfRecommendedShop.do";
		activeSellingModelList = path+"interface/Android/activeSellingModelList.do";
		shopRecommendedList = path+"interface/Android/shopRecommendedList.do";
		activeWearPartsList = path+"interface/Android/activeWearPartsList.do";
		HomeInfos= path+"interface/Android/ActiveList.do?";
		// This and specailSupport point to HTML pages, not .do interfaces.
		bannerUrl=path+"act/act.html";
		specailSupport = path+"special/list.html";
		SEARCH_HOT= path+"interface/Android/GetHotSearch.do?";
		SEARCH_KEYWORD= path+"interface/Android/Search.do?";
		PHONE_LIST= path+"interface/Android/GetSJlist.do?";
		PARTS_LIST= path+"interface/Android/GetPJlist.do?";
		BRAND_FILTRATE= path+"interface/Android/GetBrand.do?";
		PHONE_DETAILS= path+"interface/Android/queryProductDetail.do?";
		PHONE_FILTRATE= path+"interface/Android/productDetailList.do?";
		PARTS_DETAILS= path+"interface/Android/peijianDetail.do?";
		SELLER_GOODS= path+"interface/Android/GetListByCompanyID.do?";
		// The interface folder (Android, Android1 or Android2) varies per endpoint and must match
		// the server exactly; both order endpoints sit under Android1.
		AllOrders= path+"interface/Android1/myOrderList.do?";
		ALL_ORDERS_DETAILS = path+"interface/Android1/getOrderDetailById.do";

		ADD_SHOPPINGCART= path+"interface/Android1/saveShoppingCart.do?";
		// Same address as getShoppingCartListUrl below; both names point to
		// getShoppingCartList.do.
		GetShoppingcart= path+"interface/Android1/getShoppingCartList.do?";
		GetCouponsCount= path+"interface/Android1/getBuyerCoupons.do?";
		loginUrl=path+"interface/Android2/userLogin.do";
		checkSendCoupon=path+"interface/Android1/checkSendCoupon.do?";
		sendCoupon=path+"interface/Android1/sendCoupon.do?";
		// A downloadable APK file rather than an interface; shareAPK below is the HTML download
		// page.
		apkUrl=path+"apk/YHJ.apk";
		// Unlike the others, this address already ends in a query parameter name after '?', with
		// no '=' or value.
		getProvinceUrl=path+"interface/Android2/getProvince.do?provinceCode";
		getCityUrl=path+"interface/Android2/getCity.do";
		getAreaUrl=path+"interface/Android2/getCounty.do";
		getValidateCode=path+"interface/Android2/sendMessage.do";
		registerUrl=path+"interface/Android2/registerBuyerInfo.do";
		qryBuyerInfo=path+"interface/Android2/qryBuyerInfo.do";
		saveBuyerInfo=path+"interface/Android2/saveBuyerInfo.do";
		addressUrl=path+"interface/Android1/queryB2bBuyeAddr.do?";
		getMobile=path+"interface/Android2/getContactMobile.do?";
		reSetPwdUrl=path+"interface/Android2/changePWD.do?";
		delAddrUrl=path+"interface/Android1/deleteBuyeAddr.do?";
		setDefalutAddressUri=path+"interface/Android1/setBuyerDefaultAddr.do?";
		addNewAddress=path+"interface/Android1/addOrEditBuyeAddr.do?";
		getShoppingCartListUrl=path+"interface/Android1/getShoppingCartList.do?";
		updateShopCart=path+"interface/Android1/updateShoppingCart.do?";
		delShopCart=path+"interface/Android1/deleteShoppingCart.do?";
		getConfirmOrder=path+"interface/Android1/getOrderConfirmList.do?";
		getInvoiceInfo=path+"interface/Android1/getInvoiceinfoByBuyerId.do?";
		addInvoiceInfo=path+"interface/Android1/addOrEditInvoiceinfo.do?";
		validAccountInfo=path+"interface/Android2/checkRegisterInformation.do?";
		confirmOrder=path+"interface/Android1/saveOrder.do?";
		versionInfo=path+"interface/Android/appVersionInfo.do?";
		// This and shareAPK carry their meaning only in trailing comments; like the rest, they are
		// rebuilt from path on every call.
		saleRequest = path+"interface/Android2/getNews.do";//销售请求
		shareAPK = path+"apk/down.html";//分享APK地址
		uploadImage = path+"interface/Android1/upload.do";//上传图片
		qryMsgPushList = path+"interface/Android1/qryMsgPushList.do";
		modifyMsgPush = path+"interface/Android1/modifyMsgPush.do";
		hasNewMsgPush = path+"interface/Android1/hasNewMsgPush.do";
		deleteMsgPush = path+"interface/Android1/deleteMsgPush.do";
		// Uses a different interface (Android1/queryProvince.do) from getProvinceUrl
		// (Android2/getProvince.do).
		qryProvince = path+"interface/Android1/queryProvince.do";
		queryOrderCanSupportPayOffline = path+"interface/Android1/queryOrderCanSupportPayOffline.do";
		queryDailyPhoneInfo = path+"interface/Android/queryDailyPhoneInfo.do";
		
		queryProductInfo = path+ "interface/Android/queryProductInfo.do";
		getCompanyProducts = path+ "interface/Android/getCompanyProducts.do";
		recallOrder = path+ "interface/Android1/recallOrder.do";
		prepareJDpay = path+ "interface/Android1/prepareJDpay.do";
		prepareJDpayForWeb = path+ "interface/Android1/prepareJDpayForWeb.do";
		JDpaySuccessSyncForWeb = path+ "interface/Android1/JDpaySuccessSyncForWeb.do";
		JDpayFailForWeb = path+ "interface/Android1/JDpayFailForWeb.do";
		JDpaySuccessSync = path+ "interface/Android1/JDpaySuccessSync.do";
		test1 = path+ "interface/Android1/test1.do";
		recommendedShops = path+"interface/Android/recommendedShops.do"; //hot shops
		allRecommendedShops = path+"interface/Android/allRecommendedShops.do";

		getCompanyBrands = path+ "interface/Android/getCompanyBrands.do";
		getCompanyPartsCategories = path+ "interface/Android/getCompanyPartsCategories.do";
		searchCompany = path+ "interface/Android/searchCompany.do";

		userLoginMethod = path+ "interface/Android2/userLoginMethod.do";
		onlineCustomerService = path+ "interface/Android2/onlineCustomerService.do";
		operationLog = path+ "interface/Android/operationLog.do";
		getTownUrl = path+"interface/Android2/getTown.do";
		getStoreProperties=path+"interface/Android2/getStoreProperties.do";
		// NetWorkConfig.path is the same static field as path, set at the top of this method.
		getInfo = NetWorkConfig.path + "interface/Android/getInfo.do";

		// Compares by content with equals; both branches assign the same fixed prefix, so imgPre
		// does not change whatever IP holds.
		if(IP.equals("http://www.mall.example/")){
		    imgPre = "http://www.mall.example/b2b/uploadimage/";
		}
		else{
		    imgPre = "http://www.mall.example/b2b/uploadimage/";
		}
	}


}
