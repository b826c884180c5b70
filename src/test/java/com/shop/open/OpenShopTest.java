/*
 * Walks the shop application through Robolectric, starting from the Mine tab of MainActivity. The
 * first test fills the artist form with four uploaded photos and a bank picked from
 * BankListActivity, then checks the stored application and the under-review screen. The second
 * test sends an application through the server, has it rejected, then corrects it and sends it
 * again on OpenResultActivity. The screen that my shop opens depends on the user's application
 * state, so each test asserts the started class before building it. chooseMenu, pickPhoto and
 * myShop read the latest dialog or the last started intent, so each must follow directly after the
 * click that opened it.
 */
package com.shop.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorratec.TestSupport;
import com.lorratec.activity.MainActivity;
import com.lorratec.fragment.MineFragment;
import com.shop.R;
import com.shop.activity.BankListActivity;

import org.brisarex.BaseApplication;
import org.brisarex.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.clickText;
import static com.lorratec.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a shop, the application under review and a rejected one sent again, from Mine's "my shop". */
@RunWith(RobolectricTestRunner.class)
public class OpenShopTest {

    /** Taps an item of the menu dialog showing (QMUI's menu items take the tap themselves, without a listener). */
    public static void chooseMenu(String item) {
        // Finds the item by its text in the latest dialog's window. The text view itself may not
        // be clickable, so the loop climbs to the nearest clickable parent, which takes the tap.
        View view = TestSupport.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        await(() -> true);
    }

