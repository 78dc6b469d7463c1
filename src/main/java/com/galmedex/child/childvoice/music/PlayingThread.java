/*
 * Polls the shared media player once a second while the PlayerInfo runner flag is set; when it is
 * playing, the current position in milliseconds is stored in PlayerInfo and then an empty message
 * with code 20 is sent to the handler. Clearing the runner flag ends the loop after the current
 * sleep, and an interrupt does not stop it.
 */
package com.galmedex.child.childvoice.music;

import android.os.Handler;

import com.galmedex.child.childvoice.base.MyApplication;

public class PlayingThread extends Thread {
    private Handler handler;
    private PlayerInfo playerInfo;


    public PlayingThread(Handler mhandler, PlayerInfo playerInfo) {
        super();
        this.handler = mhandler;
        this.playerInfo = playerInfo;

    }

    @Override
    public void run() {

        while (playerInfo.isIsrunner()) {
            if (MyApplication.mediaPlayer != null && MyApplication.mediaPlayer.isPlaying()) {

                playerInfo.setCurms(MyApplication.mediaPlayer.getCurrentPosition());
                handler.sendEmptyMessage(20);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
