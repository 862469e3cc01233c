/*
 * Hosts a map page from the app's assets in a WebView and links it to native features in both
 * directions. The page calls methods on the "contact" bridge object, and each of these only posts
 * a message code to mHandler. handleMsg then does the native work and answers by loading
 * "javascript:" URLs into the same WebView. Compass heading from the accelerometer and magnetic
 * sensors, GPS updates and a local broadcast receiver also feed the page. Sensors and location are
 * requested in onResume and released in onPause or onDestroy, and a version check started in
 * onCreate reports back through the same handler.
 */
package com.cyvitro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellano.cyvitro.R;
import com.cyvitro.common.ActivityCollector;
import com.cyvitro.common.CheckVersionHelper;
import com.cyvitro.common.Common;
import com.cyvitro.common.Dialog_CustomDialog;
import com.cyvitro.common.GpsLocationListener;
import com.cyvitro.common.LocalReceiver;
import com.cyvitro.control.DateUtils;
import com.cyvitro.control.LinkagePicker;
import com.cyvitro.db.DBHelper;
import com.cyvitro.model.Person;

import java.util.ArrayList;
import java.util.Calendar;

public class AC_Main extends AC_Base {

	/**
	 * Message codes for handleMsg; each value selects one switch branch, so they have to stay
	 * distinct from each other.
	 */
	private static final int webview = 10; 
	private static final int HideTitle=16;
	private static final int ShowTitle=17;
	
	private static final int choosetime = 15;
	
	private static final int UPDATE_NONEED = 100;
	private static final int UPDATE_CLIENT = 101;
	private static final int GET_UNDATEINFO_ERROR = 102;
	private static final int DOWN_ERROR = 103;
	private static final int CheckVersionResult = 104;
	private static final int UPDATE_ForceUpdate = 106;
	
	/**
	 * Dialog id used by the back key with showDialog and matched in onCreateDialog; it is separate
	 * from the message codes above.
	 */
	private static final int APP_EXIT = 4;	
	
	private static final int	DipToPx				= 18;
	private static final int	WebToApp_WebLoadDone= 19;
	private static final int	WebToApp_GetTelephone= 20;
	private static final int	WebToApp_AdsLink= 21;
	
	private AppTitleBar app_title = null;
	private WebView webView;
	boolean blockLoadingNetworkImage = false;
	private Dialog loadingProgressDialog = null;

	private CheckVersionHelper cvHelper;
	 private GpsLocationListener gpslocation;
	 private LocalReceiver localReceiver;
	 private IntentFilter intentFilter;
	 private LocalBroadcastManager localBroadcastManager;
	 /**
	  * Local asset page loaded once in onCreate; its script calls the bridge methods and receives
	  * the javascript: calls made in handleMsg and calculateOrientation.
	  */
	 private String link="file:///android_asset/WebMap.html";
	 
      //定义sensor管理器   
      private SensorManager sm; 
      //重力感应和磁场对象   
      private Sensor mSensor;
      private Sensor aSensor;
      //创建一个重力感应变化矩阵  
      float accelerometerValues[]=new float[3];  
      //创建一个磁场变化矩阵  
      float magneticFieldValues[]=new float[3];  
       
    @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  
		  // requestWindowFeature has to come before setContentView, or the platform throws.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.activity_main);

		  ActivityCollector.finishWelCome();
		  ActivityCollector.addActivity(this);
		  app_title = (AppTitleBar) findViewById(R.id.AppTitleBar);
		  
