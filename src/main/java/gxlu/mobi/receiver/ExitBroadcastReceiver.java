package gxlu.mobi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExitBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("QUIT")) {
			
		}
	}
}
