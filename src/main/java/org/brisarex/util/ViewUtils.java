/*
 * View helpers: a shared double-click guard, null-safe EditText text and coloring of the first
 * match in a TextView.
 */
package org.brisarex.util;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

public final class ViewUtils {

    /**
     * Time of the last accepted click, shared by every caller, so one guard spans all views.
     */
    public static long lastClickTime;

    /**
     * 是否快速双击(双击,连续双击小于0.5秒)
     */
    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastClickTime;
        // A blocked click does not update the time: accepted at 1000 ms, a click at 1300 is
        // blocked, one at 1600 passes and becomes the new base. A zero or negative interval
        // passes.
        if (0 < interval && interval < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static String getText(AppCompatEditText editText) {
        if (editText == null) {
            return "";
        }
        Editable editable = editText.getText();
        if (editable == null) {
            return "";
        }
        return editable.toString();
    }

    /**
     * @param view       视图
     * @param wholeText  完整文本
     * @param matchText  需要高亮的文本
     * @param color 颜色
     */
    public static void highlightText(@NonNull TextView view, @NonNull String wholeText, @NonNull String matchText, @ColorInt int color) {
        if(TextUtils.isEmpty(wholeText)){
            view.setText(wholeText);
            return;
        }
        // Only the first occurrence gets colored; an empty matchText is found at 0 and adds an
        // empty span.
        int foundIndex = wholeText.indexOf(matchText);
        if (-1 == foundIndex) {
            view.setText(wholeText);
        } else {
            SpannableString result = new SpannableString(wholeText);
            result.setSpan(new ForegroundColorSpan(color),
                    foundIndex, foundIndex + matchText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(result);
        }
    }
}
