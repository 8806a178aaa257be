/*
 * Checks what the SDK puts on screen: the user-centre logo on the activity's decor view, the
 * centre-ad dialog or bottom-ad popup shown after login, the announcement web view shown on
 * resume, and the personal-centre page. PostShadow replaces WebView.postUrl, records each post as
 * "url body" and keeps the last WebView that posted. This lets tests count posts and drive that
 * view's WebViewClient and JavaScript bridge directly. The posts list is static, so clearPosts
 * empties it before each test, and restoreAd puts back the centre ad ad1001 after each one,
 * because one test switches the server to a bottom ad.
 */
package com.garterex.zskj.ttxxx;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = SdkScreensTest.PostShadow.class)
public class SdkScreensTest extends AppTestBase {
    /**
     * The app id that the server's ads are set under; it is also sent as appid in the user-centre
     * post.
     */
    private static final String APP = "YOUR_MOMO_APP_ID";

    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        static final List<String> posts = new ArrayList<>();
        static WebView last;
        @RealObject WebView real;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            posts.add(url + " " + new String(body, UTF_8));
            // Keeps the real WebView so tests can reach its client and bridge even when the view
            // sits in a dialog or popup.
            last = real;
        }
    }

    @Before
    public void clearPosts() {
        PostShadow.posts.clear();
    }

    @After
    public void restoreAd() {
        api.setAd(APP, "{\"id\":\"ad1001\",\"type\":\"center\",\"frequency\":0}");
    }

    private void login() throws Exception {
        int before = luaCalls(LUA).size();
        SdkAdapterMoMo.login();
        assertEquals(0, awaitLua(LUA, before).getInt("ret"));
    }

    /**
     * Counts every recorded post whose "url body" string contains the fragment, whether in the URL
     * or the body.
     */
    private static long posted(String part) {
        return PostShadow.posts.stream().filter(p -> p.contains(part)).count();
    }

    /**
     * Reports load error -2 for the first matching post's URL, expects the error page loaded with
     * loadDataWithBaseURL to call window.aobj.reload(), then reloads. A total of 2 holds only if
     * exactly one such post came before.
     */
    private static void showsErrorPageThatReloads(WebView view, String part) throws Exception {
        String url = PostShadow.posts.stream().filter(p -> p.contains(part)).findFirst().get().split(" ")[0];
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "", url);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("window.aobj.reload()"));
        reload(shadowOf(view));
        assertEquals(2, posted(part));
    }

    private static void reload(ShadowWebView web) throws Exception {
        // WebView exposes to JavaScript only the methods annotated with @JavascriptInterface, so
        // the annotation is checked. setAccessible is needed because the bridge class itself need
        // not be public.
        Object bridge = web.getJavascriptInterface("aobj");
        Method reload = bridge.getClass().getMethod("reload");
        assertTrue(reload.isAnnotationPresent(JavascriptInterface.class));
        reload.setAccessible(true);
        reload.invoke(bridge);
        // Runs the post that reload queued on the main looper.
        idle();
    }

    private View logo() {
        return activity.getWindow().getDecorView().findViewWithTag("mdk_logo");
    }

    @Test
    public void logoShowsOpensPersonalCentreAndHidesOnHideAndLogout() {
        MDKMomo momo = MDKMomo.defaultMDKMomo();
        momo.showUserCenterLogo(activity, MDKLogoPlaceType.MDKLogoPlaceTypeRightTop);
        logo().performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MDKPersionalCenterActivity.class.getName(), opened.getComponent().getClassName());
        momo.hideUserCenterLogo(activity);
        assertNull(logo());
        // Each of the three ways to remove the logo is tried in turn: hideUserCenterLogo, the
        // adapter's hiddeUserCenterIcon, and logout, which removes it only after idle() has run.
        momo.showUserCenterLogo(activity, MDKLogoPlaceType.MDKLogoPlaceTypeLeftMiddle);
        SdkAdapterMoMo.hiddeUserCenterIcon();
        assertNull(logo());
        momo.showUserCenterLogo(activity, MDKLogoPlaceType.MDKLogoPlaceTypeLeftBottom);
        SdkAdapterMoMo.logout();
        idle();
        assertNull(logo());
    }

    @Test
    public void logoShownAgainMovesAndOnlyItsOwnActivityHidesIt() {
        MDKMomo momo = MDKMomo.defaultMDKMomo();
        momo.showUserCenterLogo(activity, MDKLogoPlaceType.MDKLogoPlaceTypeLeftTop);
        // A second show must move the one logo, not add another.
        momo.showUserCenterLogo(activity, MDKLogoPlaceType.MDKLogoPlaceTypeRightBottom);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int logos = 0;
        // Only direct children of the decor are counted, which is where the logo is attached.
        for (int i = 0; i < decor.getChildCount(); i++) {
            logos += "mdk_logo".equals(decor.getChildAt(i).getTag()) ? 1 : 0;
        }
        assertEquals(1, logos);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) logo().getLayoutParams()).gravity);
        // Hiding from a different activity leaves this activity's logo in place.
        momo.hideUserCenterLogo(Robolectric.buildActivity(Activity.class).setup().get());
        assertNotNull(logo());
    }

    @Test
    public void loginShowsCentreAdWhoseErrorPageReloadPostsItAgain() throws Exception {
        login();
        // The centre ad is shown as a dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, posted("&id=ad1001"));
        showsErrorPageThatReloads(PostShadow.last, "&id=ad1001");
    }

    @Test
    public void bottomAdShowsStripThatALoadErrorCloses() throws Exception {
        api.setAd(APP, "{\"id\":\"ad2002\",\"type\":\"bottom\",\"frequency\":0}");
        login();
        // A bottom ad is shown as a popup strip instead of a dialog.
        waitUntil(() -> popup() != null && popup().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        assertEquals(1, posted("&id=ad2002"));
        // A load error on the strip's WebView closes the popup once idle() runs.
        shadowOf(PostShadow.last).getWebViewClient().onReceivedError(PostShadow.last, -2, "", "x");
        idle();
        assertFalse(popup().isShowing());
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void becomingActiveAfterLoginShowsAnnouncementThatBackClosesAndReloadPosts() throws Exception {
        login();
        // Resuming after login brings up the announcement web view and posts its page once.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        idle();
        View notice = activity.getWindow().getDecorView().findViewById(R.id.mdk_notice_webview);
        assertNotNull(notice);
        assertEquals(1, posted("announcement"));
        showsErrorPageThatReloads((WebView) notice, "announcement");
        // A full back press, both down and up, removes the announcement view.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.mdk_notice_webview));
    }

    @Test
    public void openFeedBackOpensPersonalCentrePostingTokenAndAppid() throws Exception {
        login();
        SdkAdapterMoMo.openFeedBack();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Setting up the started activity is what makes it post to /2/user/center, with a body of
        // the current token and the app id.
        Robolectric.buildActivity(MDKPersionalCenterActivity.class, opened).setup();
        assertTrue(PostShadow.posts.contains(api.baseUrl() + "/2/user/center token="
                + MDKMomo.defaultMDKMomo().getToken() + "&appid=" + APP));
    }
}
