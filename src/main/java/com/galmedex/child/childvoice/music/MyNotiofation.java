/*
 * Builds and posts the playback notification: a custom RemoteViews layout with a cover image, the
 * collection name joined to the item title, and previous, play/pause and next buttons that send
 * the broadcast actions MusicPlayerService listens for. getNotif picks the play or pause button
 * from MusicPlayerService.status, posts under NOTIFICATION_ID and makes the passed context a
 * foreground service.
 */
package com.galmedex.child.childvoice.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.util.AsyncBitmapLoader;
import com.galmedex.child.childvoice.util.WebTools;

import java.util.HashMap;

public class MyNotiofation {
	public static final int NOTIFICATION_ID = 123321456;

	/**
	 * context must be a Service, since it is cast for startForeground; a null music map posts
	 * nothing.
	 */
	public static void getNotif(Context context,HashMap cvt, HashMap music, NotificationManager manager) {
		if (music != null) {
			Notification notification = new Notification(R.drawable.icon100,
					WebTools.show(music.get("title")),System.currentTimeMillis());
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.notification);
			int nowplaystatus = MusicPlayerService.status;
			// A null or failed load falls back to the app icon below.
			Bitmap bitmap = loadImage(WebTools.show(cvt.get("picurl")));
			if (bitmap != null) {
				remoteViews.setImageViewBitmap(R.id.image, bitmap);
			} else {
				remoteViews.setImageViewResource(R.id.image, R.drawable.icon100);
			}
			remoteViews.setTextViewText(R.id.no_musicname, WebTools.show(cvt.get("name")) + "_"+ WebTools.show(music.get("title")));
			// Previous and next share a request code but differ in action, so they stay separate
			// pending intents.
			remoteViews.setOnClickPendingIntent(
					R.id.btnPrevious_player,
					PendingIntent.getBroadcast(context, NOTIFICATION_ID,
							new Intent("com.childvoice.action.PREVIOUS"),
							PendingIntent.FLAG_ONE_SHOT));
			remoteViews.setOnClickPendingIntent(
					R.id.btnPlay_player,
					getinten(context, remoteViews, nowplaystatus, manager,music));
			remoteViews.setOnClickPendingIntent(
					R.id.btnNext_player,
					PendingIntent.getBroadcast(context, NOTIFICATION_ID,
							new Intent("com.childvoice.action.NEXT"),
							PendingIntent.FLAG_ONE_SHOT));
			notification.contentView = remoteViews;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// FLAG_NO_CLEAR keeps the entry when the user clears all notifications.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			manager.notify(NOTIFICATION_ID, notification);
			((Service) context).startForeground(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Any exception from the loader is swallowed and yields null.
	 */
	private static Bitmap loadImage(String imageUrl) {
		Bitmap bitmap = null;
		try {
			AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
			bitmap = asyncLoader.loadBitmap(imageUrl);
		} catch (Exception e) {

		}
		return bitmap;
	}

	private static PendingIntent getinten(Context context,
			RemoteViews remoteViews, int nowplaystatus,
			NotificationManager manager , HashMap music) {
		PendingIntent intent = null;
		// Reads the static status directly; status 3 (playing) gives a PAUSE button, anything else
		// a PLAY button, each with its own request code so the two intents never overwrite each
		// other.
		if (MusicPlayerService.status == 3) {
			intent = PendingIntent.getBroadcast(context, 0,
					new Intent("com.childvoice.action.PAUSE"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setImageViewResource(R.id.btnPlay_player,
					R.drawable.desktop_pause);
		} else {
			intent = PendingIntent.getBroadcast(context, 1,
					new Intent("com.childvoice.action.PLAY"),
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setImageViewResource(R.id.btnPlay_player,
					R.drawable.desktop_play);
		}
		return intent;
	}
}
