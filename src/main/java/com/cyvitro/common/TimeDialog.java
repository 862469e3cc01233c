/*
 * Shows a dialog pinned to the bottom of the screen, built in one of two separate ways. The
 * one-argument constructor inflates R.layout.timepicker and fills its tp_day list from GetDay.
 * Builder instead collects a title, a message, button texts with their listeners and an optional
 * custom view, then create() inflates R.layout.time_item into a themed TimeDialog and wires each
 * part into it. Builder goes through the theme constructor, so the list filling in the
 * one-argument constructor does not run for it. Setters may be called in any order, but only
 * values set before create() shape the layout.
 */
package com.cyvitro.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellano.cyvitro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog 更改TimeDialog样式
 */
public class TimeDialog extends Dialog {

    public TimeDialog(Context context, int theme) {
        // Only passes the theme on: no layout is set and day stays null, so the caller (here
        // Builder.create) has to supply the content.
        super(context, theme);
    }

    public TimeDialog(Context context) {
        super(context);
        // The layout has to be in place before findViewById below can find tp_day inside it.
        setContentView(R.layout.timepicker);

        day = (ListView) findViewById(R.id.tp_day);
        // Each string becomes one row using the platform row layout simple_expandable_list_item_1;
        // the adapter is built once here, so the rows do not change after construction.
        day.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_expandable_list_item_1, GetDay()));
    }

    private ListView day;

    /**
     * Builds a fresh list on every call: eight entries alternating between two fixed labels,
     * starting with the first.
     */
    private List<String> GetDay() {
        List<String> lst = new ArrayList<String>();
        lst.add("今天");
        lst.add("明天");
        lst.add("今天");
        lst.add("明天");
        lst.add("今天");
        lst.add("明天");
        lst.add("今天");
        lst.add("明天");
        return lst;
    }

    /**
     * Fluent builder where each setter stores one value and returns this, so calls chain, e.g. new
     * Builder(ctx).setTitle("Pick").setNegativeButton("Cancel", l).create(). A button's text and
     * listener are stored together, and a later call overwrites an earlier one.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Read when a button is clicked, not when create() runs, so a later setPositiveButton on
         * the same Builder changes what an already-created dialog calls; create() only checks for
         * null once.
         */
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence that is cast to String, so the resource must be plain
            // text; styled text would make the cast throw ClassCastException. The other int
            // setters rely on the same cast.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom Dialog
         */
        public TimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the Dialog with the custom Theme
            final TimeDialog dialog = new TimeDialog(context,
                    R.style.Dialog);
            // Gravity.BOTTOM puts the window at the screen's bottom edge instead of the centre.
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            // Inflated with no parent, so its size comes from the LayoutParams passed to
            // addContentView below rather than the XML root.
            View layout = inflater.inflate(R.layout.time_item, null);
            dialog.addContentView(layout, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // set the Dialog title
            ((TextView) layout.findViewById(R.id.time_title)).setText(title);
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.time_positiveButton))
                        .setText(positiveButtonText);
                // Text without a listener gives a visible button whose clicks do nothing here;
                // this code never dismisses the dialog, so a listener that should close it must
                // call dismiss itself.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.time_positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Passes the dialog and BUTTON_POSITIVE, so one
                                    // DialogInterface.OnClickListener can serve both buttons by
                                    // checking which value it received.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.time_positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.time_negativeButton))
                        .setText(negativeButtonText);
                // Same rules as the positive button: the text decides visibility, the listener is
                // optional, and it receives BUTTON_NEGATIVE.
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.time_negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.time_negativeButton).setVisibility(
                        View.GONE);
            }

            // set the content view
            if (contentView != null) {
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.time_content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.time_content)).addView(
                        contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT));
            } else if (message != null) {
                // else show the message in the dialog body
                TextView text = new TextView(context);
                // A custom view takes priority over a message, and this branch runs only when
                // contentView is null. Unlike that branch, it appends to time_content without
                // clearing it first. With neither set, time_content keeps whatever the layout
                // already holds.
                text.setText(message);
                ((LinearLayout) layout.findViewById(R.id.time_content)).addView(text);
            }
            // Runs after every part of layout is filled in, making it the dialog's content; this
            // call clears the window content that addContentView added before.
            dialog.setContentView(layout);
            // Returned unshown; callers call show() themselves.
            return dialog;
        }
    }
}
