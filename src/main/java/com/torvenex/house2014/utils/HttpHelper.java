/*
 * Wraps each server call as a static method that builds form fields, posts them with HttpUtility
 * and parses the reply text as JSON. Endpoint URLs are static strings derived from URL_BASE when
 * the class loads. Every method except postHouseRepair sends the headers from getHeadValues. Each
 * call blocks until the response string is returned. ClientProtocolException, IOException and
 * JSONException are printed and give a null result, while other runtime errors, such as passing
 * too few arguments, reach the caller.
 */
package com.torvenex.house2014.utils;

import com.olive.tools.HttpUtility;
import com.olive.tools.android.DeviceUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	
	/**
	 * Read once from the house2014.url_base system property, with a fixed default, when the class
	 * initializes, and every URL field below is concatenated at that point. The base must end with
	 * '/', because paths such as users/checklogin.ashx are appended with no separator.
	 */
	public static String URL_BASE=System.getProperty("house2014.url_base", "https://api.house.example/");
	private static String URL_UserLogin=URL_BASE+"users/checklogin.ashx";
	private static String URL_GetUserInfo=URL_BASE+"users/memberinfo.ashx";
	private static String URL_GetOrderList=URL_BASE+"wuye/GetOrder.ashx";
	/**
	 * Same path as HttpAddress.URL_GetSms.
	 */
	private static String URL_GetAuthCode=URL_BASE+"sms/sendsms.ashx";
	private static String URL_RegisterUser=URL_BASE+"users/AddMember.ashx";
	private static String URL_GetUserHouseInfo=URL_BASE+"common/gethouse.ashx";
	private static String URL_GetNoticeTop=URL_BASE+"news/GetNoticeTop.ashx";
	private static String URL_GetAd=URL_BASE+"news/GetAD.ashx";
	public  static String URL_GetBoardDetail=URL_BASE+"news/GetNotice.ashx";//详情
	public static String URL_GetBoardList=URL_BASE+"news/GetNoticeList.ashx";
	public static String URL_GetItemList=URL_BASE+"common/pname.ashx";
	public static String URL_GetHouseItemList=URL_BASE+"wuye/GetPType.ashx";
	public static String URL_GetClubItemList=URL_BASE+"common/clubtype.ashx";
	public static String URL_PostHouseService=URL_BASE+"wuye/AddService.ashx";
	public static String URL_PostHouseClubService=URL_BASE+"wuye/AddClub.ashx";
	public static String URL_PostHouseRepair=URL_BASE+"wuye/AddRepair.ashx";
	/**
	 * Same path as HttpAddress.URL_AddRelease.
	 */
	public static String URL_PostSoldHouse=URL_BASE+"house/AddRelease.ashx";
	
	public static String URL_CheckVersion=URL_BASE+"common/checkversion.ashx";
	private static String URL_LaunchLogo=URL_BASE+"common/getstart.ashx";
	private static String URL_GetPname=URL_BASE+"wuye/getpname.ashx";
	private static String URL_GetAllPname=URL_BASE+"common/allpname.ashx";
	private static String URL_GetHouseNum=URL_BASE+"wuye/gethouse.ashx";
	
	// 公共请求参数，目前不添加任何参数
	private static void initCommonHead(List<NameValuePair> postData){
	}
	
	/**
	 * Builds a new map on each call, asking for a gzip reply and sending the current user agent
	 * from a fresh DeviceUtility.
	 */
	private static Map<String,String> getHeadValues(){
		Map<String,String> heads=new HashMap<String, String>();
		heads.put("Accept-Encoding", "gzip");
		heads.put("user-agent",new DeviceUtility().getCurrentUserAgent());
		return heads;
	}
	
	
	
	/**
	 * Posts the given pname to the wuye/gethouse endpoint and returns the parsed reply object, or
	 * null on failure.
	 */
	public static JSONObject getHouseList(String pname) {
		JSONObject result = null;
		try {
			System.out.println("进入了getPnameList");
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			postData.add(new BasicNameValuePair("pname", pname));
			String content = HttpUtility.httpPostString(URL_GetHouseNum, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends no fields of its own, so the reply does not depend on the caller.
	 */
	public static JSONObject getPnameList() {
		JSONObject result = null;
		try {
			System.out.println("进入了getPnameList");
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			String content = HttpUtility.httpPostString(URL_GetPname, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Same request shape as getPnameList, but to the common/allpname endpoint.
	 */
	public static JSONObject getAllPnameList() {
		JSONObject result = null;
		try {
			System.out.println("进入了getAllPnameList");
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			String content = HttpUtility.httpPostString(URL_GetAllPname, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
		 * @param date
		 * @param platform
		 * @param screenSize
		 * @return 服务器返回的数据，失败时为null
		 */
		public static JSONObject getLaunchLogo(String date,String platform,String screenSize) {
			// The argument names differ from the field names: date is sent as time, platform as
			// devicetoken and screenSize as picinfo.
			JSONObject result = null;
			try {
				System.out.println("进入了getLaunchLogo");
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				initCommonHead(postData);
				postData.add(new BasicNameValuePair("time", date));
				postData.add(new BasicNameValuePair("devicetoken", platform));
				postData.add(new BasicNameValuePair("picinfo", screenSize));
				String content = HttpUtility.httpPostString(URL_LaunchLogo, getHeadValues(),postData,"utf-8");
				result = new JSONObject(content);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
	/**
	 * Besides the three caller values, this always sends type=Android, whatever the arguments.
	 */
	public static JSONObject getCheckVersion(String Imei,String version,String versioncode) {
		JSONObject result = null;
		try {
			System.out.println("进入了getCheckVersion");
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			initCommonHead(postData);
			postData.add(new BasicNameValuePair("Imei", Imei));//imei
			postData.add(new BasicNameValuePair("Version", version));//app版本号
			postData.add(new BasicNameValuePair("versioncode", versioncode));//app版本代号
			postData.add(new BasicNameValuePair("type", "Android"));
			
			String content = HttpUtility.httpPostString(URL_CheckVersion, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
//	String uid			用户编号
//	String pname		小区名称
//	String name			业主姓名
//	String tel			联系电话
//	String ld			楼栋编号
//	String dy           单元编号
//	String hn			楼层
//	String type         类别
//	String img1~img3	图片文件存储路径（可选）
	public static JSONObject postHouseRepair(String... params) {
		// Needs at least eight values, indices 0 to 7 as listed above, and indices 8 to 10 are
		// optional image paths. A shorter array throws ArrayIndexOutOfBoundsException, which the
		// catches below don't handle, so it reaches the caller.
		JSONObject result = null;
		try {
			Map<String, String> postData = new HashMap<String, String>();
			String uId = params[0];
			postData.put("uid",uId);
			postData.put("pname", params[1]);
			postData.put("name", params[2]);
			postData.put("tel", params[3]);
			postData.put("ld", params[4]);
			postData.put("dy", params[5]);
			postData.put("hn", params[6]);
			postData.put("type", params[7]);
			// A slot beyond the array or holding null is skipped. For example, nine values with
			// params[8] set upload only img1, and a null at index 9 with index 10 set sends img3
			// without img2.
			Map<String, File> files = new HashMap<String, File>();
			if (params.length>8) {
				if (params[8] != null) {
					files.put("img1", new File(params[8]));
				}
			}
			if (params.length>9) {
				if (params[9] != null) {
					files.put("img2", new File(params[9]));
				}
			}
			if (params.length>10) {
				if (params[10] != null) {
					files.put("img3", new File(params[10]));
				}
			}
			// Sent as a multipart form through postForm, with fields from a HashMap in no fixed
			// order and without the getHeadValues headers.
			String content = HttpUtility.postForm(URL_PostHouseRepair, postData, files);
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
//	uid;pname小区编号;stime 开始时间;etime 结束时间;Type 服务类型编号;num 人数（整型）;Tel 联系电话;
	public static JSONObject postHouseClubService(String... params) {
		// The values are read before the try block, so an array shorter than seven throws
		// ArrayIndexOutOfBoundsException to the caller instead of returning null. num is sent as
		// the caller's string unchecked.
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("uid", params[0]));
		postData.add(new BasicNameValuePair("pname", params[1]));
		postData.add(new BasicNameValuePair("stime", params[2]));
		postData.add(new BasicNameValuePair("etime", params[3]));
		postData.add(new BasicNameValuePair("Type", params[4]));
		postData.add(new BasicNameValuePair("num", params[5]));
		postData.add(new BasicNameValuePair("Tel", params[6]));
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_PostHouseClubService, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
//	uid;pname小区编号;stime 开始时间;etime 结束时间;Type 服务类型编号;
//	xq 楼栋编号;dy 单元编号;hn 楼层编号;Tel 联系电话;
	public static JSONObject postHouseService(String... params) {
		// Needs nine values, read outside the try, so a shorter array throws to the caller.
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("uid", params[0]));
		postData.add(new BasicNameValuePair("pname", params[1]));
		postData.add(new BasicNameValuePair("stime", params[2]));
		postData.add(new BasicNameValuePair("etime", params[3]));
		postData.add(new BasicNameValuePair("Type", params[4]));
		postData.add(new BasicNameValuePair("xq", params[5]));
		postData.add(new BasicNameValuePair("dy", params[6]));
		postData.add(new BasicNameValuePair("hn", params[7]));
		postData.add(new BasicNameValuePair("Tel", params[8]));
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_PostHouseService, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Passes null instead of a field list, so no form fields are sent. A call with no arguments
	 * resolves to this overload, not the varargs one below, so which endpoint is hit depends on
	 * whether a pname is given.
	 */
	public static JSONObject getItemList() {
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_GetItemList, getHeadValues(),null,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reached when at least one argument or an explicit array is passed. It sends only params[0]
	 * as pname to the wuye/GetPType endpoint, and an explicit empty array throws an uncaught
	 * ArrayIndexOutOfBoundsException.
	 */
	public static JSONObject getItemList(String... params) {
		JSONObject result = null;
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("pname",params[0]));
			String  content = HttpUtility.httpPostString(URL_GetHouseItemList, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Like the no-argument getItemList, but for the club type endpoint.
	 */
	public static JSONObject getClubItemList() {
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_GetClubItemList,  getHeadValues(),null,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends pageIndex as Pageindex and pageSize as Pagecount. String.valueOf returns a String
	 * unchanged, but a null becomes the text null, so a null pageSize gives Pagecount=null.
	 */
	public static JSONObject getNoticeList(String uid,String pageIndex,String pageSize) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("uid", uid));
		postData.add(new BasicNameValuePair("Pageindex", String.valueOf(pageIndex)));
		postData.add(new BasicNameValuePair("Pagecount", String.valueOf(pageSize)));
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_GetBoardList, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Parses the reply as a JSON array, so a reply that is an object raises JSONException and null
	 * is returned.
	 */
	public static JSONArray getNoticeTop() {
		JSONArray result = null;
		try {
			String content = HttpUtility.httpPostString(URL_GetNoticeTop, getHeadValues(),null,"utf-8");
			result = new JSONArray(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same array handling as getNoticeTop, for the news/GetAD endpoint.
	 */
	public static JSONArray getAd() {
		JSONArray result = null;
		try {
			String content = HttpUtility.httpPostString(URL_GetAd, getHeadValues(),null,"utf-8");
			result = new JSONArray(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only params[0] is required, and missing trailing values are sent as empty strings. For
	 * example, getAddressHouse(t, p) posts Type=t and pname=p with building and unit empty. An
	 * empty array throws before the try.
	 */
	public static JSONObject getAddressHouse(String... params) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("Type", params[0]));
		postData.add(new BasicNameValuePair("pname", params.length>1?params[1]:""));
		postData.add(new BasicNameValuePair("building", params.length>2?params[2]:""));
		postData.add(new BasicNameValuePair("unit", params.length>3?params[3]:""));
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_GetUserHouseInfo, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Adds a fixed jointype value to every registration alongside the caller's three values.
	 */
	public static JSONObject registerUserInfo(String mobilenum,String username,String Password) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("mobilenum", mobilenum));
		postData.add(new BasicNameValuePair("Password", Password));
		postData.add(new BasicNameValuePair("username", username));
		postData.add(new BasicNameValuePair("jointype", "JT00013"));
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_RegisterUser, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * type is passed through unchanged to the SMS endpoint.
	 */
	public static JSONObject getAuthCode(String mobilenum,String type) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("mobilenum", mobilenum));
		postData.add(new BasicNameValuePair("type", type));
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_GetAuthCode, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A null uid or state is sent as the text null because of String.valueOf.
	 */
	public static JSONObject getOrderList(String uid,String state) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		postData.add(new BasicNameValuePair("state", String.valueOf(state)));
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_GetOrderList, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * As in getOrderList, a null uid becomes the text null.
	 */
	public static JSONObject getUserInfo(String uid) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_GetUserInfo, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Posts name and password to the login endpoint and returns the parsed reply, and a null in
	 * either is sent as the text null.
	 */
	public static JSONObject userLogin(String name,String password) {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("name", String.valueOf(name)));
		postData.add(new BasicNameValuePair("password",String.valueOf(password)));
		JSONObject result = null;
		try {
			String content = HttpUtility.httpPostString(URL_UserLogin, getHeadValues(),postData,"utf-8");
			result = new JSONObject(content);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
		
}
