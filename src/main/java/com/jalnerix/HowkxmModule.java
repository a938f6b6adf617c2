/*
 * React Native bridge module that forwards JavaScript calls to the static Dorberio client, turning
 * ReadableMap options into a Customer and an attribute map. The constructor stores the context in
 * a static field that every method reads. initializeSDK and show first confirm a current Activity
 * exists, then post their work to the UI queue thread. check runs on the bridge thread that called
 * it and blocks there until the server answers.
 */
package com.jalnerix;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.dorberio.knowhow.sdk.api.Dorberio;
import com.dorberio.knowhow.sdk.model.Customer;

@ReactModule(name = HowkxmModule.NAME)
public class HowkxmModule extends ReactContextBaseJavaModule {
  public static final String NAME = "yzwHowkxm";

  /**
   * Static, so the most recently constructed module's context is the one every instance uses.
   */
  private static ReactApplicationContext reactContext;
  private static final String CHECK_ERROR = "检查失败，请稍后重新";

  public HowkxmModule(ReactApplicationContext reactContext) {
    super(reactContext);
    HowkxmModule.reactContext = reactContext;
  }

  @ReactMethod
  public void initializeSDK(String appId, Promise promise) {
    // Dorberio.initializeSDK returns early unless it gets an Activity.
    if(reactContext == null || reactContext.getCurrentActivity() == null){
      promise.reject(new Exception("reactContext 为空不能初始化"));
      return;
    }
    reactContext.runOnUiQueueThread(() -> {
      Dorberio.initializeSDK(appId, reactContext.getCurrentActivity());
      // Resolves true even when setup failed, since Dorberio.initializeSDK only logs.
      promise.resolve(true);
    });
  }

  // 全局 identify
  @ReactMethod
  public void identify(ReadableMap map) {
    // No Promise is taken, so JavaScript gets no result; a null uid makes Dorberio.identify return
    // without a request.
    final Customer customer=new Customer();
    customer.setUid(map.getString("uid"));
    customer.setEmail(map.getString("email"));
    customer.setMobile(map.getString("phone"));
    customer.setName(map.getString("userName"));
    // extra becomes the customer's attribute map, sent as customerAttrValues.
    if(map.getMap("extra")!=null){
      customer.setCustomerAttrs(map.getMap("extra").toHashMap());
    }
    Dorberio.identify(customer);
  }

  // 检查可弹出
  @ReactMethod
  public void check(ReadableMap options,Promise promise) {
    try{
      String launchId=options.getString("launchId");
      final Customer customer=new Customer();
      customer.setUid(options.getString("uid"));
      if(options.getMap("extra")!=null){
        // Dorberio.check blocks until the response and returns false on any request failure, so
        // this resolves rather than rejects.
        promise.resolve(Dorberio.check(launchId, customer, options.getMap("extra").toHashMap()));
      }else{
        promise.resolve(Dorberio.check(launchId, customer, null));
      }
    }catch(IllegalViewOperationException e){
      // Only IllegalViewOperationException becomes a rejection with CHECK_ERROR; other exceptions
      // propagate.
      promise.reject(CHECK_ERROR,e);
    }
  }

  // 活动弹框
  @ReactMethod
  public void show(ReadableMap options, Promise promise) {
    if(reactContext == null || reactContext.getCurrentActivity() == null){
      promise.reject(new Exception("reactContext 为空不能初始化"));
      return;
    }
    reactContext.runOnUiQueueThread(() -> {
      String launchId=options.getString("launchId");
      final Customer customer=new Customer();
      customer.setUid(options.getString("uid"));
      if(options.getMap("extra")!=null){
        Dorberio.show(launchId, customer, options.getMap("extra").toHashMap());
      }else{
        Dorberio.show(launchId, customer, null);
      }
      // Resolves null once show returns, whether or not a dialog opened, since Dorberio.show only logs.
      promise.resolve(null);
    });
  }

  @Override
  public String getName() {
    return NAME;
  }
}
