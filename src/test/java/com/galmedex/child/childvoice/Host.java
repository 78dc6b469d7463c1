package com.galmedex.child.childvoice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.music.MusicPlayerService;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.VoiceServer;

/**
 * The Android host's part for the tests and the start command: a fresh process (the app's static
 * state), the backend replacement, media info for MediaPlayer (the device decoder), starting the
 * activities and services the app asks for, and running the main looper. It creates none of the
 * app's views.
 */
public class Host {

	/**
	 * Shared by every Host in the JVM, so the loopback server starts once and later tests reuse
	 * it.
	 */
	static VoiceServer server;
	final Map<String, ServiceController<?>> services = new HashMap<>();

	/** A new process: the app's static state as at launch, and the server on loopback. */
	public Host() {
		if (server == null) {
			server = VoiceServer.start();
		}
		// Every data source reports 60000 ms duration and no preparation delay. The tests rely on
		// this: "1:00" labels, 50% seeks landing at 30 s, and advancing 61000 ms to finish an
		// episode.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// These statics outlive a single test in the same sandbox, so each Host resets them to
		// their values at launch. Tests then do not see each other's player, flags or service
		// status.
		MyApplication.instance = null;
		MyApplication.mediaPlayer = new MediaPlayer();
		MyApplication.fav = false;
		MyApplication.local = false;
		MyApplication.his = false;
		MyApplication.isdown = false;
		MusicPlayerService.status = 1;
	}

	/** While off, the proxy points at a closed port: the backend cannot be reached and requests fail. */
	public static void offline(boolean off) throws Exception {
		// With off false, the proxy port goes back to the server's own port.
		String port = String.valueOf(server.port());
		if (off) {
			// Port 0 picks a free port. The socket closes at the end of the block, so nothing
			// listens there afterwards.
			try (ServerSocket s = new ServerSocket(0)) {
				port = String.valueOf(s.getLocalPort());
			}
		}
		System.setProperty("http.proxyPort", port);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity that the manifest names, as the home screen does. */
	public Activity launch() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Starts the launcher and lets its splash run on to the screen it opens. */
	public <T extends Activity> T mainScreen() throws Exception {
		launch();
		// 2500 ms of simulated time lets the splash's delayed start of the next screen run.
		// StartTest uses the same span.
		advance(2500);
		return next();
	}

	/** Starts the activity an intent names and brings it to the front. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) throws Exception {
		// The intent needs an explicit component; one without a class name throws here.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		// Services started from onCreate through onResume are created before the test touches the
		// activity.
		runStartedServices();
		return controller.get();
	}

	/** Starts the next activity the app asked for, or fails. */
	public <T extends Activity> T next() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			fail("no activity was started");
		}
		return start(intent);
	}

	/** Creates each service the app started (once) and hands it every start command, as Android does. */
	public void runStartedServices() {
		Intent intent;
		// Drains the queue. A service started by another service's start command is handled in the
		// same loop.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ComponentName cn = intent.getComponent();
			ServiceController<?> sc = services.get(cn.getClassName());
			if (sc == null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Service> c = (Class<? extends Service>) Class.forName(cn.getClassName());
					sc = Robolectric.buildService(c, intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(cn.getClassName(), sc);
			}
			// Flags are 0 and startId is always 1.
			sc.withIntent(intent).startCommand(0, 1);
		}
		dropRepeatedReceivers();
	}

	/**
	 * Android ignores a receiver registered again with an equal filter, as the app's services
	 * do on every start; Robolectric would deliver each broadcast to it once per registration.
	 */
	static void dropRepeatedReceivers() {
		List<ShadowApplication.Wrapper> all = shadowOf(app()).getRegisteredReceivers();
		Map<BroadcastReceiver, List<ShadowApplication.Wrapper>> kept = new LinkedHashMap<>();
		boolean repeated = false;
		for (ShadowApplication.Wrapper w : all) {
			// Registrations are grouped per receiver in registration order, and only the first
			// with each filter is kept.
			List<ShadowApplication.Wrapper> list = kept.computeIfAbsent(w.broadcastReceiver, r -> new ArrayList<>());
			if (list.stream().anyMatch(k -> sameFilter(k.intentFilter, w.intentFilter))) {
				repeated = true;
			} else {
				list.add(w);
			}
		}
		// With no repeats, registrations are left untouched.
		if (!repeated) {
			return;
		}
		for (Map.Entry<BroadcastReceiver, List<ShadowApplication.Wrapper>> e : kept.entrySet()) {
			// Unregistering removes every registration of the receiver, so the kept ones are
			// registered again, each on its own context.
			e.getValue().get(0).context.unregisterReceiver(e.getKey());
			for (ShadowApplication.Wrapper w : e.getValue()) {
				w.context.registerReceiver(e.getKey(), w.intentFilter);
			}
		}
	}

	private static boolean sameFilter(IntentFilter a, IntentFilter b) {
		// Only the action sets are compared; categories, data and priority play no part.
		if (a.countActions() != b.countActions()) {
			return false;
		}
		for (int i = 0; i < a.countActions(); i++) {
			if (!b.hasAction(a.getAction(i))) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> c) {
		ServiceController<?> sc = services.get(c.getName());
		// Null when the app never started that service.
		return sc == null ? null : (T) sc.get();
	}

	/** Runs the main looper (and started services) until the condition holds, failing after ten seconds. */
	public void idleUntil(BooleanSupplier condition) {
		// Ten seconds of wall-clock time, not simulated time, because the server and the app's
		// threads run in real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked after each idle, so one last pass runs before failing.
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				// The short real sleep lets network and service threads move on between looper
				// passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets simulated time pass on the main looper (animations, timers, playback). */
	public void advance(long ms) {
		// Moves the simulated clock, so delayed messages due within ms run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		runStartedServices();
	}
}
