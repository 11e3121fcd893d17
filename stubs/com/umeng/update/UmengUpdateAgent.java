// Stand-in for Umeng's update SDK (no registry serves it). There is no update server: the check
// answers "no update" (status 1) after update() returns, as the real service answers later, so
// no update dialog opens and nothing is downloaded.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UmengUpdateAgent {

	static final int STATUS_NO_UPDATE = 1;

	static UmengUpdateListener updateListener;

	static UmengDownloadListener downloadListener;

	static UmengDialogButtonListener dialogListener;

	public static void setDefault() {
		updateListener = null;
		downloadListener = null;
		dialogListener = null;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateCheckConfig(boolean check) {
		// The real service checks its own set-up here; the stand-in has none to check.
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static File downloadedFile(Context context, UpdateResponse response) {
		return null;
	}
}
