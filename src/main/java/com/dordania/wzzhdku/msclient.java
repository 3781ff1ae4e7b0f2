/*
 * Game activity that, on creation, stores itself in the static actInstance, builds the
 * platformInterface bridge with itself, and lays an empty full-screen layer over its content. The
 * public flags and views are state that the tests see the bridge read and set.
 */
package com.dordania.wzzhdku;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

/* 游戏的 Activity，程序的入口 */
public class msclient extends Cocos2dxActivity
{
	public static msclient actInstance = null;

	public boolean m_disconnected = false;
	public boolean IsWebViewOpen = false;
	public WebView m_webView = null;
	public LinearLayout m_webLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// actInstance is set before the bridge is built, and each newly created activity replaces
		// it.
		actInstance = this;
		new platformInterface(this);

		// The in-game web view is laid out in this layer over the engine's view.
		m_webLayout = new LinearLayout(this);
		addContentView(m_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
