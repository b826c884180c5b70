/*
 * Edits a shop owner's resume, opened by its row on UserInfoActivity, and checks both the server's
 * stored fields and a fresh resume screen. It reuses the editor, dialog and userInfo helpers of
 * ProfileTest and the area picker of AddressTest. Each row tap first goes through row, which waits
 * between taps.
 */
package com.lorratec.user;

import android.view.View;

import com.google.gson.JsonObject;
import com.lorratec.TestSupport;
import com.lorratec.user.activity.MyResumeActivity;
import com.lorratec.user.activity.UserInfoActivity;

import org.brisarex.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lorratec.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A shop owner's resume, reached from the profile. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

    /** The rows ignore a second tap within half a second, as a double tap. */
    private static View row(MyResumeActivity screen, int id) throws InterruptedException {
        // A real sleep of 600 ms outlasts the half-second window, so the tap that follows is not
        // taken as the second half of a double tap.
        Thread.sleep(600);
        return screen.findViewById(id);
    }

    @Test
    public void editsGenderNamesAreaAndDetailsThenShowsThemAgain() throws Exception {
        User owner = TestSupport.login(ProfileTest.OWNER_MOBILE);
        // The zi field is set on the server beforehand, so seeing it in etWord marks that the
        // resume has loaded.
        TestSupport.call("saveUserInfo", "uid", owner.getUid(), "zi", "子砚");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        await(() -> profile.findViewById(R.id.layout_shop_info).isShown());
        TestSupport.clickText(profile.getWindow().getDecorView(), "个人简历");
        MyResumeActivity screen = Robolectric.buildActivity(MyResumeActivity.class, TestSupport.nextStarted()).setup().get();
        await(() -> "子砚".contentEquals(screen.etWord.getText()));

        row(screen, R.id.layout_personal_details).performClick();
        ProfileTest.edit(screen, "自幼习画，工山水。");
        assertEquals("自幼习画，工山水。", screen.tvPersonalDetails.getText().toString());
        assertNotNull(screen.mTopBar.findViewById(109));
        row(screen, R.id.layout_gender).performClick();
        ProfileTest.tapInDialog("男");
        screen.etHao.setText("砚田居士");
        // Indices 0, 0 and 1 choose the first, first and second entries of the three levels. This
        // screen joins the names with two spaces, while a reopened screen shows single spaces.
        AddressTest.pickArea(screen.findViewById(R.id.layout_common_address), 0, 0, 1);
        assertEquals("北京市  北京市  朝阳区", screen.tvCommonAddress.getText().toString());
        screen.mTopBar.findViewById(109).performClick();
        await(screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        JsonObject stored = ProfileTest.userInfo(owner.getUid());
        assertEquals("1", stored.get("sex").getAsString());
        assertEquals("子砚", stored.get("zi").getAsString());
        assertEquals("砚田居士", stored.get("hao").getAsString());
        assertEquals("110105", stored.get("district_id").getAsString());
        assertEquals("自幼习画，工山水。", stored.get("introduce").getAsString());
        // Built without an intent, this instance loads the resume again from the server.
        MyResumeActivity again = Robolectric.buildActivity(MyResumeActivity.class).setup().get();
        await(() -> "男".contentEquals(again.tvGender.getText()));
        assertEquals("砚田居士", again.etHao.getText().toString());
        assertEquals("北京市 北京市 朝阳区", again.tvCommonAddress.getText().toString());
        assertEquals("自幼习画，工山水。", again.tvPersonalDetails.getText().toString());
    }
}
