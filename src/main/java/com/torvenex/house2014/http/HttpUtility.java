/*
 * Sends one form-encoded POST through the client from CustomerHttpClient and returns a two-element
 * array of the reply text and the listener passed in, which SimplePostRunable forwards to the
 * handler. Failures do not throw: timeouts become marker strings and other errors leave the text
 * null.
 */
package com.torvenex.house2014.http;

import com.torvenex.house2014.utils.MyLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

public class HttpUtility {
    /**
     * Being synchronized on the class, concurrent callers from several request threads run their
     * requests one at a time.
     */
    public synchronized static Object[] httpPostString(String url,
            List<NameValuePair> postdata,
            HttpPostUtil.HttpPostResultListener listener) {

        MyLog.sysout("请求的地址：" + url);

        // 默认返回值
        String result = null;

        try {
            HttpPost request = new HttpPost(url);

            // A null postdata sends the POST with no body.
            if (postdata != null) {
                UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(
                        postdata, "UTF-8");
                request.setEntity(postEntity);

                MyLog.sysout("请求的参数：" + postdata.toString());
            }

            HttpClient client = CustomerHttpClient.getHttpClient();

            HttpResponse response = client.execute(request);

            // Only status 200 reads the body, decoded as UTF-8; any other status leaves result
            // null.
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity(), "utf-8");
            }
        }
        // 连接超时
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // These markers are matched by SimplePostRunable.sendMessage to pick CONNECT_TIMEOUT
            // and SOCKET_TIMEOUT; both exception types extend IOException, so their catches must
            // stay ahead of it.
            result = "ConnectTimeoutException";
        }
        // 请求超时
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = "SocketTimeoutException";
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // objs[0] is the text or null and objs[1] the listener, the layout HttpPostUtil's handler
        // expects.
        Object[] objs = new Object[2];
        objs[0] = result;
        objs[1] = listener;

        return objs;
    }

}
