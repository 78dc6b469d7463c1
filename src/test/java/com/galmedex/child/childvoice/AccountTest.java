/*
 * Drives the account features end to end under Robolectric. Each test launches the main screen
 * through Host, finds the user-centre fragment by its tag and works its views, then checks toasts,
 * dialogs, started activities and the User held by MyApplication. Accounts outlive a relaunch and
 * a repeated name is refused, so each test registers a fresh name. Payment goes through a test
 * switch that a test can turn to paid; the @After method turns it back.
 */
package com.galmedex.child.childvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.fragment.UcFragment;
import com.galmedex.child.childvoice.reciver.PointReciver;
import com.galmedex.child.childvoice.service.UserService;
import com.galmedex.child.childvoice.thread.ScoreThread;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.vo.User;
import com.wanpu.pay.PayConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Login and register, the user centre, avatar, VIP purchase, points exchange, clear cache. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	Host host;
	MainActivity main;
	UcFragment uc;

	@After
	public void unpaid() {
		// Runs after every test so a test that turned payment to paid cannot make a later purchase
		// succeed.
		PayConnect.setPaidForTest(false);
	}

	/** Starts the app from the launcher (a new process) and waits for the user centre, tab 0. */
	private void start() throws Exception {
		host = new Host();
		main = host.mainScreen();
		// The fragment is found by its class's simple name, the tag form FragmentViewPagerAdapter
		// gives; the wait covers pages that are added after the first frame.
		host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("UcFragment") != null);
		uc = (UcFragment) main.getSupportFragmentManager().findFragmentByTag("UcFragment");
	}

	/**
	 * Reads from the fragment's current view, so after another start() it sees the new screen.
	 */
	private View uc(int id) {
		return uc.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) uc(id)).getText().toString();
	}

	/** Clicks and returns the next toast's text, waiting for it. */
	private String toastAfter(View v) {
		// The count is taken before the click, so an earlier toast with the same text cannot
		// satisfy the wait.
		int n = ShadowToast.shownToastCount();
		v.performClick();
		host.idleUntil(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private AlertDialog loginDialog() {
		uc(R.id.btn_login).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private String register(String name, String pwd) {
		AlertDialog d = loginDialog();
		// Clicks registtxt only when the dialog has it, so the registration fields are the ones
		// that get filled.
		if (d.findViewById(R.id.registtxt) != null) {
			d.findViewById(R.id.registtxt).performClick();
		}
		((EditText) d.findViewById(R.id.regname)).setText(name);
		((EditText) d.findViewById(R.id.regpwd)).setText(pwd);
		return toastAfter(d.findViewById(R.id.regbtn));
	}

	private String login(String name, String pwd) {
		AlertDialog d = loginDialog();
		// Clicks logintxt only when the dialog has it, so the sign-in fields are the ones that get
		// filled.
		if (d.findViewById(R.id.logintxt) != null) {
			d.findViewById(R.id.logintxt).performClick();
		}
		((EditText) d.findViewById(R.id.loginname)).setText(name);
		((EditText) d.findViewById(R.id.loginpwd)).setText(pwd);
		return toastAfter(d.findViewById(R.id.loginbtn));
	}

	private static String newName() {
		// nanoTime gives a name unused by earlier tests, well over the three-character minimum.
		return "u" + System.nanoTime();
	}

	private static User user() {
		return MyApplication.getInstance().getUser();
	}

	@Test
	public void registerChecksTheFormAndSignsInOnce() throws Exception {
		start();
		String name = newName();
		// "ab" fails the three-character name rule and "12345" fails the six-character password
		// rule; neither creates an account, so the same name can still register on the third call.
		assertEquals("用户名至少要3个字符！", register("ab", "secret1"));
		assertEquals("密码至少要6个字符！", register(name, "12345"));
		assertEquals("注册成功！", register(name, "secret1"));
		assertEquals(name, text(R.id.txtusername));
		assertEquals(View.VISIBLE, uc(R.id.btn_loginout).getVisibility());

		uc(R.id.btn_loginout).performClick();
		// After logout the taken name is refused and nobody is signed in again.
		assertEquals("账号已被注册，请更换一个账号试试！", register(name, "other12"));
		assertEquals("", user().getUserid());
		assertEquals("未注册用户", text(R.id.txtusername));
	}

	@Test
	public void loginNeedsTheRightPassword() throws Exception {
		start();
		String name = newName();
		register(name, "secret1");
		uc(R.id.btn_loginout).performClick();

		// A wrong password leaves the user signed out with the login button still shown.
		assertEquals("用户名密码错误！", login(name, "secret2"));
		assertEquals("", user().getUserid());
		assertEquals(View.VISIBLE, uc(R.id.btn_login).getVisibility());

		assertEquals("登录成功！", login(name, "secret1"));
		assertEquals(name, text(R.id.txtusername));
		assertEquals(View.GONE, uc(R.id.btn_login).getVisibility());
		// A fresh account signs in with state "0", that is, not a member.
		assertEquals("0", user().getState());
	}

	@Test
	public void savedAccountIsLoadedAtLaunchUntilLogout() throws Exception {
		start();
		String name = newName();
		register(name, "secret1");

		// A second start() is a relaunch, so this checks that the saved account is read back at
		// launch.
		start();
		assertEquals(name, user().getUserid());
		host.idleUntil(() -> uc(R.id.btn_login).getVisibility() == View.GONE);
		assertEquals(name, text(R.id.txtusername));
		assertEquals(View.GONE, uc(R.id.img_myyouku_vip).getVisibility());

		uc(R.id.btn_loginout).performClick();
		start();
		assertEquals("", user().getUserid());
		assertEquals("未注册用户", text(R.id.txtusername));
		assertEquals(View.VISIBLE, uc(R.id.btn_login).getVisibility());
	}

	private static boolean showsRed(ImageView v) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Only the centre pixel is sampled, and the thresholds accept near-red rather than only
		// pure red.
		int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(px) > 200 && Color.green(px) < 60 && Color.blue(px) < 60;
	}

	@Test
	public void avatarIsCroppedUploadedAndShownAgainAfterLogin() throws Exception {
		start();
		String name = newName();
		register(name, "secret1");
		ImageView portrait = (ImageView) uc(R.id.portrait);

		// the user picks a picture in the gallery; the crop activity hands back a 100x100 image
		portrait.performClick();
		// The test takes the gallery choice in the avatar dialog, which should start a pick
		// intent.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.negtive_btn).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		int n = ShadowToast.shownToastCount();
		// The crop result carries the bitmap in the "data" extra; the toast wait covers the
		// upload.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		host.idleUntil(() -> ShadowToast.shownToastCount() > n);
		assertEquals("设置头像成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(showsRed(portrait));

		// the server's copy comes back on the next login, and at the next launch
		uc(R.id.btn_loginout).performClick();
		// Logging out clears the portrait at once, so the red seen after login must come from the
		// server.
		assertFalse(showsRed(portrait));
		login(name, "secret1");
		host.idleUntil(() -> showsRed(portrait));
		start();
		ImageView again = (ImageView) uc(R.id.portrait);
		host.idleUntil(() -> showsRed(again));

		// after logout, an account without an avatar gets the default one, also at the next launch
		uc(R.id.btn_loginout).performClick();
		String other = newName();
		register(other, "secret1");
		// Lets a second of work run first, so a late image from the previous account would show
		// before the check.
		host.advance(1000);
		assertEquals(R.drawable.avatar_default, shadowOf(again.getDrawable()).getCreatedFromResId());
		start();
		host.idleUntil(() -> text(R.id.txtusername).equals(other));
		host.advance(1000);
		assertEquals(R.drawable.avatar_default,
				shadowOf(((ImageView) uc(R.id.portrait)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void userCentreStopsListeningForPaymentsWhenItsViewGoes() throws Exception {
		host = new Host();
		// Builds the activity directly, not through Host, so it can be driven to destroy.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		host.idleUntil(() -> c.get().getSupportFragmentManager().findFragmentByTag("UcFragment") != null);
		View tj = c.get().getSupportFragmentManager().findFragmentByTag("MainTjFragment").getView();
		// Waits until the recommendation tab has filled its list, so its loading has finished
		// before teardown.
		host.idleUntil(() -> ((ViewGroup) tj.findViewById(R.id.maintjll)).getChildCount() == 1);
		c.pause().stop().destroy();
		// No PointReciver may remain registered once the fragment's view is gone.
		for (ShadowApplication.Wrapper w : shadowOf(Host.app()).getRegisteredReceivers()) {
			assertFalse(w.broadcastReceiver instanceof PointReciver);
		}
	}

	@Test
	public void purchaseNeedsLoginAndIsRefusedWhenUnpaid() throws Exception {
		start();
		uc(R.id.pay_vip).performClick();
		// Signed out, the button only shows the login dialog and starts no activity.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		register(newName(), "secret1");
		uc(R.id.pay_vip).performClick();
		VoicePayActivity pay = host.next();
		TextView year = (TextView) pay.findViewById(R.id.memeberseltext3);
		// Prices arrive asynchronously, so the test waits for the yearly text before reading the
		// other two.
		host.idleUntil(() -> year.getText().toString().equals("100元一年"));
		assertEquals("20元一个月", ((TextView) pay.findViewById(R.id.memeberseltext1)).getText().toString());
		assertEquals("70元半年", ((TextView) pay.findViewById(R.id.memeberseltext2)).getText().toString());

		// Paying with no period chosen is refused with a prompt.
		assertEquals("请选择充值会员时间", toastAfter(pay.findViewById(R.id.memberpaybtnlayout)));
		pay.findViewById(R.id.memeberitem3).performClick();
		// With payment left unpaid, the purchase fails and the user stays a non-member.
		assertEquals("支付未完成", toastAfter(pay.findViewById(R.id.memberpaybtnlayout)));
		assertEquals("0", user().getState());
		assertEquals(View.GONE, uc(R.id.img_myyouku_vip).getVisibility());
	}

	@Test
	public void paidPurchaseMakesAMemberUntilTheServersDateAlsoAfterRestart() throws Exception {
		start();
		register(newName(), "secret1");
		uc(R.id.pay_vip).performClick();
		VoicePayActivity pay = host.next();
		// From here the payment step reports success.
		PayConnect.setPaidForTest(true);
		pay.findViewById(R.id.memeberitem1).performClick();

		String toast = toastAfter(pay.findViewById(R.id.memberpaybtnlayout));
		assertEquals("1", user().getState());
		String finish = user().getFinishtime();
		// The expiry date comes from the server's reply and must be a yyyy-MM-dd date.
		assertTrue(finish.matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals("充值成功！您的会员到期日期为" + finish, toast);
		host.idleUntil(() -> uc(R.id.img_myyouku_vip).getVisibility() == View.VISIBLE);
		assertEquals("会员到期日期：" + finish, text(R.id.txtvipinfo));
		assertEquals(View.VISIBLE, uc(R.id.txtvipinfo).getVisibility());

		// the next launch reads the membership back from the server (getuserinfo)
		start();
		host.idleUntil(() -> uc(R.id.img_myyouku_vip).getVisibility() == View.VISIBLE);
		assertEquals("会员到期日期：" + finish, text(R.id.txtvipinfo));
	}

	@Test
	public void scoreExchangeRepliesReachTheHandler() throws Exception {
		host = new Host();
		User u = user();
		u.setUserid(newName());
		u.setUserpwd("secret1");
		// Registers through the service directly, using MyApplication's user object, so the thread
		// below runs as that account.
		new UserService().register(u);
		List<Message> got = new ArrayList<>();
		// Message.obtain copies each message, because the looper recycles the original after the
		// callback returns.
		Handler h = new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m)));

		new ScoreThread(h, "getscorechange").start();
		host.idleUntil(() -> got.size() == 1);
		// what 0 marks the exchange-options reply and what 1 the exchange result, as the two
		// checks below show.
		assertEquals(0, got.get(0).what);
		assertEquals("7,30,90", JsonUtil.getJsonValue(got.get(0).getData().getString("json"), "cday"));

		// Exchanges for 7 days, one of the offered periods.
		new ScoreThread(h, "scorechange", 7).start();
		host.idleUntil(() -> got.size() == 2);
		assertEquals(1, got.get(1).what);
		String json = got.get(1).getData().getString("json");
		assertEquals("200", JsonUtil.getJsonValue(json, "status"));
		assertEquals("1", JsonUtil.getJsonValue(json, "state"));
	}

	@Test
	public void clearCacheEmptiesThePictureCache() throws Exception {
		start();
		File dir = new File(Environment.getExternalStorageDirectory(), "childvoice/piccache");
		dir.mkdirs();
		assertTrue(new File(dir, "a.png").createNewFile());
		assertEquals("清除缓存完成！", toastAfter(uc(R.id.clearcachell)));
		// The whole piccache directory must be gone, not only emptied.
		assertFalse(dir.exists());
	}

	@Test
	public void recommendAndAboutOpenAndCloseWithBack() throws Exception {
		start();
		uc(R.id.recommandll).performClick();
		Activity recommend = host.next();
		assertTrue(recommend instanceof RecommandActivity);
		// Neither activity overrides back, so the default handling finishes it.
		recommend.onBackPressed();
		assertTrue(recommend.isFinishing());

		uc(R.id.aboutll).performClick();
		Activity about = host.next();
		assertTrue(about instanceof AboutActivity);
		about.onBackPressed();
		assertTrue(about.isFinishing());
	}
}
