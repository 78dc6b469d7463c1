/*
 * Keeps the voice list screen in step with playback: on each update broadcast it copies the track
 * position and length from the intent into the fragment's player state, highlights that row in the
 * list, shows the formatted length, puts both values into the application's shared maps, and sets
 * the play button image to match whether the shared media player is playing.
 */
package com.galmedex.child.childvoice.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.fragment.VoiceListenFragment;

public class PlayerListReciver extends BroadcastReceiver {
    private VoiceListenFragment vf;


    public PlayerListReciver(VoiceListenFragment vf) {
        super();
        this.vf = vf;


    }

    @SuppressWarnings("static-access")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.childvoice.action.UPDATE")) {
            try {

                vf.getPlayInfo().setPosition(intent.getIntExtra("position", 0));
                // A missing position extra falls back to 0, so the first row is highlighted;
                // notifyDataSetChanged is what makes the adapter redraw the new selection.
                vf.getListAdapter().setSelectedPosition(vf.getPlayInfo().getPosition());
                vf.getListAdapter().notifyDataSetChanged();

                // A missing length extra falls back to 288888 ms, which StrTime.getTime shows as
                // 288888 / 60000 = 4 minutes and (288888 - 240000) / 1000 = 48 seconds, "4:48".
                vf.getPlayInfo().setTotalms(intent.getIntExtra("totalms", 288888));
                vf.getPlayInfo().getTvdurction().setText(StrTime.getTime(String.valueOf(vf.getPlayInfo().getTotalms())));
                MyApplication.getInstance().getCvt().put("position",vf.getPlayInfo().getPosition());
                MyApplication.getInstance().getCv().put("totalms",vf.getPlayInfo().getTotalms());


                if (MyApplication.mediaPlayer.isPlaying()) {
                    vf.getPlayInfo().getBtplay().setImageResource(R.drawable.desktop_pausebt);

                    vf.getPlayInfo().setIsplaying(true);

                } else {
                    vf.getPlayInfo().setIsplaying(false);

                    vf.getPlayInfo().getBtplay().setImageResource(R.drawable.desktop_playbt);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


}
