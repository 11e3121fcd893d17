// Stand-in for Umeng's share SDK (no registry serves it): there is no share board, so what would
// be shared is logged under the tag "UMSocialService".
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private String content;

	private UMImage media;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	public void openShare(Activity activity, boolean direct) {
		Log.i("UMSocialService", "share \"" + content + "\""
				+ (media == null ? "" : " with image " + media));
	}
}
