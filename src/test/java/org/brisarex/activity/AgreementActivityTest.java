/*
 * Builds AgreementActivity with the title and agreement extras that LoginActivity passes. It
 * checks that the screen shows the user_agreement text under that title. The text is awaited
 * because it may arrive after setup.
 */
package org.brisarex.activity;

import android.content.Intent;
import android.widget.TextView;

import com.lorratec.R;
import com.lorratec.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Test
    public void showsTheAgreementAssetUnderItsTitle() {
        // the extras LoginActivity gives
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class)
                .putExtra("title", "用户协议")
                .putExtra("agreement", "user_agreement");
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.tv_agreement);
        // Matches a phrase from the agreement rather than the whole text, so edits elsewhere in it
        // don't break the check.
        TestSupport.await(() -> text.getText().toString().contains("本协议是您与本平台之间"));
        assertEquals("用户协议", activity.getTitle().toString());
        assertTrue(text.isShown());
    }
}
