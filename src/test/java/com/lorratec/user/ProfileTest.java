/*
 * Exercises UserInfoActivity: text fields edited through separate editor screens, the gender and
 * photo dialogs, the extra rows a shop owner sees, and logging out. A row tap starts an editor for
 * a result, and openedForResult waits for that start. edit then builds the editor, types, confirms
 * and delivers its result back to the profile screen, while tapInDialog presses an entry of the
 * latest dialog. Checks read stored values straight from the server through userInfo, then reopen
 * the screen to see them loaded again, and each test logs in with its own number.
 */
package com.lorratec.user;

import android.Manifest;
import android.app.Activity;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daldario.AlbumActivity;
import com.google.gson.JsonObject;
import com.lorratec.DevicePhotos;
import com.lorratec.TestSupport;
import com.lorratec.user.activity.MyResumeActivity;
import com.lorratec.user.activity.UserInfoActivity;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.activity.InputActivity;
import org.brisarex.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static com.lorratec.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, its photos and texts, and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Taps a text of the dialog showing last: a menu item (which takes taps without a listener) or an action. */
    static void tapInDialog(String text) {
        // The text is often drawn by a child view without a listener, so the walk climbs to the
        // nearest ancestor that either is a QMUI menu item, which handles taps itself, or has a
        // click listener.
        View view = TestSupport.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!(view instanceof QMUIDialogMenuItemView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling lets the dialog's dismissal and any posted work finish before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The screen the app opened for a result (ARouter may start it from a thread of its own). */
    static ShadowActivity.IntentForResult openedForResult(Activity screen) {
        // A one-element array holds the match, because the lambda can only capture effectively
        // final locals and must keep the match across polls.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            // Every poll consumes one recorded start. Plain starts are recorded with a negative
            // request code and are dropped, so the first start that asked for a result is
            // returned.
            if (next != null && next.requestCode >= 0) { // screens opened without asking a result pass by
                opened[0] = next;
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    /** Runs the editor the screen opened (InputActivity or InputTextAreaActivity): types, confirms, returns. */
    static BaseActivity edit(Activity screen, String text) {
        // The editor's class comes from the recorded intent, so one helper drives whichever editor
        // the row chose, with the extras it was started with. After typing, InputActivity is
        // confirmed by its own save button and any other editor by the top-bar view with id 107.
        ShadowActivity.IntentForResult opened = openedForResult(screen);
        BaseActivity editor;
        try {
            editor = (BaseActivity) Robolectric.buildActivity(
                    Class.forName(opened.intent.getComponent().getClassName()).asSubclass(Activity.class), opened.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ((EditText) editor.findViewById(org.brisarex.R.id.et_input_text)).setText(text);
        (editor instanceof InputActivity ? ((InputActivity) editor).btnSave : editor.mTopBar.findViewById(107)).performClick();
        // Handing the editor's result code and data back does what Android would do when the
        // editor finishes. The editor is returned so callers can inspect it, as the email case
        // does with its input type.
        shadowOf(screen).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    static JsonObject userInfo(String uid) {
        // Reads the userInfo object under the response's data, so assertions see what the server
        // stored, not what the screen shows.
        return TestSupport.call("userInfo", "uid", uid).data.getAsJsonObject().getAsJsonObject("userInfo");
    }

    /** A shop owner of the seed (a gallery); every test starts from the seeded server. */
    static final String OWNER_MOBILE = "13800000003";

    @Test
    public void editsNicknameGenderAndEmailThenShowsThemAgain() {
        User user = TestSupport.login("13911110004");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        await(() -> screen.findViewById(R.id.layout_change_gender).isShown());
        screen.findViewById(R.id.layout_change_nickname).performClick();
        edit(screen, "晚晴");
        screen.findViewById(R.id.layout_change_gender).performClick();
        tapInDialog("女");
        // The chosen gender shows at once, before anything is saved.
        assertEquals("女", screen.tvGender.getText().toString());
        screen.findViewById(R.id.layout_email).performClick();
        BaseActivity editor = edit(screen, "wanqing@example.com");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) editor.findViewById(org.brisarex.R.id.et_input_text)).getInputType());
        // Tapping the top-bar view with this id makes the screen save and finish, leaving the
        // success toast.
        screen.mTopBar.findViewById(109).performClick();
        await(screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        JsonObject stored = userInfo(user.getUid());
        assertEquals("晚晴", stored.get("name").getAsString());
        // The gender chosen as 女 is expected as sex 2; ResumeTest expects 1 for 男.
        assertEquals("2", stored.get("sex").getAsString());
        assertEquals("wanqing@example.com", stored.get("email").getAsString());
        // A fresh instance loads the user again, so these checks show the saved values come back
        // from the server.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        await(() -> "女".contentEquals(again.tvGender.getText()));
        assertEquals("wanqing@example.com", again.tvEmail.getText().toString());
    }

    @Test
    public void takesTheAvatarWithTheCameraAndPicksTheCoverFromAnAlbum() {
        DevicePhotos.install("Camera", "WeiXin");
        // Granting both permissions up front keeps the camera and album flows from stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        User user = TestSupport.login("13911110005");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        await(() -> screen.findViewById(R.id.layout_change_gender).isShown());
        screen.findViewById(R.id.layout_change_nickname).performClick();
        // This nickname stays unsaved through both uploads; the back press below depends on it.
        edit(screen, "晚晴");

        screen.findViewById(R.id.layout_change_avatar).performClick();
        tapInDialog("拍照");
        ShadowActivity.IntentForResult camera = openedForResult(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        DevicePhotos.takePicture(camera.intent);
        // The camera result comes back with no data, as it does from a capture written to the
        // output the intent asked for. The avatar is then stored without pressing save, shown by
        // the toast, and the stored max_url becomes the current user's photo.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = userInfo(user.getUid()).getAsJsonObject("imgPathInfo").get("max_url").getAsString();
        assertEquals(avatar, BaseApplication.getCurrentUser().getPhoto());
        // the nickname typed before the upload is still unsaved: back asks first
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        tapInDialog("取消");

        screen.findViewById(R.id.layout_cover_img).performClick();
        tapInDialog("从相册选择");
        ShadowActivity.IntentForResult albums = openedForResult(screen);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albums.intent).setup().get();
        // The album screen first shows three photos; choosing the third entry of the album list
        // narrows it to one.
        await(() -> album.adapter.getItemCount() == 3);
        album.tvAlbumName.performClick();
        ListView list = (ListView) album.albumPopupWindow.getContentView();
        assertEquals("WeiXin", album.albumPopupWindow.getItem(2).name);
        shadowOf(list).performItemClick(2);
        await(() -> true);
        assertEquals("WeiXin", album.tvAlbumName.getText().toString());
        assertEquals(1, album.adapter.getItemCount());
        // Tapping the photo finishes the album screen with its result, which is then delivered to
        // the profile screen by hand.
        album.rvPhotos.getChildAt(0).performClick();
        assertTrue(album.isFinishing());
        shadowOf(screen).receiveResult(albums.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The server is polled until mainImgPathInfo appears, and only then is its max_url
        // compared with the current user's background.
        await(() -> userInfo(user.getUid()).has("mainImgPathInfo"));
        String cover = userInfo(user.getUid()).getAsJsonObject("mainImgPathInfo").get("max_url").getAsString();
        assertEquals(cover, BaseApplication.getCurrentUser().getBgUrl());
        // a text edited after the uploads still leaves one save button
        screen.findViewById(R.id.layout_email).performClick();
        edit(screen, "wanqing@example.com");
        ArrayList<View> saveButtons = new ArrayList<>();
        // findViewsWithText matches by text, so every view in the top bar reading 保存 is counted.
        screen.mTopBar.findViewsWithText(saveButtons, "保存", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, saveButtons.size());
    }

    @Test
    public void shopOwnerEditsTheShopTexts() {
        User owner = TestSupport.login(OWNER_MOBILE);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The owner's screen is awaited through the shop info row, because the gender row awaited
        // in the other tests stays hidden for owners.
        await(() -> screen.findViewById(R.id.layout_shop_info).isShown());
        assertEquals("已认证", ((android.widget.TextView) screen.findViewById(R.id.tv_auth_tips)).getText().toString());
        assertFalse(screen.findViewById(R.id.layout_change_gender).isShown());

        screen.findViewById(R.id.layout_comment).performClick();
        edit(screen, "墨色清淡");
        screen.findViewById(R.id.layout_work_tips).performClick();
        edit(screen, "先写生，后创作。");
        screen.findViewById(R.id.layout_share_shop).performClick();
        edit(screen, "观澜画廊的小店");
        screen.mTopBar.findViewById(109).performClick();
        await(screen::isFinishing);
        JsonObject stored = userInfo(owner.getUid());
        // The three rows map to the server fields comment, talk and share_info, in the order they
        // were edited.
        assertEquals("墨色清淡", stored.get("comment").getAsString());
        assertEquals("先写生，后创作。", stored.get("talk").getAsString());
        assertEquals("观澜画廊的小店", stored.get("share_info").getAsString());

        screen.findViewById(R.id.tv_resume).performClick();
        assertEquals(MyResumeActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void logsOutAfterConfirming() {
        TestSupport.login("13911110007");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TestSupport.clickText(screen.getWindow().getDecorView(), "退出登录");
        assertTrue(TestSupport.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定要退出吗？") != null);
        tapInDialog("退出");
        assertFalse(BaseApplication.getCurrentUser().isLogin());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), User.ACCOUNT).exists());
        assertTrue(screen.isFinishing());
    }
}
