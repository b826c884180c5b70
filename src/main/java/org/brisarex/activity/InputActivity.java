/*
 * Edits one line of text and returns it. The "title" and "text" extras set the title and starting
 * text, "input_type" chooses the keyboard, and saving puts the text into the launching intent
 * under "new_text", sets RESULT_OK and finishes.
 */
package org.brisarex.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import org.brisarex.R;
import org.brisarex.util.ViewUtils;

public class InputActivity extends BaseActivity {
    
    public String title;
    
    public String originalText;
    
    public AppCompatEditText inputEditText;
    
    public AppCompatButton btnSave;
    
    @Override
    public int getLayoutId() {
        return R.layout.act_input;
    }
    
    @Override
    public void initData() {
        title = getIntent().getStringExtra("title");
        originalText = getIntent().getStringExtra("text");
        setTitle(title);
        inputEditText = findViewById(R.id.et_input_text);
        btnSave = findViewById(R.id.btn_save);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only for non-empty text that differs from the start. With "abc"
                // as the original, typing "abcd" enables it, and deleting back to "abc" disables
                // it again.
                btnSave.setEnabled(s.length() > 0 && !TextUtils.equals(s.toString(), originalText));
            }
        });
        String type = getIntent().getStringExtra("input_type");
        // An absent or unrecognized type keeps the input type from the layout.
        if (TextUtils.equals(type, "number")) {
            inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (TextUtils.equals(type, "phone")) {
            inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (TextUtils.equals(type, "email")) {
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // The watcher is registered before setText, so prefilling triggers it and leaves save
        // disabled because the text equals the original.
        if (!TextUtils.isEmpty(originalText)) {
            inputEditText.setText(originalText);
            inputEditText.setSelection(originalText.length());
        }
        // The result extra is added to this activity's own intent, so the caller gets back its
        // original extras plus "new_text".
        btnSave.setOnClickListener(v -> {
            QMUIKeyboardHelper.hideKeyboard(inputEditText);
            setResult(RESULT_OK, getIntent().putExtra("new_text", ViewUtils.getText(inputEditText)));
            finish();
        });
    }
    
}
