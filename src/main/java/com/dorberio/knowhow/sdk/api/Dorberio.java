/*
 * Static client that registers the device with a remote campaign service, keeps the session token
 * it returns and opens a web dialog for a campaign. initializeSDK must run first: it stores the
 * Activity, the device id as client id and the app id, then init pings the server for the first
 * token. check, identify and show post maps built from that shared state to endpoints under
 * DOMAIN. Each request runs on one shared single-thread executor while the caller blocks on its
 * Future. preview opens a dialog for a given url without any request.
 */
package com.dorberio.knowhow.sdk.api;

import a.a.a.a.a.a_2;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.dorberio.knowhow.sdk.model.Customer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class Dorberio {
    /**
     * Each endpoint URL is DOMAIN followed by the app id and the endpoint name, so the value needs
     * its trailing slash; a JVM system property overrides the default.
     */
    private static final String DOMAIN = System.getProperty("dorberio.domain", "https://api.dorberio.com/sdk/v1/");
    private static final String VERSION = "v1.0.5";
    private static final a_2 CONFIG = new a_2();
    /**
     * One worker thread runs every network call, so requests run one at a time in submit order
     * while each caller blocks in Future.get.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * buildHeaderMap reads this context's package name, so a request made while it is null throws
     * inside the task.
     */
    private static Context sdkContext;

    private Dorberio() {}

    /**
     * clientId and campaignId are always put (possibly null), customerUid only with a customer,
     * extraAttrs only for a non-empty map.
     */
    private static Map<String, Object> buildPostMap(String id, Customer customer, Map<String, Object> customerAttrs){
        Map<String, Object> ret = new HashMap<>();
        ret.put("clientId", getClientId());
        ret.put("campaignId", id);
        if(customer != null){
            ret.put("customerUid", customer.uid);
        }
        if(customerAttrs != null && customerAttrs.size() != 0){
            ret.put("extraAttrs", customerAttrs);
        }
        return ret;
    }

    public static boolean check(String id, Customer customer, Map<String, Object> customerAttrs){
        // A missing token only logs; the request still goes out, without an Authorization header.
        if(getToken() == null){
            Log.w("DORBERIO_SDK_LOG", "调用check接口时 token为空，请检查日志");
        }
        Future<JSONObject> f = executor.submit(() -> a.a.a.a.c.a_2.a(String.format(DOMAIN + "%s/check", getAppId()), buildPostMap(id, customer, customerAttrs), buildHeaderMap(getToken())));
        try {
            JSONObject resp = f.get();
            if(resp != null){
                // Any non-null response replaces the token, even with success false; a response
                // without a token key stores null.
                setToken(parseToken(resp));
                // A missing success key throws JSONException, which the catch turns into false.
                return resp.getBoolean("success");
            }
        } catch (Exception e) {
            Log.w("DORBERIO_SDK_LOG", "调用check 失败，原因是：" + e.getLocalizedMessage());
        }
        return false;
    }

    public static void enableDebugMode(){
        CONFIG.d = true;
    }

    private static String getAppId(){
        return CONFIG.a;
    }

    /**
     * Returns the response and stores its token only when success is true; a null response,
     * success false or any exception gives null.
     */
    private static JSONObject getCampaign(String id, Customer customer, Map<String, Object> customerAttrs){
        Future<JSONObject> f = executor.submit(() ->  a.a.a.a.c.a_2.a(String.format(DOMAIN + "%s/distribute", getAppId()), buildPostMap(id, customer, customerAttrs), buildHeaderMap(getToken())));
        try {
            JSONObject resp = f.get();
            if(resp == null ){
                return null;
            }
            if(resp.getBoolean("success")){
                setToken(parseToken(resp));
                return resp;
            }
        } catch (Exception e) {
            Log.w("DORBERIO_SDK_LOG", "调用show 失败，原因是：" + e.getLocalizedMessage());
        }
        return null;
    }

    private static String getClientId(){
        return CONFIG.c;
    }

    private static String getToken(){
        return CONFIG.b;
    }

    /**
     * A null customer throws NullPointerException here, before any request.
     */
    public static void identify(Customer customer){
        if(customer.uid == null){
            Log.w("DORBERIO_SDK_LOG", "identify 的时候uid需要是必传的");
            return;
        }
        Future<String> f = executor.submit(() -> {
            String url = String.format(DOMAIN + "%s/identify", getAppId());
            Map<String, Object> param = new HashMap<>();
            param.put("clientId", getClientId());
            param.put("customerUid", customer.uid);
            // name is sent even when null, while email, mobile and attrs are left out when absent.
            param.put("customerName", customer.name);

            if(customer.email != null){
                param.put("customerEmail", customer.email);
            }
            if(customer.mobile != null){
                param.put("customerMobile", customer.mobile);
            }

            if(customer.attrs != null && customer.attrs.size() != 0){
                param.put("customerAttrValues", customer.attrs);
            }

            JSONObject resp = a.a.a.a.c.a_2.a(url, param, buildHeaderMap(getToken()));
            return parseToken(resp);
        });
        try {
            String token = f.get();
            // Unlike check, a missing token leaves the stored one unchanged.
            if(token != null){
                setToken(token);
            }
        } catch (ExecutionException|InterruptedException e) {
            Log.e("DORBERIO_SDK_LOG", "调用identify 失败，原因是：" + e.getLocalizedMessage()+",失败会导致当前用户信息无法传递以及后续免打扰会有影响");
        }
    }


    /**
     * Authorization is added only for a non-null token, which lets init send its first ping
     * unauthenticated.
     */
    private static Map<String, String> buildHeaderMap(String token){
        Map<String, String> headers = new HashMap<>();
        headers.put("x-identity", getPackageName());
        if(token != null){
            headers.put("Authorization", token);
        }
        return headers;
    }

    /**
     * 初始化 SDK 的网络流
     */
    private static void init() throws InterruptedException, ExecutionException {
        Future<String> f = executor.submit(() -> {
            String url = String.format(DOMAIN + "%s/ping", getAppId());
            Map<String, Object> param = new HashMap<>();
            param.put("clientId", getClientId());
            return parseToken(a.a.a.a.c.a_2.a(url, param, buildHeaderMap(null)));
        });
        String token = f.get();
        if(token == null ){
            // Thrown on the caller's thread and only logged by initializeSDK, leaving the SDK
            // without a token.
            throw new RuntimeException("get token fail");
        }
        CONFIG.b = token;
    }

    public static void initializeSDK(String appId, Context context) {
        try {
            if(!(context instanceof Activity)){
                Log.w("DORBERIO_SDK_LOG", "初始化sdk传入的 context 必须是Activity的子类，否则无法显示问卷弹框");
                return;
            }
            // sdkContext, client id and app id must be set before init, because its request reads
            // all three.
            sdkContext = context;
            setClientId(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            setAppId(appId);
            init();
            Log.d("DORBERIO_SDK_LOG", "Dorberio SDK version: " + VERSION);
        }
        catch (Exception e) {
            Log.e("DORBERIO_SDK_LOG", "初始化sdk失败,原因是：" + e.getLocalizedMessage());
        }
    }

    public static boolean isDebugMode(){
        return CONFIG.d;
    }

    /**
     * An empty url returns at once and a null url throws; the context replaces sdkContext without
     * the Activity check of initializeSDK.
     */
    public static void preview(String url, String backgroundColor, Context context){
        if(url.length() == 0){
            return;
        }
        sdkContext = context;
        Log.d("DORBERIO_SDK_LOG", "Dorberio SDK version: " + VERSION);
        url = appendParam(url, "mode=preview&closeable=1");
        new a.a.a.a.b.a_2(context, url, backgroundColor).create();
    }

    // 按 url 是否已有查询串选择 ? 或 & 拼接参数
    private static String appendParam(String url, String param){
        // Example: x?a=1 becomes x?a=1&closeable=1, and x becomes x?closeable=1.
        if(url.contains("?")){
            return url + "&" + param;
        }
        return url + "?" + param;
    }

    private static String getPackageName() {
        return sdkContext.getPackageName();
    }

    private static String parseToken(JSONObject resp){
        if(resp == null){
            return null;
        }
        try {
            // A missing token key throws JSONException, which is printed and turned into null.
            return resp.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void setAppId(String appId){
        CONFIG.a = appId;
    }

    private static void setClientId(String clientId){
        CONFIG.c = clientId;
    }

    private static void setToken(String token){
        CONFIG.b = token;
    }

    /**
     * 展示优化弹框
     * @param id 任务明细id
     */
    public static void show(String id , Customer customer, Map<String, Object> customerAttrs) {
        // Only sdkContext is checked, so after a failed init the request still goes out with
        // whatever token is stored.
        if(sdkContext == null){
            Log.e("DORBERIO_SDK_LOG", "SDK未正确初始化，无法调用show方法");
            return;
        }
        JSONObject json = getCampaign(id, customer, customerAttrs);
        if(json != null){
            try {
                String url = appendParam(json.getString("url"), "closeable=1");
                // If any level of this path is missing, the exception is logged and no dialog
                // opens.
                String background = json.getJSONObject("campaignSetting").getJSONObject("widget").getJSONObject("colorScheme").getString("background");
                new a.a.a.a.b.a_2(sdkContext, url, background).create();
            } catch (Exception e) {
                Log.w("DORBERIO_SDK_LOG", "调用show接口出错，原因是：" + e.getLocalizedMessage());
            }
        }
    }
}
