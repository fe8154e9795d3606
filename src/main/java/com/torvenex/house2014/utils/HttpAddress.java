/*
 * Holds endpoint URLs as public static strings, each made by appending a server path to
 * HttpHelper.URL_BASE. Reading any field first runs HttpHelper's static initialization, so the
 * base is fixed at that moment, and these strings are not rebuilt if URL_BASE is reassigned later.
 */
package com.torvenex.house2014.utils;

public class HttpAddress {
	public static String URL_AddDeliverAddress=HttpHelper.URL_BASE+"users/AddDeliveryaddress.ashx";
	public static String URL_GetDeliverAddress=HttpHelper.URL_BASE+"users/GetDeliveryaddress.ashx";
	public static String URL_GetMessageList=HttpHelper.URL_BASE+"news/GetNewsList.ashx";
	public static String URL_SubmitFeedback=HttpHelper.URL_BASE+"common/AddMessage.ashx";
	public static String URL_UpdatePassWord=HttpHelper.URL_BASE+"users/updatepassword.ashx";
	public static String URL_UpdateContractPhone=HttpHelper.URL_BASE+"users/UpdateMobile.ashx";
	/**
	 * Same path as HttpHelper's URL_GetAuthCode, so both reach one SMS endpoint.
	 */
	public static String URL_GetSms=HttpHelper.URL_BASE+"sms/sendsms.ashx";
	public static String URL_GetOwner=HttpHelper.URL_BASE+"users/GetOwner.ashx";
	public static String URL_AddOwner=HttpHelper.URL_BASE+"users/AddOwner.ashx";
	public static String URL_GetMessageDetail=HttpHelper.URL_BASE+"news/GetNews.ashx";//消息公告详情
	public static String URL_GetPrice=HttpHelper.URL_BASE+"wuye/GetPrice2.ashx";
	public static String URL_AddMoney=HttpHelper.URL_BASE+"wuye/AddMoney2.ashx";
	public static String URL_CheckDHM=HttpHelper.URL_BASE+"wuye/CheckDHM.ashx";//兑换码查询
	/**
	 * Same path as HttpHelper.URL_PostSoldHouse.
	 */
	public static String URL_AddRelease=HttpHelper.URL_BASE+"house/AddRelease.ashx";//业主出售房屋
	public static String URL_GetGoods=HttpHelper.URL_BASE+"club/GetGoods.ashx";
	public static String URL_GetGoodsInfo=HttpHelper.URL_BASE+"club/GetGoodsInfo.ashx";
	public static String URL_setpassword=HttpHelper.URL_BASE+"users/setpassword.ashx";
	/**
	 * Same path as HttpHelper's URL_GetAllPname.
	 */
	public static String URL_allpname=HttpHelper.URL_BASE+"common/allpname.ashx";
	public static String URL_OrderCancle=HttpHelper.URL_BASE+"wuye/changestate.ashx";
	public static String URL_DelDeliveryaddress=HttpHelper.URL_BASE+"users/DelDeliveryaddress.ashx";
	public static String URL_UpdateDeliveryaddress=HttpHelper.URL_BASE+"users/UpdateDeliveryaddress.ashx";
}
