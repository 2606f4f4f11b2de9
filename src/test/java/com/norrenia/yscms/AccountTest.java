/*
 * Tests the account screens under Robolectric the way a user works them, by typing into fields,
 * clicking, and following each started Intent with next(). next() builds the started activity from
 * that same Intent and checks its class. The tests cover registration and login, the personal menu
 * and its screens, play history, favourites, followed comments, profile changes to mail, password
 * and avatar, and logout. The cms rule's server answers the screens' requests. The
 * mismatched-password test counts those requests to prove that nothing was sent.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norrenia.yscms.app.act.Favorite;
import com.norrenia.yscms.business.AccountApi;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.ui.Disclosure;
import com.norrenia.yscms.ui.Followed;
import com.norrenia.yscms.ui.IndividualActivity;
import com.norrenia.yscms.ui.LoginActivity;
import com.norrenia.yscms.ui.MailSetting;
import com.norrenia.yscms.ui.MyPlayHistoryActivity;
import com.norrenia.yscms.ui.PasswordSetting;
import com.norrenia.yscms.ui.RegisterActivity;
import com.norrenia.yscms.ui.SettingActivity;
import com.norrenia.yscms.ui.SubSettingActivity;
import com.norrenia.yscms.ui.singleRecord;
import com.norrenia.yscms.util.ChoosePhotos;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AccountTest {


	// Public, as JUnit requires for a @Rule field; its server is also read directly to count
	// requests.
	@Rule
	public StandIn cms = new StandIn();

	// Sets the field's text directly, without key events.
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// A Callable, so the adapter count is read again on each check rather than once.
	private static Callable<Boolean> rows(final Activity a, final int list, final int n) {
		return () -> ((ListView) a.findViewById(list)).getAdapter().getCount() == n;
	}

	// Logging in through this API sets the current account without any login screen.
	private static AccountApi account() {
		return App.getInstance().getApi().getAccountApi();
	}

	/**
	 * LoginActivity finishes from its login thread before the runnable it posted has saved the
	 * login; that runnable's toast shows that it ran.
	 */
	private static void waitForLogin(final LoginActivity login) throws Exception {
		// String.valueOf turns a missing toast into "null", so the check is false instead of
		// throwing.
		Ui.waitFor("login", () -> login.isFinishing() && "登陆成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Starts the activity that the screen started last, as the program's Intent starts it. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// peek leaves the Intent queued; getNextStartedActivity below removes it, so the next call
		// of next() sees the following start.
		Ui.waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the captured Intent keeps its extras, which later tests read (userId,
		// filush).
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNewUserRegistersLogsInWithTheRightPasswordOnlyAndTheSavedLoginRefillsTheNameNotThePassword() throws Exception {
		LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Ui.png(start, "target/screens/login.png");
		// The first login screen stays alive and is used again later for the wrong-password
		// attempt.
		start.findViewById(R.id.register_btn).performClick();
		final RegisterActivity register = next(start, RegisterActivity.class);
		type(register, R.id.UserName, "zhangsan");
		type(register, R.id.Passowrd, "ww123456");
		register.findViewById(R.id.register_btn).performClick();
		// The first name is already taken, so the register screen must refuse it and stay open.
		Ui.waitFor("taken name refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("is not available"));
		assertFalse(register.isFinishing());
		type(register, R.id.UserName, "wangwu");
		type(register, R.id.Passowrd, "ww123456");
		type(register, R.id.EmailAddress, "wangwu@mail.example");
		register.findViewById(R.id.register_btn).performClick();
		Ui.waitFor("registered", () -> register.isFinishing());

		// A wrong password on the first screen must be refused and must leave no current account.
		type(start, R.id.login_username, "wangwu");
		type(start, R.id.login_password, "nope");
		start.findViewById(R.id.login_btn).performClick();
		Ui.waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Wrong username or password"));
		assertNull(App.getInstance().getCurrentAccount());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, "wangwu");
		type(login, R.id.login_password, "ww123456");
		login.findViewById(R.id.login_btn).performClick();
		waitForLogin(login);
		assertEquals("wangwu", App.getInstance().getCurrentAccount().userName);

		// A third screen reads the saved login. The name is filled in, the password field is
		// empty, and no value in Account_Info equals the password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("wangwu", text(again, R.id.login_username));
		assertEquals("", text(again, R.id.login_password));
		assertFalse(again.getSharedPreferences("Account_Info", 0).getAll().containsValue("ww123456"));
		type(again, R.id.login_password, "ww123456");
		again.findViewById(R.id.login_btn).performClick();
		waitForLogin(again);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePersonalMenuShowsTheUserAndOpensItsScreens() throws Exception {
		account().login("zhangsan", "zs123456");
		SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("zhangsan", text(menu, R.id.slider_person_name));
		// The menu must not contain these two views for this user.
		assertNull(menu.findViewById(R.id.slider_person_img));
		assertNull(menu.findViewById(R.id.slidrer_culture_layout));
		Ui.png(menu, "target/screens/personal-menu.png");
		// Parallel arrays: a click on rows[i] must start screens[i].
		int[] rows = {R.id.slidrer_myhistory_layout, R.id.slidrer_myfavorty_layout, R.id.slidrer_mygentie_layout,
				R.id.slidrer_mydisaure_layout, R.id.slider_setting_btn};
		Class<?>[] screens = {MyPlayHistoryActivity.class, Favorite.class, Followed.class, Disclosure.class,
				SubSettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			// Each next() removes the started Intent, so each row's check sees only its own start.
			next(menu, screens[i].asSubclass(Activity.class));
		}
		menu.findViewById(R.id.slider_person_logon).performClick();
		// The profile is opened with userId 1, the id under which the profile test reads this
		// user.
		assertEquals(1, next(menu, IndividualActivity.class).getIntent().getIntExtra("userId", 0));
	}

	@Test
	public void historyListsTheUsersPlayRecords() throws Exception {
		account().login("zhangsan", "zs123456");
		// Only id and channelName are set; url and thumb stay null.
		singleRecord record = new singleRecord();
		record.id = 1201;
		record.channelName = "县城新貌航拍";
		App.getInstance().getPlayRecords().AppendRecord("1", record);
		MyPlayHistoryActivity history = Robolectric.buildActivity(MyPlayHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, from which the title is read.
		assertEquals("县城新貌航拍", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titleTextView)).getText().toString());
	}

	@Test
	public void favouritesListTheUsersVideosAndNewsInTheirTabs() throws Exception {
		account().login("zhangsan", "zs123456");
		final Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
		assertEquals(View.GONE, favorite.findViewById(R.id.massages_wake_layout).getVisibility());
		Ui.waitFor("two videos", rows(favorite, android.R.id.list, 2));
		((TabHost) favorite.findViewById(R.id.DownTabHost)).setCurrentTab(1);
		Ui.waitFor("one news", rows(favorite, android.R.id.list, 1));
		// getChildAt(0) reads the first row that the ListView has laid out.
		assertEquals("我县新建成三所乡村幼儿园 春季学期投入使用",
				((TextView) ((ListView) favorite.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
	}

	@Test
	public void followedListsTheUsersComments() throws Exception {
		account().login("zhangsan", "zs123456");
		Followed followed = Robolectric.buildActivity(Followed.class).setup().get();
		Ui.waitFor("three comments", rows(followed, R.id.followed_list_scroll, 3));
	}

	@Test
	public void theProfileChangesMailAndPasswordOnTheServer() throws Exception {
		account().login("zhangsan", "zs123456");
		final IndividualActivity profile = Robolectric.buildActivity(IndividualActivity.class,
				new Intent().putExtra("userId", 1)).setup().get();
		// The mail field is filled only from the server's answer, so its text shows when the
		// profile has loaded.
		Ui.waitFor("profile", () -> text(profile, R.id.indvidual_user_mail).equals("zhangsan@mail.example"));
		assertEquals("zhangsan", text(profile, R.id.indvidual_user_name));

		profile.findViewById(R.id.setting_mail_view_rel).performClick();
		final MailSetting mail = next(profile, MailSetting.class);
		type(mail, R.id.mail_mail_edit, "zs@new.example");
		type(mail, R.id.mail_password_edit, "zs123456");
		mail.findViewById(R.id.mail_btn).performClick();
		Ui.waitFor("mail changed", () -> mail.isFinishing());

		profile.findViewById(R.id.setting_password_view_rel).performClick();
		final PasswordSetting password = next(profile, PasswordSetting.class);
		type(password, R.id.password_edit, "zs123456");
		type(password, R.id.password_new_edit, "zs654321");
		type(password, R.id.password_agagin_edit, "zs654321");
		password.findViewById(R.id.password_btn).performClick();
		Ui.waitFor("password changed", () -> password.isFinishing());

		// After exist(), a login with the old password must throw ApiException and a login with
		// the new one must succeed.
		account().exist();
		try {
			account().login("zhangsan", "zs123456");
			// Reached only if the login above did not throw.
			throw new AssertionError("the old password still logs in");
		} catch (ApiException expected) {
		}
		account().login("zhangsan", "zs654321");
		// A fresh profile screen reads the user again, so it shows the mail that the server
		// stored.
		final IndividualActivity again = Robolectric.buildActivity(IndividualActivity.class,
				new Intent().putExtra("userId", 1)).setup().get();
		Ui.waitFor("new mail", () -> text(again, R.id.indvidual_user_mail).equals("zs@new.example"));
	}

	@Test
	public void mailAndPasswordChangesNeedTheCurrentPasswordAndTheNewOneTwice() throws Exception {
		account().login("zhangsan", "zs123456");
		final MailSetting mail = Robolectric.buildActivity(MailSetting.class).setup().get();
		type(mail, R.id.mail_mail_edit, "zs@new.example");
		// A wrong current password must make the server refuse the change and keep the screen
		// open.
		type(mail, R.id.mail_password_edit, "wrong");
		mail.findViewById(R.id.mail_btn).performClick();
		Ui.waitFor("mail refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("current password is missing or incorrect"));
		assertFalse(mail.isFinishing());

		PasswordSetting password = Robolectric.buildActivity(PasswordSetting.class).setup().get();
		type(password, R.id.password_edit, "zs123456");
		type(password, R.id.password_new_edit, "zs654321");
		// The second new password differs from the first by one character.
		type(password, R.id.password_agagin_edit, "zs654322");
		// The request count is taken before the click. An equal count after it proves the mismatch
		// was caught on the device.
		int sent = cms.server.requests().size();
		password.findViewById(R.id.password_btn).performClick();
		// The toast is checked right away, because no request is made before it.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(password.isFinishing());
		assertEquals(sent, cms.server.requests().size());
		AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
		// Reads user 1 over HTTP to confirm the refused mail change left the stored mail as it
		// was.
		assertEquals("zhangsan@mail.example", api.httpGetJson(api.makeUrl("services/user/1.json")).getString("mail"));
	}

	@Test
	public void anAvatarPickedInTheProfileIsUploadedAndShowsInTheMenu() throws Exception {
		account().login("zhangsan", "zs123456");
		IndividualActivity profile = Robolectric.buildActivity(IndividualActivity.class,
				new Intent().putExtra("userId", 1)).setup().get();
		profile.findViewById(R.id.setting_userimage_view_rel).performClick();
		// The Intent is kept so that the result delivered later is matched to this request.
		Intent chooseIntent = shadowOf(profile).peekNextStartedActivityForResult().intent;
		ChoosePhotos choose = next(profile, ChoosePhotos.class);

		// The last path segment is "7", so ChoosePhotos.copy names the local file "7.jpg"; the
		// server's picture URL is later checked to end with "-7.jpg".
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] png = Files.readAllBytes(Paths.get("stubs/cms/sites/default/files/baoliao/2101-1.png"));
		// copy reads the picked Uri through openInputStream, which now gives these PNG bytes.
		shadowOf(choose.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
		Intent pick = shadowOf(choose).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answers the picker request, so ChoosePhotos copies the file and sets RESULT_OK with its
		// "list".
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// onActivityResult always ends in finish, whatever the result.
		assertTrue(choose.isFinishing());
		// Hands ChoosePhotos' result code and Intent back to the profile, as if returning from the
		// picker.
		shadowOf(profile).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

		final AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
		Ui.waitFor("uploaded picture", () -> api.httpGetJson(api.makeUrl("services/user/1.json"))
				.getJSONObject("picture").getString("url").endsWith("-7.jpg"));
		SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final ImageView avatar = (ImageView) menu.findViewById(R.id.slider_person_logon);
		// The menu's avatar view has a drawable once the uploaded picture has loaded.
		Ui.waitFor("avatar", () -> avatar.getDrawable() != null);
	}

	@Test
	public void logoutLeavesTheMenuAskingToLogIn() throws Exception {
		// Logs in through the screen, so the saved-login preference is written before logout
		// clears it.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, "lisi");
		type(login, R.id.login_password, "ls123456");
		login.findViewById(R.id.login_btn).performClick();
		waitForLogin(login);

		SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
		menu.findViewById(R.id.slider_exit_btn).performClick();
		assertNull(App.getInstance().getCurrentAccount());
		// The default is true, so the check also fails when the key is missing.
		assertFalse(menu.getSharedPreferences("Account_Info", 0).getBoolean("isSaveAccount", true));
		assertEquals("", text(menu, R.id.slider_person_name));
		assertEquals(View.GONE, menu.findViewById(R.id.bottom_exitt_layout).getVisibility());
		menu.findViewById(R.id.slider_person_logon).performClick();
		// The login screen opened from the menu after logout carries the "filush" extra set to
		// true.
		assertTrue(next(menu, LoginActivity.class).getIntent().getBooleanExtra("filush", false));
		// No dialog at all may have been shown.
		assertNull("no WeChat sign-in runs", ShadowDialog.getLatestDialog());
	}
}
