/*
 * Drives the player panel from playback update broadcasts. On an update it stores the position and
 * length in the shared PlayerInfo, hides the loading view and reveals the controls, texts and
 * cover image, then fills the texts and cover from the application's shared track maps. The play
 * button image, the isplaying flag and a cover animation follow the shared media player's state.
 * Covers are drawn as circles, with a bundled icon when no URL is given or no bitmap is ready.
 */
package com.galmedex.child.childvoice.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.AsyncBitmapLoader;
import com.galmedex.child.childvoice.util.BitmapUtils;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.HashMap;

public class PlayerReciver extends BroadcastReceiver {
    private PlayerInfo playInfo ;

    public PlayerReciver(PlayerInfo playInfo) {
        super();
        this.playInfo = playInfo;

    }

    @SuppressWarnings("static-access")
    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent.getAction().equals("com.childvoice.action.UPDATE")) {
            // Position falls back to 0 and length to 288888 when the intent lacks those extras.
            playInfo.setPosition(intent.getIntExtra("position", 0));
            HashMap<String,Object> cvt =MyApplication.getInstance().getCvt();
            HashMap<String,Object> cv =MyApplication.getInstance().getCv();

            playInfo.setTotalms(intent.getIntExtra("totalms", 288888));
            // These views are made visible before the try block, so they show even if filling the
            // texts or the image below throws.
            playInfo.getLoadvoicell().setVisibility(View.GONE);
            playInfo.getBtplay().setVisibility(View.VISIBLE);
            playInfo.getBtnext().setVisibility(View.VISIBLE);
            playInfo.getBtprevious().setVisibility(View.VISIBLE);
            playInfo.getTvsongname().setVisibility(View.VISIBLE);
            playInfo.getTvdurction().setVisibility(View.VISIBLE);
            playInfo.getPlaypic().setVisibility(View.VISIBLE);

            final int  status =intent.getIntExtra("status", -1);
            try {
                // The length view receives the "title" entry of the cv map, and the song name
                // comes from the "name" entry of the cvt map; each value passes through
                // WebTools.show first.
                playInfo.getTvdurction().setText(WebTools.show(cv.get("title")));
                playInfo.getTvsongname().setText(WebTools.show(cvt.get("name")));
                loadImage(playInfo.getPlaypic(), WebTools.show(cvt.get("picurl")),context);


                // Keeps the cover animation tied to playback: it is started while the player is
                // playing and cleared otherwise, alongside the button image and flag.
                if (MyApplication.mediaPlayer.isPlaying()) {
                    playInfo.getBtplay().setImageResource(R.drawable.desktop_pausebt);
                    playInfo.setIsplaying(true);
                    playInfo.getPlaypic().startAnimation(AnimationUtils
                            .loadAnimation(context,
                                    R.drawable.tip));
                } else {
                    playInfo.getBtplay().setImageResource(R.drawable.desktop_playbt);
                    playInfo.setIsplaying(false);
                    playInfo.getPlaypic().clearAnimation();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (intent.getAction().equals("com.childvoice.action.DISSDIALOG")) {
        }

    }


    /**
     * An empty URL after WebTools.show gives the bundled icon with no loading. Otherwise a bitmap
     * handed back at once by the loader is shown as a circle; when it returns null the bundled
     * icon is shown circled, and the callback puts a circled bitmap into the view whenever the
     * loader invokes it. Exceptions here are swallowed so the receiver carries on.
     */
    private void loadImage(ImageView iv, String url,Context context) {
        try {
            if (WebTools.show(url).equals("")) {
                iv.setImageResource(R.drawable.icon100);
            } else {
                AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
                Bitmap bitmap = asyncLoader.loadBitmap(iv, url,
                        new AsyncBitmapLoader.ImageCallBack() {

                            @Override
                            public void imageLoad(ImageView imageView,
                                                  Bitmap bitmap) {
                                imageView.setImageBitmap(BitmapUtils.createCircleImage(bitmap, 50));
                            }
                        });
                if (bitmap == null) {
                    Bitmap b = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.icon100);
                    iv.setImageBitmap(BitmapUtils.createCircleImage(b, 50));
                } else {
                    iv.setImageBitmap(BitmapUtils.createCircleImage(bitmap, 50));
                }
            }
        } catch (Exception e) {
        }
    }

}
