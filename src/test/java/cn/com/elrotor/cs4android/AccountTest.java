package cn.com.elrotor.cs4android;

import static cn.com.elrotor.cs4android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 4: register, log in, the account tab, log out and the login-required alert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    private StubServer server;
    private MainApplication app;
    private ActivityController<cs4android> main;

    @Before
    public void start() {
        server = Screens.server();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(cs4android.class).setup();
    }

    @Test
    public void registerFromTheLoginScreenLogsTheNewUserIn() {
        TabPersonActivity tab = (TabPersonActivity) tab("account");
        Screens.click(tab, R.id.person_login);
        UserLoginActivity login = Screens.next(tab);
        Screens.click(login, R.id.goto_register);
        assertTrue(login.isFinishing());
        UserRegisterActivity register = Screens.next(login);
        String name = "r" + System.nanoTime() % 1000000000000L;
        type(register, R.id.user_register_username, name);
        type(register, R.id.user_register_password, "pass1234");
        type(register, R.id.user_register_email, name + "@example.com");
        Screens.click(register, R.id.register_submit);
        Screens.idleUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(name, app.getUsername());
        // Back on the tab: the server answers the user-info call made with the new token.
        main.pause().resume();
        Screens.idleUntil(() -> text(tab, R.id.person_info).startsWith("威望：0"));
        assertEquals(name, text(tab, R.id.person_nickname));
    }

    @Test
    public void logInFromTheAccountTabShowsTheUser() throws Exception {
        // A mounted card: images go through RemoteResourceManager's disk cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        TabPersonActivity tab = (TabPersonActivity) tab("account");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.person_notlogin).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.person_islogin).getVisibility());
        Screens.click(tab, R.id.person_register);
        assertTrue(Screens.next(tab) instanceof UserRegisterActivity);

        Screens.click(tab, R.id.person_login);
        logIn(Screens.next(tab), "tester01", "test1234");
        assertEquals("tester01", app.getUsername());
        assertNotNull(app.getPreference("accesstoken"));
        assertNotNull(app.getPreference("saltkey"));
        assertEquals("1", app.getSharedPreferences("userid", 0).getString("uid", null));

        main.pause().resume();
        ImageView avatar = tab.findViewById(R.id.person_avatar);
        Screens.idleUntil(() -> Boolean.TRUE.equals(avatar.getTag(avatar.getId())));
        assertEquals(View.GONE, tab.findViewById(R.id.person_notlogin).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.person_islogin).getVisibility());
        assertEquals("tester01", text(tab, R.id.person_nickname));
        assertTrue(text(tab, R.id.person_info).startsWith("威望：5\t碎银：120\n晶钻：3\t经验："));
        Bitmap bitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(0xFF3366CC, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        app.getRemoteResourceManager().getInputStream(Uri.parse("http://s.image.hnol.net/x/80x80/auto/avatar/1.png"))
                .close();
    }

    @Test
    public void logoutAfterItsDialog() throws Exception {
        String name = "o" + System.nanoTime() % 1000000000000L;
        app.setAccessToken(app.getApi().register(name, "pass1234", name + "@example.com", app).getData());
        app.setUsername(name);
        TabPersonActivity tab = (TabPersonActivity) tab("account");
        Screens.idleUntil(() -> text(tab, R.id.person_info).length() > 0);

        Screens.click(tab, R.id.person_logout);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.loggedin());
        Screens.click(tab, R.id.person_logout);
        assertEquals("注销账号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.loggedin());
        assertNull(app.getPreference("accesstoken"));
        assertNull(app.getUsername());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.person_notlogin).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.person_islogin).getVisibility());
    }

    @Test
    public void loginAlertOffersLoginRegisterAndCancel() {
        Activity bbs = tab("bbs");
        View favourites = bbs.findViewById(R.id.FavTopic_listview);
        Screens.click(bbs, R.id.tab_bbs_btn_favtopic);
        assertEquals("账号未登陆，请登陆账号或免费注册！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, favourites.getVisibility());

        Screens.click(bbs, R.id.tab_bbs_btn_favtopic);
        button(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Screens.next(bbs) instanceof UserRegisterActivity);

        Screens.click(bbs, R.id.tab_bbs_btn_favtopic);
        button(DialogInterface.BUTTON_POSITIVE);
        logIn(Screens.next(bbs), "tester01", "test1234");
        Screens.click(bbs, R.id.tab_bbs_btn_favtopic);
        assertEquals(View.VISIBLE, favourites.getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() {
        UserLoginActivity login = filledLogin("tester01", "wrong-one");
        Screens.click(login, R.id.toolbar_submit);
        Screens.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(app.loggedin());
        assertNull(app.getPreference("accesstoken"));
    }

    @Test
    public void aFailedUserInfoCallAfterLoginLeavesTheAppLoggedOut() {
        UserLoginActivity login = filledLogin("tester01", "test1234");
        server.failing("mobile_get_userinfo");
        try {
            Screens.click(login, R.id.login_submit);
            Screens.idleUntil(() -> server.refused("mobile_get_userinfo") > 0 && ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server.failing();
        }
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(app.loggedin());
        assertNull(app.getPreference("accesstoken"));
    }

    @Test
    public void screensRefuseEmptyNameBadEmailAndUntickedAgreeBox() {
        Activity tab = tab("account");
        Map<String, String> lastLogin = server.lastForm("mobile_login");
        Map<String, String> lastRegister = server.lastForm("mobile_register");
        Screens.click(tab, R.id.person_login);
        UserLoginActivity login = Screens.next(tab);
        type(login, R.id.user_login_password, "test1234");
        Screens.click(login, R.id.login_submit);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        Screens.click(tab, R.id.person_register);
        UserRegisterActivity register = Screens.next(tab);
        type(register, R.id.user_register_username, "newuser99");
        type(register, R.id.user_register_password, "pass1234");
        type(register, R.id.user_register_email, "newuser99.example.com");
        Screens.click(register, R.id.register_submit);
        assertEquals("请输入合法的email", ShadowToast.getTextOfLatestToast());
        Screens.click(register, R.id.user_register_agree);
        assertFalse(register.findViewById(R.id.register_submit).isEnabled());
        assertFalse(register.findViewById(R.id.toolbar_submit).isEnabled());

        assertSame(lastLogin, server.lastForm("mobile_login"));
        assertSame(lastRegister, server.lastForm("mobile_register"));
        assertFalse(login.isFinishing() || register.isFinishing() || app.loggedin());
    }

    private Activity tab(String tag) {
        main.get().getTabHost().setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().getLocalActivityManager().getActivity(tag);
    }

    /** The login screen opened from the account tab, with the name and password typed in. */
    private UserLoginActivity filledLogin(String name, String password) {
        Activity tab = tab("account");
        Screens.click(tab, R.id.person_login);
        UserLoginActivity login = Screens.next(tab);
        type(login, R.id.user_login_username, name);
        type(login, R.id.user_login_password, password);
        return login;
    }

    /** Fills in the login screen and waits for it to close. */
    private static void logIn(UserLoginActivity login, String name, String password) {
        type(login, R.id.user_login_username, name);
        type(login, R.id.user_login_password, password);
        Screens.click(login, R.id.login_submit);
        Screens.idleUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog button(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
