/*
 * Bridges cocos2d-x game code to Android services: text measurement, restarting the app, device
 * identifiers, connectivity checks, clipboard, opening or installing a download URL, and an
 * embedded WebView. Every member is static and most methods use the msclient stored in m_context
 * by the constructor, so an instance must be built before they are called. Work that touches views
 * is posted with runOnUiThread, so callers may be on the game thread. The WebView methods share
 * state through m_context's IsWebViewOpen, m_webView and m_webLayout fields.
 */
package com.dordania.wzzhdku;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordania.szwyr.dk.R;

import org.cocos2dx.lib.Cocos2dxTypefaces;

/* cocos2d-x 的代码与android  原生function的 中间接口类
 */
public class platformInterface
{ 
	public static msclient m_context = null;

	platformInterface(msclient pContext)
	{
		m_context = pContext;
	}
	
	/**
	 * Returns 0 for a null or empty string. A name ending in ".ttf" is loaded through
	 * Cocos2dxTypefaces, and if that throws the name falls back to a system typeface. The measured
	 * width is rounded up, so a width of 12.3 gives 13.0.
	 */
	public static float MeasureTextLength(String pString,String pFontName,int pFontSize){
		float measureLength =0.0f;

	     if(pString == null || pString.length() <= 0) 
	         return measureLength;          

	     Paint paint = new Paint();
	     paint.setColor(Color.WHITE);
	     paint.setTextSize(pFontSize);
	     paint.setAntiAlias(true);  
	     if(pFontName.endsWith(".ttf")) {
	    	 try {
	             Typeface typeFace =Cocos2dxTypefaces.get(m_context, pFontName);
	             paint.setTypeface(typeFace);
	         } catch(Exception e) {
	             Log.e("Cocos2dxBitmap", "error to create ttf type face: " + pFontName);
	             // The file may not find, use system font.
	             paint.setTypeface(Typeface.create(pFontName, Typeface.NORMAL));
	         }
	     }
	     else
	     {
	    	 paint.setTypeface(Typeface.create(pFontName, Typeface.NORMAL));  
	     }
	     
	     paint.setTextAlign(Paint.Align.CENTER);
	     measureLength =  FloatMath.ceil(paint.measureText(pString,0, pString.length()));    	 
	     return measureLength;
		
	}
	
