// Stand-in for the cocos2d-x engine's activity (the engine itself is not rebuilt): there is no GL
// surface, so work queued for the GL thread runs on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