		  webView = (WebView) findViewById(R.id.webView); 
		  WebSettings webSettings = webView.getSettings();
		  //设置WebView属性，能够执行Javascript脚本
		  webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); 
		  webSettings.setDomStorageEnabled(true); //加入该句启用DomStorage会话存储
		  webSettings.setBlockNetworkImage(false);//确保webView的图片在所有机型上都能正常加载，放在负责load逻辑的loadDataWithBaseURL或loadUrl之前。
		  webSettings.setAllowFileAccess(true);//设置可以访问文件
		  webSettings.setGeolocationEnabled(true);//设置启用地理定位
		  webSettings.setJavaScriptEnabled(true); //JS总开关
		  webSettings.setBuiltInZoomControls(true); //启用内置缩放装置
		  webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //JS在HTML里面设置新窗口会被执行
		  blockLoadingNetworkImage = true;
		  
		  // Bridge exposed to the page as "contact"; only @JavascriptInterface methods are
		  // callable from script. WebView calls them on its own bridge thread, so each one only
		  // posts a message and leaves views and WebView calls to handleMsg. Exceptions are
		  // printed, not thrown back into the page.
		  final class getMyLocation {
			    @JavascriptInterface   
			    public void ChooseTime() {
			    	 try {
					     Message msg = new Message();
					     msg.what = choosetime;
					     mHandler.sendMessage(msg);
					    }
					    catch (Exception e) {
					     e.printStackTrace();
					    }
			    }
			    @JavascriptInterface  
			    public void HideTitle() {
			    	 try {
			    		 Message msg = SetMsg(HideTitle, null, 0, 0);
			    		 mHandler.sendMessage(msg);
					    }
					    catch (Exception e) {
					     e.printStackTrace();
					    }
			    }
			    @JavascriptInterface  
			    public void ShowTitle() {
			    	 try {
			    		 Message msg = SetMsg(ShowTitle, null, 0, 0);
			    		 mHandler.sendMessage(msg);
					    }
					    catch (Exception e) {
					     e.printStackTrace();
					    }
			    }
			    @JavascriptInterface  
			    public void DipToPx() {
			    	 try {
			    		 Message msg = SetMsg(DipToPx, null, 0, 0);
			    		 mHandler.sendMessage(msg);
					    }
					    catch (Exception e) {
					     e.printStackTrace();
					    }
			    }

			    @JavascriptInterface  
			    public void WebLoadDone() {
			    	 try {
			    		 Message msg = SetMsg(WebToApp_WebLoadDone, null, 0, 0);
			    		 mHandler.sendMessage(msg);
					    }
					    catch (Exception e) {
					     e.printStackTrace();
					    }
			    }
			    
			    @JavascriptInterface  
			    public void GetTelephone() {
			    	 try {
			    		 Message msg = SetMsg(WebToApp_GetTelephone, null, 0, 0);
			    		 mHandler.sendMessage(msg);
					    }
					    catch (Exception e) {
					     e.printStackTrace();
					    }
			    }
			    
			    @JavascriptInterface  
			    public void adslink(String link) {
			    	 try {
			    		 Message msg = SetMsg(WebToApp_AdsLink, link, 0, 0);
			    		 mHandler.sendMessage(msg);
					    }
					    catch (Exception e) {
					     e.printStackTrace();
					    }
			    }
			    }       
		 webView.addJavascriptInterface(new getMyLocation(), "contact");  
		  // Every URL load is intercepted and true is returned, so the WebView never navigates
		  // away from the map page by itself. Only tel: links act, opening the dialer with the
		  // number filled in but not placing the call.
		  webView.setWebViewClient(new WebViewClient() {  
		       @Override  
		       public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		    	   if(url.startsWith("tel:"))
		   		   {
		    		    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));  
		    		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		    AC_Main.this.startActivity(intent);
		   		   }
		       	return true;
		       }  
		       
		       // Closes the loading dialog shown right after loadUrl in onCreate, and keeps
		       // network images unblocked once the page is done.
		       public void onPageFinished(WebView view, String url) {
		           if(loadingProgressDialog != null)
		           {
		        	   loadingProgressDialog.dismiss();
		           }
		           WebSettings webSettings = view.getSettings();
		           webSettings.setBlockNetworkImage(false);
		         }
		   });
		 
		  webView.setWebChromeClient(new WebChromeClient()
		   {
			  
				// Grants geolocation to any origin that asks, without keeping the grant (third
				// argument false), so the page gets the position with no user prompt.
				public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) 
				{
			        callback.invoke(origin, true, false);
			        super.onGeolocationPermissionsShowPrompt(origin, callback);      
				}

		   });
		  
		  webView.loadUrl(link); 
		  loadingProgressDialog = Dialog_CustomDialog.Builder.createLoadingDialog(mContext, "地图加载中，请稍后...");
		  loadingProgressDialog.show();

			intentFilter = new IntentFilter();
			intentFilter
					.addAction("com.wellano.cyvitro.LOCAL_RECEIVER");
			// The receiver is given the WebView and listens for this one action only; this
			// registration is paired with unregisterReceiver in onDestroy.
			localReceiver = new LocalReceiver(webView);
			localBroadcastManager = LocalBroadcastManager
					.getInstance(this);
			localBroadcastManager.registerReceiver(localReceiver,
					intentFilter);
			// The checker gets mHandler, and the update codes in handleMsg (CheckVersionResult,
			// UPDATE_CLIENT, UPDATE_ForceUpdate) call back into this same instance.
			cvHelper = new CheckVersionHelper(mContext, mHandler, Common.sTelephone, Common.sIMEI);	
			cvHelper.getNewCheckVersionTask();
		   
		 }
    

    /**
     * Builds a rotation matrix from the latest accelerometer and magnetic readings, takes the
     * azimuth in degrees (-180 to 180), and shifts it by 90 degrees into 0 to 360 for the page.
     * For example, 0 becomes 90, -90 becomes 0, and -180 becomes 270 through the second branch.
     */
    private void calculateOrientation() {    
        float[] values = new float[3];    
        float[] R = new float[9];    
          
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);    
          
        SensorManager.getOrientation(R, values);    
        float finalRotation = (float) Math.toDegrees(values[0]);
        
        if (finalRotation >= -90) {
        	//-90~0度 ->0~90
        	finalRotation+=90;
        }
        else if (finalRotation < -90) {
        	// Adding 450 is +90 plus a full turn: -91 becomes 359 instead of -1, keeping the
        	// result non-negative.
        	finalRotation+=450;
        }
        
        if(webView != null)
        {
        	//通过Javascript把旋转角度传给网页显示
        	webView.loadUrl("javascript:showRotation("+finalRotation+")");
        	
        }
	}
     
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AC_Main.class);
        context.startActivity(intent);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	if(sm!=null){ 
    	    //注销listener   
    	    sm.unregisterListener(myListener);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	webView.stopLoading();
    	webView.destroy();
    	if(sm!=null){ 
    	    //注销listener   
    	    sm.unregisterListener(myListener);
    	}
    	// Location updates are requested on every resume but removed only here, when the activity
    	// is destroyed.
    	if (gpslocation != null)
		{
			gpslocation.removeUpdates(gpslocation);
		}
    	localBroadcastManager.unregisterReceiver(localReceiver);
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
		  //get the current location at the beginning
		 
		  if (gpslocation == null) {
			  gpslocation = new GpsLocationListener(mContext, webView);
		  }
		  gpslocation.requestLocationUpdates(gpslocation);
    			  
    	  //初始化SensorManager服务   
           sm = (SensorManager) getSystemService(SENSOR_SERVICE);
           //实例化重力感应传感器对象   
           aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
           //实例化磁场传感器对象   
           mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
           //注册listener监听   
           sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
           sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
           
           // Pushes one heading at once, before sensor events arrive, from whatever the arrays
           // hold at this point.
           calculateOrientation(); 
           
           // IsMapOk is set only when the page reports it has loaded, so ads restart on later
           // resumes and not on the first one during loading.
           if (Common.IsMapOk)
           {
        	   webView.loadUrl("javascript:AppToWeb_RestartAds()");
           }
           
    	
    }
    
    /**  
     * 传感器监听，数值变化时重新计算方向  
     *   
     */  
    final SensorEventListener myListener = new SensorEventListener() {   
        @Override   
        public void onSensorChanged(SensorEvent sensorEvent) {   
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)   
                magneticFieldValues = sensorEvent.values;   
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)   
                accelerometerValues = sensorEvent.values;   
            calculateOrientation(); 
        }   
        @Override   
        public void onAccuracyChanged(Sensor sensor, int accuracy) {   
        }   
    };   
    
	 @Override
	 protected void handleMsg(Message msg) {
	  switch (msg.what) { 
	  case UPDATE_NONEED:
		  break;
	  case GET_UNDATEINFO_ERROR:
		  break;
	  case DOWN_ERROR: 
		  showTextForShortTime("下载新版本失败");     
		  break;
	  case CheckVersionResult:
		  String VersionResult = (String) msg.obj;
		  cvHelper.CheckVersionResultHandle(VersionResult); 
		  break;
	  case UPDATE_CLIENT: 
		  cvHelper.showUpdataDialog(); 
		  break;
	  case UPDATE_ForceUpdate:
		  cvHelper.downLoadApk();  
		  break;
	   case webview:   
		   	String info = (String) msg.obj; 
		   	// The text is wrapped in single quotes inside the JavaScript call, so showLocation
		   	// receives it as a string literal.
		   	webView.loadUrl("javascript:showLocation('"+info+"')");
		    break;
	   case ShowTitle:
		   app_title.setVisibility(View.VISIBLE);
		   
		   break;
		   
	   case HideTitle:
		   app_title.setVisibility(View.GONE);
		   break;
		   
	   case DipToPx:
		   int	dipValue = 40;
		   // Converts a fixed 40 dp into pixels for this screen's density; at a density of 2.0 the
		   // page receives 80.
		   int	pixelValue = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,this.getResources().getDisplayMetrics());
		   webView.loadUrl("javascript:GetDipToPx("+pixelValue+")");
		   
		   break;
		   
	   case WebToApp_WebLoadDone:
		   
			Common.IsMapOk = true;
			
			// The page gets the stored first position only when firstLat is positive, as one call
			// with latitude, longitude, bearing and phone number.
			if(Common.firstLat > 0)
			{
				webView.loadUrl("javascript:AppToWeb_showLocation("+Common.firstLat+","+
						Common.firstLng+","+
						Common.firstBearing+",'"+
						Common.sTelephone+"')");
			}
	
			// The page is told only when GPS or network is off, and it receives both flags.
			if(!Common.IsGpsOK || !Common.IsNetworkOk)
			{
				webView.loadUrl("javascript:AppToWeb_NoticeGpsSwitch("+Common.IsGpsOK+","+Common.IsNetworkOk+")");
			}
		   break;
		   
	   case WebToApp_GetTelephone:
		   
		   // When no number is cached, it is filled from the stored login record. With no record
		   // it stays empty and nothing is sent to the page.
		   if(Common.sTelephone.isEmpty())
			{
				DBHelper dbHelper = new DBHelper(mContext,"CyviTro.db",null,1);
				Person per = dbHelper.getLoginInfo(); 
				
				if(per != null)
				{
					Common.sTelephone = per.getTelephone();
				}
			}
			
			if(!Common.sTelephone.isEmpty())
			{
				webView.loadUrl("javascript:WebMap_GetAddress('"+Common.sTelephone+"')");
			}
		   break;
		   
	   case WebToApp_AdsLink:
		   
		   String link = (String) msg.obj;
		   
		   // Empty links and the "#" placeholder are ignored; any other value opens the ads screen
		   // with it.
		   if (!link.isEmpty() && !link.equals("#"))
		   {
			   AC_Ads.actionStart(mContext, link);
		   }
		   
		   break;
		   
	   case choosetime:
				// The earliest time offered is 30 minutes from now, rounded up to ten minutes. For
				// example, at 14:47 the base is 15:20. "Today" then lists the hours 15 to 23 (9
				// entries), and its first hour offers only 20 to 50 minutes.
				Calendar d = Calendar.getInstance();
				int iToday = d.get(Calendar.DAY_OF_YEAR);
				d.add(Calendar.MINUTE, 30);
				d.add(Calendar.MINUTE, (60 - d.get(Calendar.MINUTE)) % 10);
				int iHour = d.get(Calendar.HOUR_OF_DAY);
				int iMinute = d.get(Calendar.MINUTE);
				
				// After 23:30 the base is tomorrow, so the days start one later.
				boolean isBaseTomorrow = d.get(Calendar.DAY_OF_YEAR) != iToday;
				final ArrayList<String> firstList = new ArrayList<String>();
				if (!isBaseTomorrow) {
					firstList.add("今天");
				}
				firstList.add("明天");
				firstList.add("后天");
				if (isBaseTomorrow) {
					firstList.add("大后天");
				}

				// Hour lists, one per day index. Index 0 starts at the base hour, even when the
				// base is tomorrow and the first label is 明天.
				final ArrayList<ArrayList<String>> secondList = new ArrayList<ArrayList<String>>(); // 二级：小时集合
				ArrayList<String> secondListItem_today = new ArrayList<String>();
				ArrayList<String> secondListItem_tomorrow = new ArrayList<String>();
				ArrayList<String> secondListItem_theDayAfterTomorrow = new ArrayList<String>();
				for (int i = iHour; i < 24; i++) {
					secondListItem_today.add(String.valueOf(DateUtils
							.fillZero(i)) + "点");
				}
				for (int i = 0; i < 24; i++) {
					secondListItem_tomorrow.add(String.valueOf(DateUtils
							.fillZero(i)) + "点");
				}
				for (int i = 0; i < 24; i++) {
					secondListItem_theDayAfterTomorrow.add(String
							.valueOf(DateUtils.fillZero(i)) + "点");
				}
				secondList.add(secondListItem_today);
				secondList.add(secondListItem_tomorrow);
				secondList.add(secondListItem_theDayAfterTomorrow);

				// Minute lists laid out like secondList. In day 0, the base hour gets the partial
				// minute list and later hours get all six values. Days 1 and 2 are the same
				// thirdListItem1 object, which holds 24 references to one full minute list, so
				// changing one changes all.
				final ArrayList<ArrayList<ArrayList<String>>> thirdList = new ArrayList<ArrayList<ArrayList<String>>>();
				ArrayList<ArrayList<String>> thirdListItem1 = null;
				ArrayList<ArrayList<String>> thirdListItem2 = null;
				ArrayList<String> thirdListItemSon1 = new ArrayList<String>();
				ArrayList<String> thirdListItemSon2 = new ArrayList<String>();
				thirdListItem1 = new ArrayList<ArrayList<String>>();
				thirdListItem2 = new ArrayList<ArrayList<String>>();
				// iMinute is a multiple of ten: minute 20 gives j = 2, so the list starts at 20.
				for (int j = (iMinute / 10); j <= 5; j++) {
					thirdListItemSon1.add(String.valueOf(DateUtils
							.fillZero(j * 10)) + "分");
				}
				for (int j = 0; j <= 5; j++) {
					thirdListItemSon2.add(String.valueOf(DateUtils
							.fillZero(j * 10)) + "分");
				}

				for (int j = iHour; j < 24; j++) {
					if (j == iHour) {
						thirdListItem2.add(thirdListItemSon1);
					} else {
						thirdListItem2.add(thirdListItemSon2);
					}

				}
				for (int i = 0; i < 24; i++) {
					thirdListItem1.add(thirdListItemSon2);
				}
				thirdList.add(thirdListItem2);
				thirdList.add(thirdListItem1);
				thirdList.add(thirdListItem1);

				LinkagePicker linkagePicker = new LinkagePicker(this,
						firstList, secondList, thirdList);
				linkagePicker.setSelectedItem(firstList.get(0), String.valueOf(iHour));
				
				linkagePicker.setOnLinkageListener(new LinkagePicker.OnLinkageListener() {

					@Override
					public void onPicked(String first, String second,
							String third) {
						// Example: picking 今天, 15点 and 20分 gives "今天 15:20" for the page's
						// ShowChosenTime.
						String sTime = first + " "
								+ second.replace("点", "") + ":"
								+ third.replace("分", "");
						
						webView.loadUrl("javascript:ShowChosenTime('"+sTime+"')");
					}
				});
				linkagePicker.show();
		   
		   break;
		   
	   default:
	   break;
	   }
	 }
	 
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				showDialog(APP_EXIT);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	 
	 @Override
	  protected Dialog onCreateDialog(int id) {
		 Dialog_CustomDialog.Builder customBuilder = null;
	  Dialog dialog = null;
	   switch (id) {   
	   case APP_EXIT :
		    customBuilder = new Dialog_CustomDialog.Builder(
					mContext);
			customBuilder
					.setTitle("提示")
					.setMessage("退出威海出租车?")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Confirming ends the whole app process, not just this screen.
									android.os.Process.killProcess(android.os.Process.myPid());
									AC_Main.this.finish();
								}
							});
			dialog = customBuilder.create();
	    	break;   
	   }   
	   return dialog; 
	 }
	 
	public void onClick(View v) {
		
	}
	


    
}
