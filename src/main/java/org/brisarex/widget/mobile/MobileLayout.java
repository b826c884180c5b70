package org.brisarex.widget.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import org.brisarex.util.io.IOUtils;
import org.brisarex.util.logger.L;

/**
 * 手机号码输入行: a MobileEditText and, beside it, a button that picks a number from the contacts.
 * The pick goes out with request code 56 from the hosting activity, which hands the chosen contact's
 * cursor back through setCursor.
 */
public class MobileLayout extends LinearLayout {

    /**
     * The hosting activity's onActivityResult must match this code and pass the result's cursor to
     * setCursor.
     */
    public static final int REQUEST_CONTACT = 56;

    public MobileEditText mobileEditText;
    public AppCompatTextView contactButton;

    public MobileLayout(Context context) {
        this(context, null);
    }

    public MobileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mobileEditText = new MobileEditText(context);
        mobileEditText.setHint("手机号码");
        // Width 0 with weight 1 gives the field all the room the button leaves.
        addView(mobileEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        contactButton = new AppCompatTextView(context);
        contactButton.setText("通讯录");
        contactButton.setPadding(padding, padding, padding, padding);
        contactButton.setOnClickListener(v -> pickContact());
        addView(contactButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Opens the contacts' phone numbers; the picker grants read access to the one row chosen.
     */
    public final void pickContact() {
        Context context = getContext();
        // Unwraps wrappers such as themed contexts until an Activity is reached, since only an
        // activity can start for a result.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Outside an activity the tap does nothing.
        if (context instanceof Activity) {
            try {
                ((Activity) context).startActivityForResult(
                        new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_CONTACT);
            } catch (ActivityNotFoundException e) {
                L.e(e, e.getMessage());
            }
        }
    }

    /**
     * The number without the separator spaces MobileEditText shows.
     */
    public String getMobile() {
        return mobileEditText.getMobile();
    }

    public void setMobile(String mobile) {
        mobileEditText.setText(mobile);
        // Puts the text cursor after the last character.
        mobileEditText.setSelection(mobileEditText.length());
    }

    /**
     * @param requestFocus whether the field takes the focus as well
     */
    public EditText getMobileEditText(boolean requestFocus) {
        if (requestFocus) {
            mobileEditText.requestFocus();
        }
        return mobileEditText;
    }

    /**
     * Takes the number of the chosen contact row (spaces, dashes and a +86 prefix dropped) and
     * closes the cursor.
     */
    public void setCursor(Cursor cursor) {
        try {
            // The cursor must already sit on the chosen row; nothing here moves it.
            int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // A cursor without the number column leaves the field unchanged.
            String number = index == -1 ? null : cursor.getString(index);
            if (number != null) {
                // For example, "+86 123-4567" becomes "1234567".
                number = number.replaceAll("[\\s-]", "");
                if (number.startsWith("+86")) {
                    number = number.substring(3);
                }
                setMobile(number);
            }
        } finally {
            // Closed even when reading throws.
            IOUtils.closeQuietly(cursor);
        }
    }
}
