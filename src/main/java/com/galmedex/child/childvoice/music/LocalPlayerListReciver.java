/*
 * Keeps the local-playback screen in step with the player: on each update broadcast it moves the
 * list's selected row to the playing position, shows the track's total time and stores position
 * and total time in the two value maps held by MyApplication. The play button icon and the playing
 * flag follow MyApplication.mediaPlayer.isPlaying(). Any failure inside the handler is printed and
 * the broadcast is otherwise ignored.
 */
package com.galmedex.child.childvoice.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmedex.child.childvoice.LocalActivity;
import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.MyApplication;

/**
 * 本地播放界面（LocalActivity）的播放状态广播接收，逻辑同 PlayerListReciver。
 */
public class LocalPlayerListReciver extends BroadcastReceiver {
    private LocalActivity la;

    public LocalPlayerListReciver(LocalActivity la) {
        super();
        this.la = la;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (intent.getAction().equals("com.childvoice.action.UPDATE")) {
            try {
                la.getPlayInfo().setPosition(intent.getIntExtra("position", 0));
                la.getLocalListAdapter().setSelectedPosition(la.getPlayInfo().getPosition());
                la.getLocalListAdapter().notifyDataSetChanged();

                // The second argument is only the value used when the broadcast carries no
                // "totalms" extra.
                la.getPlayInfo().setTotalms(intent.getIntExtra("totalms", 288888));
                la.getPlayInfo().getTvdurction().setText(StrTime.getTime(String.valueOf(la.getPlayInfo().getTotalms())));
                MyApplication.getInstance().getCvt().put("position", la.getPlayInfo().getPosition());
                MyApplication.getInstance().getCv().put("totalms", la.getPlayInfo().getTotalms());

                // The state is read from the shared player rather than from the broadcast, so the
                // icon matches the player at the moment of handling.
                if (MyApplication.mediaPlayer.isPlaying()) {
                    la.getPlayInfo().getBtplay().setImageResource(R.drawable.desktop_pausebt);
                    la.getPlayInfo().setIsplaying(true);
                } else {
                    la.getPlayInfo().setIsplaying(false);
                    la.getPlayInfo().getBtplay().setImageResource(R.drawable.desktop_playbt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
