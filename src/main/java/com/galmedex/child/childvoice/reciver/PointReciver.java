/*
 * On the pay change broadcast, calls reloaduc on the UcFragment it holds; other actions are
 * ignored and any exception from the reload is printed.
 */
package com.galmedex.child.childvoice.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmedex.child.childvoice.fragment.UcFragment;

public class PointReciver extends BroadcastReceiver {

	private UcFragment uf ;
	public PointReciver(UcFragment u) {
		super();
		this.uf = u ;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.childvoice.action.PAY_CHANGE")) {
			try {
				uf.reloaduc();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
