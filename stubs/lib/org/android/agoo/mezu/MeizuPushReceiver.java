// Stand-in for Umeng's Meizu push channel receiver (com.umeng.umsdk meizu-umengaccs, not served).
// The Meizu push service is not present, so the stand-in receives nothing and does nothing.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
