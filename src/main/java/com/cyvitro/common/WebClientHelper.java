/*
 * Sends form requests over HTTP POST to a set of server handler files and reports the results to
 * the UI through an android.os.Handler. Each SetParams_ method builds the fields for one request,
 * and most name the operation in a "func" field. PostForUser, UpdateInfo, PostForVersion and
 * PostForVerifyCode pass those fields to PostHttpClient with their own handler name. Each then
 * sends the reply body as a Message under the caller's Success code, or FailInfo under the Fail
 * code. execute blocks until the server answers, so these calls belong on a background thread, and
 * the Handler carries the result to its Looper's thread.
 */
package com.cyvitro.common;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WebClientHelper {

    /**
     * Base of every request address; IpAddrHandle adds the Interface/ folder, and the handler
     * names below are appended to that.
     */
    public static final String IpAddr = "https://service.example:8088/CyviTro/";

    public static final String IpAddrHandle = IpAddr + "Interface/";
    /**
     * Handler file names used as the last path part; each Post method picks one, e.g. PostForUser
     * posts to IpAddrHandle followed by UserHandle.
     */
    private static final String UserHandle = "PhoneCallHandle.ashx";// 用户操作
    private static final String SmsHandle = "VerifyCodeHandle.ashx";// 验证码
    private static final String InfoHandle = "UpdateInfoHandle.ashx";// 更新相关信息
    private static final String VersionHandle = "VersionHandle.ashx";// 版本检查
    /**
     * Built from IpAddr, not IpAddrHandle, so it lies outside the Interface/ folder.
     */
    public static final String UpdateVersionPath = IpAddr + "/Download/cyvitro_version.xml";

    public static WebClientHelper WebClientHelper = new WebClientHelper();


    /**
     * Same flow as PostForUser but against VersionHandle; Success and Fail are the caller's own
     * what codes, and 0 is already taken by the offline message.
     */
    public static void PostForVersion(Context context, List<NameValuePair> params, int Success, int Fail,
                                      String FailInfo, android.os.Handler mHandler) {

        // The offline check comes first, so no request is tried. The Message always uses what 0
        // with a fixed text, whatever Success and Fail are, so a caller that picks 0 for either
        // cannot tell the cases apart.
        if (!Common.isNetworkAvailable(context)) {
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = "无法连接网络 请检查WiFi或数据是否开启";
            msg.arg1 = 0;
            msg.arg2 = 0;
            mHandler.sendMessage(msg);

        } else {


            // Null means the request could not be built or sent; that case and any status other
            // than 200 both go to the Fail branch below.
            HttpResponse httpResponse = PostHttpClient(params, VersionHandle);
            try {
                // Only exactly 200 counts as success, so a 204 or a redirect takes the Fail path.
                // The body is decoded as UTF-8 unless the response declares its own charset.
                if ((httpResponse != null) && (httpResponse.getStatusLine().getStatusCode() == 200)) {
                    // 取出回应字符串
                    String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    Message msg = mHandler.obtainMessage();
                    msg.what = Success;
                    msg.obj = response;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    Logger.i("应答", response);
                } else {
                    // 更新界面显示
                    Message msg = mHandler.obtainMessage();
                    msg.what = Fail;
                    msg.obj = FailInfo;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    Logger.i("应答", FailInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Reached if reading the body throws. obtainMessage(what, obj) gives the same what
                // and obj as the explicit form above, with arg1 and arg2 left at 0.
                mHandler.sendMessage(mHandler.obtainMessage(Fail, FailInfo));
            }

        }
    }

    /**
     * 请求用户接口
     *
     * @param params
     * @param Success
     * @param Fail
     * @param FailInfo
     * @param mHandler
     */
    public static void PostForUser(final Context context, List<NameValuePair> params, int Success, int Fail,
                                   String FailInfo, android.os.Handler mHandler) {

        // context is read only by this network check; the rest of the method needs just params and
        // the Handler.
        if (!Common.isNetworkAvailable(context)) {
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = "无法连接网络 请检查WiFi或数据是否开启";
            msg.arg1 = 0;
            msg.arg2 = 0;
            mHandler.sendMessage(msg);

        } else {


            // Every call posts to UserHandle; what differs between calls is only the field list,
            // such as the one from SetParams_UserLogin whose func is login.
            HttpResponse httpResponse = PostHttpClient(params, UserHandle);
            try {
                if ((httpResponse != null) && (httpResponse.getStatusLine().getStatusCode() == 200)) {
                    // 取出回应字符串
                    String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    // 更新界面显示
                    Message msg = mHandler.obtainMessage();
                    msg.what = Success;
                    msg.obj = response;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    Logger.i("应答", response);
                } else {
                    // 更新界面显示
                    Message msg = mHandler.obtainMessage();
                    msg.what = Fail;
                    msg.obj = FailInfo;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    Logger.i("应答", FailInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mHandler.sendMessage(mHandler.obtainMessage(Fail, FailInfo));
            }


        }

    }

    /**
     * 请求更新接口
     *
     * @param params
     * @param Success
     * @param Fail
     * @param FailInfo
     * @param mHandler
     */
    public static void UpdateInfo(Context context, List<NameValuePair> params, int Success, int Fail,
                                  String FailInfo, android.os.Handler mHandler) {

        // Same as PostForUser except that the target is InfoHandle; the three wrappers that take a
        // Context differ only in that name.
        if (!Common.isNetworkAvailable(context)) {
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = "无法连接网络 请检查WiFi或数据是否开启";
            msg.arg1 = 0;
            msg.arg2 = 0;
            mHandler.sendMessage(msg);

        } else {

            HttpResponse httpResponse = PostHttpClient(params, InfoHandle);
            try {
                if ((httpResponse != null) && (httpResponse.getStatusLine().getStatusCode() == 200)) {
                    // 取出回应字符串
                    String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    // 更新界面显示
                    Message msg = mHandler.obtainMessage();
                    msg.what = Success;
                    msg.obj = response;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    Logger.i("应答", response);
                } else {
                    // 更新界面显示
                    Message msg = mHandler.obtainMessage();
                    msg.what = Fail;
                    msg.obj = FailInfo;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    Logger.i("应答", FailInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mHandler.sendMessage(mHandler.obtainMessage(Fail, FailInfo));
            }

        }

    }

    /**
     * 验证码接口
     *
     * @param params
     * @param Success
     * @param Fail
     * @param FailInfo
     * @param mHandler
     */
    public static void PostForVerifyCode(List<NameValuePair> params, int Success,
                                         int Fail, String FailInfo, android.os.Handler mHandler) {

        // Unlike the other wrappers there is no network check and no Context, so an offline device
        // ends in the Fail branch through a null response rather than the what 0 message.
        HttpResponse httpResponse = PostHttpClient(params, SmsHandle);
        try {
            if ((httpResponse != null) && (httpResponse.getStatusLine().getStatusCode() == 200)) {
                // 取出回应字符串
                String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                // 更新界面显示
                if (Success != -1) {
                    // Passing -1 as Success or Fail suppresses that outcome's message entirely,
                    // e.g. Success -1 with Fail 5 notifies only on failure; the other wrappers
                    // have no such opt-out.
                    Message msg = mHandler.obtainMessage();
                    msg.what = Success;
                    msg.obj = response;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    Logger.i("应答", response);
                }
            } else {
                // 更新界面显示
                if (Fail != -1) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = Fail;
                    msg.obj = FailInfo;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    mHandler.sendMessage(msg);
                    Logger.i("应答", FailInfo);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The -1 opt-out covers exceptions too, so with Fail -1 a failure while reading the
            // body is only printed.
            if (Fail != -1) {
                mHandler.sendMessage(mHandler.obtainMessage(Fail, FailInfo));
            }
        }

    }

    /**
     * Get请求.
     *
     * @return
     */
    public static HttpResponse GetHttpClient() {
        // Sends a GET with no parameters to UserHandle; any exception is swallowed and yields
        // null, which callers must check before reading the status.
        HttpResponse httpResponse = null;
        try {
            // 使用HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 使用Get
            HttpGet httpGet = new HttpGet(StringUtils.join(IpAddrHandle, UserHandle));
            // 执行请求，而后服务器处理信息并返回到httpResponse.
            httpResponse = httpclient.execute(httpGet);
        } catch (Exception ex) {
            // 网络出错
        }

        return httpResponse;
    }


    /**
     * Post请求.
     *
     * @param params     key-value形式的参数值
     * @param PassSuffix 接口文件名，添加在IpAddrHandle末尾
     * @return
     */
    public static HttpResponse PostHttpClient(List<NameValuePair> params, String PassSuffix) {
        // Stays null if building the body, connecting or sending fails, so callers treat null as a
        // failed request.
        HttpResponse httpResponse = null;
        try {
            // 使用HttpClient
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");// 语言的编码格式
            // A new client for each call, so no connections or cookies carry over between
            // requests.
            HttpClient httpclient = new DefaultHttpClient();
            // StringUtils.join with two arguments concatenates them with no separator, so
            // PassSuffix must be a bare file name such as VersionHandle.ashx.
            HttpPost httpPost = new HttpPost(StringUtils.join(IpAddrHandle, PassSuffix));
            httpPost.setEntity(entity);

            // 执行请求，而后服务器处理信息并返回到httpResponse.
            httpResponse = httpclient.execute(httpPost);
        } catch (Exception ex) {
            // 网络出错
            Logger.i("http错误", ex.getMessage());
        }

        return httpResponse;
    }




    /**
     * Login fields: func login, then telephone, pwd and imei. None of the builders check their
     * input; each value goes into the list as passed.
     */
    public static List<NameValuePair> SetParams_UserLogin(String UserName, String Pwd, String IMEI) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "login"));
        params.add(new BasicNameValuePair("telephone", UserName));
        params.add(new BasicNameValuePair("pwd", Pwd));
        params.add(new BasicNameValuePair("imei", IMEI));
        return params;
    }

    /**
     * 注册
     */
    public static List<NameValuePair> SetParams_UserSignIn(String Telephone, String Pwd,
                                                           String NickName, String IMEI) {
        // Same fields as login plus nickname, with func sign.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "sign"));
        params.add(new BasicNameValuePair("telephone", Telephone));
        params.add(new BasicNameValuePair("pwd", Pwd));
        params.add(new BasicNameValuePair("nickname", NickName));
        params.add(new BasicNameValuePair("imei", IMEI));
        return params;
    }

    /**
     * 检测手机号是否有效.
     *
     * @param Telephone
     * @return
     */
    public static List<NameValuePair> SetParams_CheckTelephone(String Telephone) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "checktelephone"));
        params.add(new BasicNameValuePair("telephone", Telephone));
        return params;
    }

    /**
     * 退出登录.
     *
     * @return
     */
    public static List<NameValuePair> SetParams_UserLogOut(String Telephone,
                                                           String IMEI) {
        // Sends imei along with telephone, as login does.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "logout"));
        params.add(new BasicNameValuePair("telephone", Telephone));
        params.add(new BasicNameValuePair("imei", IMEI));
        return params;
    }

    /**
     * 获取手机号是否注册.
     *
     * @param Telephone 用户电话
     * @return
     */
    public static List<NameValuePair> SetParams_TelephoneHasSign(String Telephone) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "telephonehassign"));
        params.add(new BasicNameValuePair("telephone", Telephone));
        return params;
    }


    /**
     * 修改密码
     *
     * @param Telephone 用户电话
     * @param Pwd       用户新密码
     * @return
     */
    public static List<NameValuePair> SetParams_UserChangePwd(String Telephone, String Pwd) {
        // changepwd carries only the telephone and the new password, while SetParams_UpdatePwd
        // sends both old and new.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "changepwd"));
        params.add(new BasicNameValuePair("telephone", Telephone));
        params.add(new BasicNameValuePair("pwd", Pwd));

        return params;
    }


    /**
     * 检测验证码
     *
     * @param Telephone
     * @return
     */
    public static List<NameValuePair> SetParams_CheckVerifyCode(String Telephone, String code) {
        // Pairs the telephone with the code the user entered, under the name verifycode.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "checkverifycode"));
        params.add(new BasicNameValuePair("telephone", Telephone));
        params.add(new BasicNameValuePair("verifycode", code));

        return params;
    }


    /**
     * 获取短信验证码
     *
     * @param Telephone
     * @return
     */


    public static List<NameValuePair> SetParams_GetVerifyCode(String Telephone) {
        // Only two fields: func getverifycode and the telephone.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "getverifycode"));
        params.add(new BasicNameValuePair("telephone", Telephone));

        return params;
    }

    /**
     * 更改昵称
     *
     * @param Telephone
     * @param NickName
     * @return
     */
    public static List<NameValuePair> SetParams_UpdateNickName(String Telephone, String NickName) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "updatenickname"));
        params.add(new BasicNameValuePair("telephone", Telephone));
        params.add(new BasicNameValuePair("nickname", NickName));

        return params;
    }


    /**
     * 更改密码
     *
     * @param Telephone
     * @param OldPwd    旧密码
     * @param NewPwd    新密码
     * @return
     */
    public static List<NameValuePair> SetParams_UpdatePwd(String Telephone, String OldPwd, String NewPwd) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("func", "updatepwd"));
        params.add(new BasicNameValuePair("telephone", Telephone));
        // These two field names are capitalised, unlike the lower-case names elsewhere, and are
        // sent exactly as spelled.
        params.add(new BasicNameValuePair("OldPwd", OldPwd));
        params.add(new BasicNameValuePair("NewPwd", NewPwd));

        return params;

    }

    /**
     * 检查版本
     *
     * @param Telephone
     * @param VersionCode
     * @param Imei
     * @return
     */
    public static List<NameValuePair> SetParams_CheckVersion(String Telephone, String VersionCode, String Imei) {
        // The only builder with no func field, and imei comes first; PostForVersion sends it to
        // VersionHandle, so the endpoint alone identifies the request.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("imei", Imei));
        params.add(new BasicNameValuePair("telephone", Telephone));
        params.add(new BasicNameValuePair("versioncode", VersionCode));
        return params;
    }
}
