/*
 * Multi-line text input. Optional "title" and "text" extras set the title and starting text, and a
 * confirm button on the top bar returns the edited text under "new_text" with RESULT_OK, whether
 * or not it changed.
 */
package org.brisarex.activity;

import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatEditText;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import org.brisarex.R;
import org.brisarex.util.ViewUtils;

public class InputTextAreaActivity extends BaseActivity {
    
    public AppCompatEditText inputEditText;
    
    @Override
    public int getLayoutId() {
        return R.layout.act_input_text_area;
    }
    
    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            this.setTitle(title);
        }
        inputEditText = findViewById(R.id.et_input_text);
        String text = getIntent().getStringExtra("text");
        if (!TextUtils.isEmpty(text)) {
            inputEditText.setText(text);
            inputEditText.setSelection(text.length());
        }
        // findTopBar sets mTopBar before initData runs, so this line needs a layout that contains
        // the mTopBar view. The keyboard is hidden before finishing so it does not linger over the
        // previous screen.
        mTopBar.addRightTextButton(R.string.confirm, 107)
                .setOnClickListener(v -> {
                    QMUIKeyboardHelper.hideKeyboard(inputEditText);
                    setResult(RESULT_OK, getIntent().putExtra("new_text", ViewUtils.getText(inputEditText)));
                    finish();
                });
    }
    
}
