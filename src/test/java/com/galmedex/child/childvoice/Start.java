package com.galmedex.child.childvoice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric as Android would, from the manifest's
 * launcher activity through the splash to the main screen, and writes what the main screen shows
 * to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		Activity main = host.mainScreen();
		// The recommend tab fills itself from the server.
		host.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.maintjll)).getChildCount() > 0);
		// One more simulated second lets the late images and layout settle before drawing.
		host.advance(1000);
		View root = main.getWindow().getDecorView();
		// Real pixels come only from NATIVE graphics mode; the size is the decor view's laid-out
		// size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/start.png");
		// Creates target/screens if it does not exist.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Main screen written to " + out.getAbsolutePath());
	}
}
