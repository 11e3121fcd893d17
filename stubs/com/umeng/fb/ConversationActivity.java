// Stand-in for the feedback screen of Umeng's feedback SDK: an empty screen.
package com.umeng.fb;

import android.app.Activity;

public class ConversationActivity extends Activity {
}
