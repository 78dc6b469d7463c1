/*
 * Background loop that, every five seconds while the PlayerInfo runner flag stays set, calls
 * addUserHistory on the given DbUtil whenever the shared media player exists and is playing.
 */
package com.galmedex.child.childvoice.music;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.DbUtil;

public class PlayingRecordThread extends Thread {
    private PlayerInfo playerInfo;
    private DbUtil dbutil;

    public PlayingRecordThread(PlayerInfo playerinfo, DbUtil dbutil) {
        super();
        this.playerInfo = playerinfo;
        this.dbutil = dbutil;
    }

    @Override
    public void run() {

        // Clearing the runner flag ends the loop after the current sleep, up to five seconds
        // later; an interrupt only prints its trace and does not stop it.
        while (playerInfo.isIsrunner()) {
            if (MyApplication.mediaPlayer != null && MyApplication.mediaPlayer.isPlaying()) {
                dbutil.addUserHistory();
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
