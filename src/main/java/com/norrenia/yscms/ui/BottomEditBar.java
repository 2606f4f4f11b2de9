/*
 * Inflates the bar layout into itself, then fills the right container through the overridable
 * setRightView. By default that adds a send text view, whose clicks go to the listener given to
 * setOnSendClickListener.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrenia.yscms.R;

/**
 * Bottom comment bar: an edit box and, on its right, a container that holds the send button;
 * subclasses add their own buttons there through setRightView.
 */
public class BottomEditBar extends LinearLayout {

    public interface OnSendClickListener {
        void onSendClick(View v);
    }

    protected Context context;
    protected OnSendClickListener sendClickListener;
    private EditText mEditText;
    private TextView mSendText;

    public BottomEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The field is set before setRightView runs from this constructor. An override runs before
        // the subclass's own fields are initialised, so it can rely on this field but not on its
        // own.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.bottom_edit_layout, this, true);
        mEditText = (EditText) findViewById(R.id.edit_text);
        // Runs during construction, so an override must not need state that the subclass
        // constructor sets up.
        setRightView((LinearLayout) findViewById(R.id.right_layout));
    }

    /** Puts the send button in the right container. */
    protected void setRightView(LinearLayout rightContainer) {
        mSendText = new TextView(context);
        // A fixed resource id lets other code find the created send view with findViewById.
        mSendText.setId(R.id.bottom_bar_send);
        mSendText.setText(R.string.send_text);
        mSendText.setTextColor(getResources().getColor(R.color.maincolor));
        // 8dp of horizontal padding, converted to pixels for this screen.
        mSendText.setPadding(Util.dp2px(context, 8), 0, Util.dp2px(context, 8), 0);
        mSendText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction works; clicks
                // before that are ignored.
                if (sendClickListener != null) {
                    sendClickListener.onSendClick(v);
                }
            }
        });
        rightContainer.addView(mSendText);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getSendTextView() {
        return mSendText;
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        sendClickListener = listener;
    }
}
