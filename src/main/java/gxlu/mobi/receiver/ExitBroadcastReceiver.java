/*
 * Receives broadcasts and tests each intent's action against Consts.CLOSE_ACTION.
 */
package gxlu.mobi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gxlu.mobi.comm.Consts;

public class ExitBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without an action makes getAction() return null, and this line then throws.
		if (intent.getAction().equals(Consts.CLOSE_ACTION)) {
			
		}
	}
}
