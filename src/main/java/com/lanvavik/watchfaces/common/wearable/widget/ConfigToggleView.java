/*
 * Compound toggle row: a checkbox with a name label and a state label whose text switches between
 * the layout's textOn and textOff strings. The constructor reads those two strings, and
 * onFinishInflate then looks up the inflated children, so the setters work only after inflation
 * has finished. Each checkbox change first refreshes the state label and then goes to the single
 * optional outside listener. A tap on the label group flips the checkbox, so it takes that same
 * path.
 */
package com.lanvavik.watchfaces.common.wearable.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.wearable.R;

public class ConfigToggleView extends LinearLayout {
    private CheckBox mCheckBox;
    private TextView mNameView;
    private TextView mStateView;
    private String mOnState;
    private String mOffState;
    private CompoundButton.OnCheckedChangeListener mListener;

    public ConfigToggleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The state texts come from the layout's android:textOn and android:textOff.
        TypedArray states = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textOn, android.R.attr.textOff});
        mOnState = states.getString(0);
        mOffState = states.getString(1);
        states.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each of these ids must exist in the inflated layout; a missing one leaves null and fails
        // here or later in the setters.
        mCheckBox = (CheckBox) findViewById(R.id.config_toggle_checbox);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The label is refreshed before the outside listener runs, so that listener
                // already sees state text matching isChecked.
                updateState();
                if (mListener != null) {
                    mListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        mNameView = (TextView) findViewById(R.id.config_toggle_textview_name);
        mStateView = (TextView) findViewById(R.id.config_toggle_textview_state);
        findViewById(R.id.config_toggle_viewgroup_labels).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Going through setChecked makes the checkbox listener above fire, exactly as for
                // a direct tap on the box.
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });
    }


    public void setName(final String name) {
        mNameView.setText(name);
    }

    public void setOnCheckChangedListener(final CompoundButton.OnCheckedChangeListener listener) {
        // Only one listener is kept: a new call replaces the old one, and null stops forwarding.
        mListener = listener;
    }

    public void setChecked(final boolean isChecked) {
        // The state label changes only through the checkbox listener, which CompoundButton calls
        // just when the checked value actually changes.
        mCheckBox.setChecked(isChecked);
    }

    private void updateState() {
        // If the layout set no textOn or textOff, the string is null and the label shows empty
        // text.
        String state = mCheckBox.isChecked() ? mOnState : mOffState;
        mStateView.setText(state);
    }
}
