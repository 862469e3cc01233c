/*
 * Shows a dialog with three NumberPicker columns that depend on each other. secondList.get(i)
 * holds the second-column choices for first item i, and thirdList.get(i).get(j) holds the
 * third-column choices for that pair. setSelectedItem sets the starting rows used by a later show,
 * and show builds the dialog. Change listeners refill the dependent columns, and the confirm
 * button reports the three displayed strings to the listener that is set at click time.
 */
package com.cyvitro.control;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * 三级联动选择框：选第一列时刷新第二列，选第二列时刷新第三列
 */
public class LinkagePicker {

    private Activity activity;
    private ArrayList<String> firstList;
    private ArrayList<ArrayList<String>> secondList;
    private ArrayList<ArrayList<ArrayList<String>>> thirdList;
    private NumberPicker firstPicker, secondPicker, thirdPicker;
    /**
     * Rows preselected when show runs; both start at 0.
     */
    private int selectedFirst = 0, selectedSecond = 0;
    private OnLinkageListener onLinkageListener;

    public interface OnLinkageListener {
        void onPicked(String first, String second, String third);
    }

    public LinkagePicker(Activity activity, ArrayList<String> firstList,
                         ArrayList<ArrayList<String>> secondList,
                         ArrayList<ArrayList<ArrayList<String>>> thirdList) {
        this.activity = activity;
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
    }

    /**
     * 预选第一、二列中以给定文字开头的项
     */
    public void setSelectedItem(String first, String second) {
        // A first text that is not found gives -1, which is clamped to row 0, and the second text
        // is then searched within that row's list. Matching is by prefix: with
        // ["08","09","10","11"], the text "1" selects "10".
        selectedFirst = Math.max(indexOf(firstList, first), 0);
        selectedSecond = Math.max(indexOf(secondList.get(selectedFirst), second), 0);
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        onLinkageListener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("选择时间");
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout columns = new LinearLayout(activity);
        firstPicker = addColumn(columns);
        secondPicker = addColumn(columns);
        thirdPicker = addColumn(columns);
        root.addView(columns);

        setItems(firstPicker, firstList, selectedFirst);
        setItems(secondPicker, secondList.get(selectedFirst), selectedSecond);
        // The third column always opens at row 0, since no third selection is kept.
        setItems(thirdPicker, thirdList.get(selectedFirst).get(selectedSecond), 0);
        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changing the first column resets the second column to row 0 and loads the third
                // column for that pair, so the earlier second choice is dropped.
                setItems(secondPicker, secondList.get(newVal), 0);
                setItems(thirdPicker, thirdList.get(newVal).get(0), 0);
            }
        });
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The third list is looked up with the first column's current value, so it matches
                // the pair that is shown.
                setItems(thirdPicker, thirdList.get(firstPicker.getValue()).get(newVal), 0);
            }
        });

        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (onLinkageListener != null) {
                    // The reported values are the displayed strings, not row indexes.
                    onLinkageListener.onPicked(shown(firstPicker), shown(secondPicker), shown(thirdPicker));
                }
            }
        });
        root.addView(confirm);
        dialog.setContentView(root);
        dialog.show();
    }

    private NumberPicker addColumn(LinearLayout columns) {
        NumberPicker picker = new NumberPicker(activity);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // raising a keyboard, so values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Width 0 with weight 1 gives the three columns equal widths.
        columns.addView(picker, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void setItems(NumberPicker picker, ArrayList<String> items, int value) {
        // Clearing the old array first keeps it from being indexed by the new range while the
        // bounds change. When going from 12 items to 24, a maximum of 23 would otherwise point
        // past the 12 old strings.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[items.size()]));
        picker.setValue(value);
    }

    private static String shown(NumberPicker picker) {
        // Reads the label at the current row; setItems keeps the labels and the range in step.
        return picker.getDisplayedValues()[picker.getValue()];
    }

    /**
     * Returns the first index whose text starts with prefix, or -1 when none does.
     */
    private static int indexOf(ArrayList<String> items, String prefix) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }
}
