/*
 * Walks the receive-address screens from the profile page: the list, the edit form, the area
 * picker and the default checkbox. Each saved change is read back from the test server. The list
 * and the form are separate Robolectric activities, so save() finishes the form and hands its
 * result to the list by hand, as the system would. pickArea sets the area wheels and fires their
 * listeners itself. The Contacts provider serves the phone's contacts so the mobile field's
 * suggestions can be checked. The tests also cover the form's checks in the order it makes them
 * and the redirect to login when no one is signed in.
 */
package com.lorratec.user;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorratec.TestSupport;
import com.lorratec.user.activity.LoginActivity;
import com.lorratec.user.activity.UserInfoActivity;
import com.lorratec.user.address.EditAddressActivity;
import com.lorratec.user.address.ReceiveAddressActivity;

import org.brisarex.model.User;
import org.brisarex.widget.mobile.MobileEditText;
import org.brisarex.widget.pickerview.PickerViewDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receive addresses, listed, added, edited and made the default. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Clicks and then runs every task queued on the main looper, so the toast or dialog the click
     * causes exists when the next line reads it.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Turns the area wheels to these positions, as a user scrolls them, and confirms. */
    static void pickArea(View areaRow, int... positions) throws InterruptedException {
        Thread.sleep(600); // the row takes a second tap within half a second for a double tap, and ignores it
        // Opens the picker. positions gives one index per wheel in wheel order and must not
        // outnumber picker.wheels.
        click(areaRow);
        PickerViewDialog<?> picker = (PickerViewDialog<?>) ShadowDialog.getLatestDialog();
        for (int i = 0; i < positions.length; i++) {
            NumberPicker wheel = picker.wheels[i];
            int old = wheel.getValue();
            // NumberPicker.setValue does not call the change listener, so the listener is fired by
            // hand with the old and new value, as a scroll would. Without this the picker is never
            // told of the change.
            wheel.setValue(positions[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, positions[i]);
        }
        // Confirming writes the picked area into the form's tvCity text, which the callers then
        // assert.
        click(picker.btnConfirm);
    }

    /**
     * Starts the form with the very intent the list started, so it gets the same extras as in the
     * app.
     */
    private static EditAddressActivity form(ShadowActivity.IntentForResult opened) {
        return Robolectric.buildActivity(EditAddressActivity.class, opened.intent).setup().get();
    }

    /**
     * After the save tap, the form's result code and intent are delivered to the list as the
     * answer to the intent that opened it. This is what the system would do when the form
     * finishes.
     */
    private static void save(Activity list, ShadowActivity.IntentForResult opened, EditAddressActivity form) {
        click(form.btnSave);
        await(form::isFinishing);
        shadowOf(list).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /**
     * Reads the user's addresses straight from the server on each call.
     */
    private static JsonArray stored(User user) {
        return TestSupport.call("getUserAddressList", "uid", user.getUid()).data.getAsJsonArray();
    }

    /**
     * Re-reads the server list on each access and returns the first entry with that name. A
     * missing name fails the test with AssertionError.
     */
    private static JsonObject storedNamed(User user, String name) {
        for (int i = 0; i < stored(user).size(); i++) {
            if (name.equals(stored(user).get(i).getAsJsonObject().get("name").getAsString())) {
                return stored(user).get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("no address of " + name);
    }

    /**
     * Waits for a row showing exactly this text, then returns the item view that holds it.
     */
    private static View row(ReceiveAddressActivity list, String info) {
        await(() -> viewWithText(list.mSuperRecyclerView, info) != null);
        return list.mSuperRecyclerView.findContainingItemView(viewWithText(list.mSuperRecyclerView, info));
    }

    @Test
    public void addsEditsAndMakesAnAddressTheDefault() throws InterruptedException {
        User user = TestSupport.login("13911110008");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TestSupport.clickText(profile.getWindow().getDecorView(), "收货地址");
        ReceiveAddressActivity list = Robolectric.buildActivity(ReceiveAddressActivity.class, TestSupport.nextStarted()).setup().get();
        // A new user's list starts with the empty-list message.
        await(() -> viewWithText(list.mSuperRecyclerView, "您还没有常用地址") != null);

        String[][] people = {{"林晚", "13911110008", "文三路1号"}, {"周舟", "13911110009", "文三路2号"}};
        for (String[] person : people) {
            click(list.findViewById(R.id.tv_add_address));
            ShadowActivity.IntentForResult opened = ProfileTest.openedForResult(list);
            EditAddressActivity form = form(opened);
            form.etReceiverName.setText(person[0]);
            click(form.radioBtnWoman);
            form.mMobileLayout.getMobileEditText(true).setText(person[1]);
            // Wheel positions 2, 0, 1 give the area text checked next and the district id 330106
            // stored later.
            pickArea(form.findViewById(R.id.layout_address_city), 2, 0, 1);
            assertEquals("浙江省杭州市西湖区", form.tvCity.getText().toString());
            form.etAddress.setText(person[2]);
            // The default switch starts off on a new form, the first address included.
            assertFalse(form.mSwitchCompat.isChecked());
            save(list, opened, form);
        }
        // the first address of a user is the default; the second was saved with the switch off
        assertEquals(1, storedNamed(user, "林晚").get("is_default").getAsInt());
        assertEquals(0, storedNamed(user, "周舟").get("is_default").getAsInt());
        assertEquals("女士", storedNamed(user, "周舟").get("sex").getAsString());
        assertEquals("330106", storedNamed(user, "周舟").get("district_id").getAsString());

        // The row text joins name, title and mobile with runs of spaces, and row() must be given
        // that text exactly.
        View zhou = row(list, "周舟       女士       13911110009");
        assertTrue(viewWithText(zhou, "浙江省杭州市西湖区\n文三路2号") != null);
        // Tapping the second address's checkbox makes it the default, and the first one's box is
        // cleared.
        click(zhou.findViewById(R.id.cb_default_address));
        await(() -> "已设为默认地址".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> !((CheckBox) row(list, "林晚       女士       13911110008").findViewById(R.id.cb_default_address)).isChecked());
        Thread.sleep(300); // redrawing the rows sends nothing more
        shadowOf(getMainLooper()).idle();
        // The latest toast is still the one from the tap, so rebinding the checkboxes sent no
        // further request.
        assertEquals("已设为默认地址", ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedNamed(user, "周舟").get("is_default").getAsInt());
        assertEquals(0, storedNamed(user, "林晚").get("is_default").getAsInt());

        // The edit form for the default address opens with its switch on. Only the street line
        // changes, and the address stays the default after saving.
        click(row(list, "周舟       女士       13911110009").findViewById(R.id.tv_edit_address));
        ShadowActivity.IntentForResult opened = ProfileTest.openedForResult(list);
        EditAddressActivity form = form(opened);
        assertEquals("周舟", form.etReceiverName.getText().toString());
        assertEquals("浙江省杭州市西湖区", form.tvCity.getText().toString());
        assertTrue(form.mSwitchCompat.isChecked());
        form.etAddress.setText("文三路22号");
        save(list, opened, form);
        assertTrue(viewWithText(row(list, "周舟       女士       13911110009"), "浙江省杭州市西湖区\n文三路22号") != null);
        assertEquals("文三路22号", storedNamed(user, "周舟").get("address").getAsString());
        assertEquals(1, storedNamed(user, "周舟").get("is_default").getAsInt());

        // Tapping the default's checkbox again clears it, leaving the user with no default
        // address.
        click(row(list, "周舟       女士       13911110009").findViewById(R.id.cb_default_address));
        await(() -> "已取消默认地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, storedNamed(user, "周舟").get("is_default").getAsInt());
        assertEquals(0, storedNamed(user, "林晚").get("is_default").getAsInt());
    }

    @Test
    public void refusesIncompleteFormsAndAListWithoutLogin() throws InterruptedException {
        TestSupport.login("13911110010");
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        // Each save tap below is refused with one toast. Fixing one field moves to the next check,
        // in this order: name, name length, mobile, area, street.
        click(form.btnSave);
        assertEquals("联系人不能为空~", ShadowToast.getTextOfLatestToast());
        form.etReceiverName.setText("欧阳明月光");
        // Five characters set plus one appended make six, one over the limit of five.
        form.etReceiverName.append("华");
        click(form.btnSave);
        assertEquals("联系人长度不能超过5位~", ShadowToast.getTextOfLatestToast());
        form.etReceiverName.setText("欧阳明");
        // A ten-digit mobile is refused, and the eleven-digit one set next passes.
        form.mMobileLayout.setMobile("1391111001");
        click(form.btnSave);
        assertEquals("请输入正确的手机号码~", ShadowToast.getTextOfLatestToast());
        form.mMobileLayout.setMobile("13911110010");
        click(form.btnSave);
        assertEquals("请选择收货人所在的省市区", ShadowToast.getTextOfLatestToast());
        pickArea(form.findViewById(R.id.layout_address_city), 4, 1, 0);
        assertEquals("广东省深圳市南山区", form.tvCity.getText().toString());
        click(form.btnSave);
        assertEquals("请填写详细地址~", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Once signed out, the list's route opens the login screen instead of the list.
        TestSupport.logout();
        ARouter.getInstance().build("/address/list").navigation();
        Intent opened = TestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** The phone's contacts, as a device holds them: the rows whose number holds the digits asked for. */
    public static class Contacts extends ContentProvider {
        /**
         * One contact, stored with a country-code prefix.
         */
        static final String[][] ROWS = {{"门卫室", "+86105551381"}};

        /**
         * Builds a cursor with the caller's projection and treats args[0] as a LIKE pattern with
         * its % signs dropped. For example, "%1381%" becomes 1381, which "+86105551381" contains.
         * args must hold at least one element.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                if (row[1].contains(args[0].replace("%", ""))) {
                    // When the projection starts with DISPLAY_NAME, a row goes out as name then
                    // number; otherwise as number then name. Only these two column orders are
                    // served.
                    cursor.addRow(ContactsContract.Contacts.DISPLAY_NAME.equals(projection[0]) ? row : new Object[]{row[1], row[0]});
                }
            }
            return cursor;
        }

        /**
         * Returns true so the provider counts as created. The write methods below change nothing
         * and return null or 0.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theMobileFieldSuggestsTheAccountsNumberAndMatchingContacts() {
        User user = TestSupport.login("13911110011");
        // Registers the provider under the contacts authority, so the form's contact queries reach
        // it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        TestScheduler io = new TestScheduler();
        // Every RxJava io job goes to a TestScheduler and runs only at triggerActions. This lets
        // the text be typed before the stored numbers load.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
            MobileEditText mobile = form.mMobileLayout.mobileEditText;
            mobile.setText("138 1"); // typed before the numbers used before have loaded
            // Runs the queued io work, then the main looper, so the suggestions reach the adapter.
            io.triggerActions();
            shadowOf(getMainLooper()).idle();
            assertEquals("105551381", mobile.getAdapter().getItem(0)); // a landline with the country code
            mobile.setText("");
            assertEquals(user.getMobile(), mobile.getAdapter().getItem(0)); // no history yet: the account's number
        } finally {
            // Restores the default scheduler handlers even when an assert fails, so later tests do
            // not stay on the TestScheduler.
            RxJavaPlugins.reset();
        }
    }
}