    /** Answers the photo menu the way a user picks a photo from the album; the screen then uploads it. */
    public static void pickPhoto(Activity host) throws Exception {
        // The album item of the photo menu starts a pick intent, which is answered below.
        chooseMenu("从相册选择");
        Intent album = nextStarted();
        // A real 40x30 PNG is written to a temporary file, so the screen has an actual image to
        // decode and upload.
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Returns RESULT_OK to the album request with the file URI as its data, the way a gallery
        // pick arrives.
        shadowOf(host).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Taps "my shop" in the Mine tab and answers the screen it opens. */
    public static Intent myShop(MainActivity main) {
        // Index 3 among the main activity's fragments is taken to be the Mine tab; the cast fails
        // if that order changes.
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().getFragments().get(3);
        mine.getView().findViewById(com.lorratec.R.id.layout_my_shop).performClick();
        // The class of the started intent tells which screen my shop chose.
        return nextStarted();
    }

    /**
     * Reads the application from the server's getArtistApplyInfo, so the assertions check what was
     * stored rather than what the form holds.
     */
    static JsonObject application(User user) {
        return TestSupport.call("getArtistApplyInfo", "uid", user.getUid()).data.getAsJsonObject().getAsJsonObject("artistInfo");
    }

    @Test
    public void applyAsArtistWithPhotosAndBankThenSeeItUnderReview() throws Exception {
        User user = TestSupport.login("13900000901");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent opened = myShop(main);
        assertEquals(OpenShopActivity.class.getName(), opened.getComponent().getClassName());
        OpenShopActivity screen = Robolectric.buildActivity(OpenShopActivity.class, opened).setup().get();
        // Choosing 我是艺术家 swaps in the identity form and sets the screen title.
        clickText(screen.getWindow().getDecorView(), "我是艺术家");
        OpenShopActivity.IdentityInfoFragment form = (OpenShopActivity.IdentityInfoFragment) screen.getCurrentFragment();
        assertEquals("我是艺术家", String.valueOf(screen.getTitle()));

        // Each openShop with a field still empty must stop with a toast naming the first missing
        // field, in this order: name, ID front, ID back, ID in hand.
        form.openShop();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        form.etArtistName.setText("王画家");
        form.openShop();
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());
        // The four photo slots line up by index with the form's faceImage, backImage, handImage
        // and levelImage fields.
        int[] slots = {R.id.layout_id_card_on, R.id.layout_id_card_off, R.id.layout_id_card_hand, R.id.layout_other_auth};
        String[] next = {"请上传身份证反面", "请上传手持身份证照片"};
        // After slot i is uploaded, the toast names the next missing photo. For i=0 that is
        // 请上传身份证反面 and for i=1 it is 请上传手持身份证照片. Slots 2 and 3 check no toast, because next has
        // only two entries.
        for (int i = 0; i < slots.length; i++) {
            form.getView().findViewById(slots[i]).performClick();
            pickPhoto(screen);
            // A copy of i that does not change, so the lambda can capture it.
            int slot = i;
            // The upload runs in the background, so the test waits until this slot's field holds
            // the uploaded image.
            await(() -> new Object[]{form.faceImage, form.backImage, form.handImage, form.levelImage}[slot] != null);
            if (i < next.length) {
                form.openShop();
                assertEquals(next[i], ShadowToast.getTextOfLatestToast());
            }
        }

        form.getView().findViewById(R.id.layout_bank_name).performClick();
        Intent pick = nextStarted();
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
        await(() -> TestSupport.viewWithText(banks.mSuperRecyclerView, "招商银行") != null);
        banks.mSuperRecyclerView.findContainingItemView(TestSupport.viewWithText(banks.mSuperRecyclerView, "招商银行")).performClick();
        // Tapping a bank finishes the list with a result, which the test passes back through
        // receiveResult.
        assertTrue(banks.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("招商银行", form.tvBankName.getText().toString());
        form.etBankCardNo.setText("6225880112345678");

        form.btnOpenShop.performClick();
        // Only a successful submit finishes the screen.
        await(screen::isFinishing);
        JsonObject stored = application(user);
        assertEquals("王画家", stored.get("name").getAsString());
        // Type 5 is what the 我是艺术家 choice stores. Status 1 is the under-review state that
        // getApplyStatus reports below.
        assertEquals(5, stored.get("type").getAsInt());
        assertEquals(1, stored.get("status").getAsInt());
        assertEquals("招商银行", stored.get("account_bank_name").getAsString());
        // An object in levelImgPathList shows that the fourth, optional photo was sent.
        assertTrue(stored.get("levelImgPathList").isJsonObject());

        // "user_update" makes Mine read the user again: my shop now shows the application under review
        await(() -> BaseApplication.getCurrentUser().getApplyStatus() == 1);
        // With the application under review, my shop now opens OpenStatusActivity instead of the
        // form.
        opened = myShop(main);
        assertEquals(OpenStatusActivity.class.getName(), opened.getComponent().getClassName());
        OpenStatusActivity status = Robolectric.buildActivity(OpenStatusActivity.class, opened).setup().get();
        status.findViewById(R.id.btn_know).performClick();
        assertTrue(status.isFinishing());
    }

    @Test
    public void rejectedApplicationIsCorrectedAndSentAgain() throws Exception {
        User user = TestSupport.login("13900000902");
        // Submits through the API, without any screen; 8, 9 and 10 are taken to be ids of images
        // the server already holds. Type 20 is the student identity, which the result screen
        // titles 我是院校学生.
        assertTrue(TestSupport.call("artistApply", "uid", user.getUid(), "name", "李同学", "identity_face_img_path", "8",
                "identity_back_img_path", "9", "identity_hand_img_path", "10", "type", 20).isSuccess());
        // Rejects the application on the server with a reason, which the result screen has to
        // show.
        TestSupport.server().reviewApplication(user.getUid(), false, "学生证照片不清晰");
        TestSupport.login("13900000902");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent opened = myShop(main);
        assertEquals(OpenResultActivity.class.getName(), opened.getComponent().getClassName());
        OpenResultActivity screen = Robolectric.buildActivity(OpenResultActivity.class, opened).setup().get();
        // The screen fills itself from the stored application. The test waits until the button is
        // enabled before it reads the loaded fields.
        await(() -> screen.btnOpenShop.isEnabled());
        View root = screen.getWindow().getDecorView();
        assertEquals("我是院校学生", String.valueOf(screen.getTitle()));
        assertEquals("学生证照片不清晰", ((TextView) root.findViewById(R.id.tv_reject_reason)).getText().toString());
        assertEquals("李同学", screen.etArtistName.getText().toString());

        // Adds the other-proof photo that the first application lacked.
        screen.findViewById(R.id.layout_other_auth).performClick();
        pickPhoto(screen);
        await(() -> screen.levelImg != null);
        screen.etArtistName.setText("李青青");
        screen.btnOpenShop.performClick();
        await(screen::isFinishing);
        JsonObject stored = application(user);
        assertEquals("李青青", stored.get("name").getAsString());
        // The resubmission keeps the type sent the first time and puts the status back to 1, under
        // review.
        assertEquals(20, stored.get("type").getAsInt());
        assertEquals(1, stored.get("status").getAsInt());
        assertTrue(stored.get("levelImgPathList").isJsonObject());
        await(() -> BaseApplication.getCurrentUser().getApplyStatus() == 1);
    }
}