	//重起游戏，defualt
	public static void GameReset()
	{
		// The Handler is created inside this UI-thread runnable, so the delayed restart also runs
		// on the UI thread, about 3000 ms after the toast appears.
		m_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(msclient.actInstance, R.string.app_updatetip, Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable()
				{
					public void run() 
					{
						// Relaunches the app's own launch activity with CLEAR_TOP, then
						// System.exit ends the current process so the game starts again from
						// scratch.
						Intent i = m_context.getBaseContext().getPackageManager()
								.getLaunchIntentForPackage(m_context.getBaseContext().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(i);							
						System.exit(0);
					}
				}, 3000);
				
			}
		});
		
	}
	
	// 获取设备ID号
	public static final String getDeviceId() {
		// Uses msclient.actInstance rather than m_context, so this and getLocalMacAddress depend
		// on that field being set instead.
		TelephonyManager tm = (TelephonyManager) msclient.actInstance.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	//获取设备MAC 地址
    public static final String getLocalMacAddress() {
            WifiManager wifi = (WifiManager) msclient.actInstance.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress();
    }
    

	
    //检查网络连接情况
    public static void checkConnect()
    {
	    // m_disconnected records that a disconnect was seen. The first successful check after one
	    // relaunches the app.
	    if (!isConnect(m_context)) 
	    {
	    	// The dialog cannot be cancelled and its only button calls checkConnect again, so the
	    	// user stays in this loop until the network returns. The next successful check then
	    	// takes the restart branch below.
	    	Log.e("checkConect","not connect");
	    	m_context.m_disconnected = true;
	    	m_context.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(msclient.actInstance);
		            builder.setTitle("提示");
		            builder.setMessage("请检查网络是否正常连接?");
		            builder.setCancelable(false);
		            builder.setNegativeButton("重试",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) 
		                    {
		                    	checkConnect();
		                    }
		                });
		            AlertDialog alertDialog = builder.create();
		            alertDialog.show();
				}
			});
	    }
	    else
	    {
	    	if (m_context.m_disconnected)
	    	{
	    		m_context.m_disconnected = false;
	    		m_context.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						Intent i = m_context.getBaseContext().getPackageManager()
								.getLaunchIntentForPackage(m_context.getBaseContext().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(i);						
						System.exit(0);
					}
				});
	    	}	    	
	    }
    }

    
    
    /**
     * Returns true only when an active network exists, reports connected, and is in the CONNECTED
     * state. Any exception is logged and treated as not connected.
     */
    public static boolean isConnect(Context context) 
    {
    	try 
    	{
	    	ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	    if (connectivity != null) 
    	    {
	    	    NetworkInfo info = connectivity.getActiveNetworkInfo();
	    	    if (info != null && info.isConnected()) 
	    	    {
	    	    	if (info.getState() == NetworkInfo.State.CONNECTED) 
	    	    	{
	    	    		return true;
	    	    	}
	    	    }
    	    }
    	} 
    	catch (Exception e) 
    	{
    		Log.v("error", e.toString());
    	}
    	return false;
    }
    
    //向系统剪贴板里存放字符串
    @SuppressLint("NewApi")
	public static void onPasteboard(final String UserId)
    {
    	m_context.runOnUiThread(new Runnable() 
		{
			@SuppressLint("NewApi")
			@Override
			public void run() 
			{
				// ClipData and this ClipboardManager API need Honeycomb (API 11) or later, so
				// older systems get only a toast saying copying is unsupported.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				{
					ClipboardManager clip = (ClipboardManager) m_context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cd = ClipData.newPlainText("label", UserId);
					clip.setPrimaryClip(cd);
				} 
				else 
				{	
					Toast.makeText(msclient.actInstance, "抱歉,复制功能需安卓3.0及以上系统", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    /*
     * 将字符串里的apk 下载下来，并且安装掉
     */
    public static void DownLoadApp(final String DownLoadUrl)
    {
    	m_context.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				boolean isApk=false;
				String sdCardState =Environment.getExternalStorageState();
				boolean sdCardExists = sdCardState.equals(Environment.DIRECTORY_DOWNLOADS);
				int i=DownLoadUrl.length()- 4;
				int iIndexApk= DownLoadUrl.lastIndexOf(".apk"); 
				if (iIndexApk <=0)
				{ 
					iIndexApk=DownLoadUrl.lastIndexOf(".APK"); 
				}
				if(iIndexApk > 0 && iIndexApk == (DownLoadUrl.length()- 4)) //末尾
				{
					isApk = true;
				}
				if(isApk)
				{
					//下载安装apk
					UpdateManager iUpdateManager = new UpdateManager(msclient.actInstance);
					iUpdateManager.downloadApkAndinstallApk(DownLoadUrl);
				}else{
					// Non-APK URLs are handed to whatever app handles ACTION_VIEW, and this
					// activity is then finished.
					Intent intent = new Intent();
			       intent.setAction(Intent.ACTION_VIEW);
			       Uri content_url = Uri.parse(DownLoadUrl);
			       intent.setData(content_url);
			       m_context.startActivity(intent);
			       m_context.finish();
				}
			}
		});
    	
    } 
    public static void PushbindActorID(String ActorID)
    {
    	return;
    }
    
    public static void displayWebView(final int x, final int y, final int width, final int height)
    {
    	// An open view is removed first. removeWebView posts its removal before the runnable below
    	// is posted, so the old view is gone before the new one is added. The flag is set on the
    	// calling thread, so a second call sees it at once.
    	if(m_context.IsWebViewOpen)
    	{
    		removeWebView();
    	}
    	m_context.IsWebViewOpen = true;
    	m_context.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
		        m_context.m_webView = new WebView(m_context);
		        m_context.m_webLayout.addView(m_context.m_webView);
				DisplayMetrics metrics = new DisplayMetrics();
				m_context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int Win_width =m_context.getWindowManager().getDefaultDisplay().getWidth();
				int Win_height =m_context.getWindowManager().getDefaultDisplay().getHeight();
				// The cast works because addView has just given the view layout params from
				// m_webLayout. x and y become margins, while the size is always the full window
				// size.
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)m_context.m_webView.getLayoutParams(); //取控件当前的布局参数
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width =Win_width;
				linearParams.height = Win_height;
				m_context.m_webView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
				
				// Caching is turned off, so each load fetches fresh content.
				m_context.m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);			
				m_context.m_webView.getSettings().setAppCacheEnabled(false);														
				WebSettings settings =m_context.m_webView.getSettings(); 
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				m_context.m_webView.getSettings().setJavaScriptEnabled(true); 
				m_context.m_webView.setWebViewClient(new WebViewClient() 
				{
					// Returning true after loading the URL in the same view keeps every followed
					// link inside this WebView instead of opening an external browser.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) 
					{
						m_context.m_webView.loadUrl(url);
						return true;
					}
				});		        
			}
		});    	 	
    }
    
    public static void updateURL(final String url)
    {
    	m_context.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
		        
		        // Relies on displayWebView having already created m_webView.
		        m_context.m_webView.loadUrl(url);
			}
		});        
    }
    
    public static void removeWebView()
    {
    	// Does nothing unless a view is open. The flag is cleared right away, while the view
    	// itself is detached and destroyed later on the UI thread.
    	if(m_context.IsWebViewOpen)
    	{
    		m_context.IsWebViewOpen = false;
    		m_context.runOnUiThread(new Runnable() 
    		{
    			@Override
    			public void run() 
    			{
    		        m_context.m_webLayout.removeView(m_context.m_webView);
    		        m_context.m_webView.destroy();
    			}
    		});
    	}
    }
}
