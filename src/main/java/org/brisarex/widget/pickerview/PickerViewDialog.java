/*
 * Builds a sheet along the bottom of the screen with a 取消/确定 header and three NumberPickers, one
 * for each level of a cascading choice. setPicker stores the lists and fills the first wheel, then
 * refreshFrom rebuilds the wheels from a given column on. Each wheel's change listener calls
 * refreshFrom on the next column, so turning the first wheel refills the second and third, and
 * turning the second refills only the third. A wheel's value is a position in its current list,
 * and that position is what the listener receives. setSelectOptions depends on the lists already
 * set by setPicker.
 */
package org.brisarex.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Bottom dialog of up to three wheels (for example province, city, district). Items show their
 * toString(). With linked lists the second wheel shows options2Items.get(first) and the third
 * options3Items.get(first).get(second), refilled whenever an earlier wheel turns. 确定 hands the
 * three positions to the OnOptionsSelectListener; an empty or unused wheel gives 0.
 */
public class PickerViewDialog<T> extends Dialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    /**
     * Each wheel's value is a position in that level's current list; the labels are only its
     * displayed values.
     */
    public final NumberPicker[] wheels = new NumberPicker[3];
    public final TextView tvTitle;
    public final TextView tvLabel;
    public final TextView btnCancel;
    public final TextView btnConfirm;

    /**
     * The lists are stored as given, not copied, so refreshFrom reads whatever they hold at the
     * moment a wheel turns.
     */
    public List<? extends T> options1Items;
    public List<? extends List<? extends T>> options2Items;
    public List<? extends List<? extends List<? extends T>>> options3Items;
    public boolean linked;
    /**
     * fill applies this each time it refills a wheel; setCyclic is the way to change wheels that
     * are already filled.
     */
    public boolean cyclic = true;
    public OnOptionsSelectListener optionsSelectListener;

    public PickerViewDialog(@NonNull Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 12dp in pixels, e.g. 24 px at density 2.0, used for the header buttons and the label.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        btnCancel = new TextView(context);
        btnCancel.setText("取消");
        btnCancel.setPadding(padding, padding, padding, padding);
        btnCancel.setOnClickListener(v -> dismiss());
        tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);
        btnConfirm = new TextView(context);
        btnConfirm.setText("确定");
        btnConfirm.setPadding(padding, padding, padding, padding);
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            if (optionsSelectListener != null) {
                // The listener gets positions, not items, and maps them back into its own lists.
                optionsSelectListener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
            }
        });
        header.addView(btnCancel);
        header.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(btnConfirm);
        root.addView(header);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < wheels.length; i++) {
            final int column = i;
            wheels[i] = new NumberPicker(context);
            // Keeps the picker's inner edit field from taking focus, so a tap does not open the
            // keyboard for typing.
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setVisibility(View.GONE);
            // Column 0 refreshes columns 1 and 2, and column 1 refreshes column 2. Column 2 calls
            // refreshFrom(3), which changes nothing.
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> refreshFrom(column + 1));
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        tvLabel = new TextView(context);
        tvLabel.setPadding(0, 0, padding, 0);
        tvLabel.setVisibility(View.GONE);
        wheelRow.addView(tvLabel);
        root.addView(wheelRow);
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // Together with full width and bottom gravity, this makes the window a strip along the
            // bottom; the white comes from root.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setPicker(List<? extends T> options1Items) {
        // With no second or third lists, fill marks those wheels unused and hides them.
        setPicker(options1Items, null, null, false);
    }

    /**
     * Unlinked lists keep the second and third wheels on the lists of position 0.
     */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items, boolean linked) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linked = linked;
        // fill resets wheel 0 to 0, so refreshFrom(1) starts the other wheels from position 0 of
        // the first list.
        fill(0, options1Items, true);
        refreshFrom(1);
    }

    /**
     * Refills the wheels from the given column on, following the positions of the wheels before it.
     */
    public final void refreshFrom(int column) {
        int first = linked ? wheels[0].getValue() : 0;
        int second = linked ? wheels[1].getValue() : 0;
        if (column <= 1) {
            fill(1, options2Items == null ? null : itemAt(options2Items, first), options2Items != null);
            // Re-read because fill just reset wheel 1 to 0. The third wheel must follow the
            // refilled second wheel, not its old position.
            second = linked ? wheels[1].getValue() : 0;
        }
        if (column <= 2) {
            // itemAt gives null past the end. For example, position 4 against an options3Items of
            // 3 entries leaves the third wheel empty but still taking its space.
            List<? extends List<? extends T>> cities = options3Items == null ? null : itemAt(options3Items, first);
            fill(2, cities == null ? null : itemAt(cities, second), options3Items != null);
        }
    }

    private static <E> E itemAt(List<E> list, int position) {
        // Only the upper bound is checked, since fill sets each wheel's minimum to 0.
        return position < list.size() ? list.get(position) : null;
    }

    /**
     * An unused wheel is hidden; a used one with no items keeps its place but shows nothing.
     */
    public final void fill(int column, List<?> items, boolean used) {
        NumberPicker wheel = wheels[column];
        // The old labels are cleared before the range changes, so the picker never indexes a
        // labels array shorter than its new range, e.g. when going from 2 labels to a maximum of
        // 9.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        if (items == null || items.isEmpty()) {
            wheel.setMaxValue(0);
            wheel.setValue(0);
            // INVISIBLE keeps an empty but used wheel's share of the row, so the other wheels do
            // not shift. GONE removes an unused wheel from the weighted layout.
            wheel.setVisibility(used ? View.INVISIBLE : View.GONE);
            return;
        }
        String[] values = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            // A null item shows as "null".
            values[i] = String.valueOf(items.get(i));
        }
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        // Each refill starts at position 0. That is why callers set a later wheel only after
        // refilling it.
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(cyclic);
        wheel.setVisibility(View.VISIBLE);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (NumberPicker wheel : wheels) {
            wheel.setWrapSelectorWheel(cyclic);
        }
    }

    /**
     * A unit shown after the wheels, such as 年 or 小时.
     */
    public void setLabel(String label) {
        // The label sits after all three wheels in the row.
        tvLabel.setText(label);
        tvLabel.setVisibility(View.VISIBLE);
    }

    public void setSelectOptions(int option1) {
        // The later wheels stay on their first entries.
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        // setValue does not fire the change listener, so each refresh is called by hand, and each
        // wheel is set before the wheels after it are refilled. For (2, 1, 3): wheel 0 is set to
        // 2, wheel 1 is refilled from options2Items.get(2) and set to 1, then wheel 2 is refilled
        // from options3Items.get(2).get(1) and set to 3.
        wheels[0].setValue(option1);
        refreshFrom(1);
        wheels[1].setValue(option2);
        refreshFrom(2);
        wheels[2].setValue(option3);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }
}
