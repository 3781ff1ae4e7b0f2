/* Small working replacement for the cocos2d-x engine's class of this name, which no registry
 * serves: typefaces made from the app's assets, cached by asset name. */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Cocos2dxTypefaces {
	private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	// Throws when the asset is missing.
	public static synchronized Typeface get(Context context, String assetName) {
		Typeface typeface = sTypefaces.get(assetName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetName);
			sTypefaces.put(assetName, typeface);
		}
		return typeface;
	}
}
