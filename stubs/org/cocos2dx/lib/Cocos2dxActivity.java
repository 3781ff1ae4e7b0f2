/* Plain stand-in for the cocos2d-x engine's activity: the native game, its GL view and renderer
 * are not rebuilt here. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
