/*
 * Launches the activity under Robolectric and checks that onCreate stores it both as the static
 * instance and as the bridge's context, and attaches the web layer to its window.
 */
package com.dordania.wzzhdku;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsclientStartTest {
	@Test
	public void launchesTheGameAndItsBridge() {
		msclient activity = Robolectric.setupActivity(msclient.class);
		assertSame(activity, msclient.actInstance);
		assertSame(activity, platformInterface.m_context);
		assertSame(activity.getWindow().getDecorView(), activity.m_webLayout.getRootView());
	}
}
