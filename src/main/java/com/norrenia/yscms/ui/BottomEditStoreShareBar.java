/*
 * Extends the bottom edit bar with a store button and a share button appended to the right-hand
 * container the base bar passes to setRightView, then routes clicks from every view in that
 * container to one handler. The handler calls the inherited send listener for the send id and
 * afterwards passes every click, send included, to the optional OnRightViewClickListener, so a
 * receiver tells the views apart by their ids.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norrenia.yscms.R;

public class BottomEditStoreShareBar extends BottomEditBar implements View.OnClickListener {

    private ImageButton storeBtn;
    private ImageButton shareBtn;

    /**
     * Optional; while null, only send-id clicks are acted on.
     */
    private OnRightViewClickListener listener;



    public BottomEditStoreShareBar(Context context) {
        this(context, null);
    }

    public BottomEditStoreShareBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomEditStoreShareBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Base setup runs first, so its views precede the two buttons; the click wiring runs last so
     * it also covers them.
     */
    @Override
    protected void setRightView(LinearLayout rightContainer) {
        super.setRightView(rightContainer);
        storeBtn = createImageButtonView();
        storeBtn.setId(R.id.bottom_bar_store);
        storeBtn.setBackgroundResource(R.drawable.facirty_button_xml);
        rightContainer.addView(storeBtn);

        shareBtn = createImageButtonView();
        shareBtn.setId(R.id.bottom_bar_share);
        shareBtn.setBackgroundResource(R.drawable.share_button_xml);
        rightContainer.addView(shareBtn);
        setRightContainerClick(rightContainer);
    }


    private void setRightContainerClick(LinearLayout rightContainer){
        int allCount = rightContainer.getChildCount();
        if(allCount > 0){
            for (int i = 0; i < allCount; i++) {
                rightContainer.getChildAt(i).setOnClickListener(this);
            }
        }
    }


    /**
     * Each button is 36dp square with an 8dp right margin, converted with Util.dp2px using the
     * inherited context.
     */
    private ImageButton createImageButtonView() {
        ImageButton btn = new ImageButton(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(context, 36), Util.dp2px(context, 36));
        params.rightMargin = Util.dp2px(context, 8);
        btn.setLayoutParams(params);
        return btn;
    }

    /**
     * 隐藏左侧输入框和发送按钮
     */
    public void hideInputBoxAndSendBtn(){
        // INVISIBLE keeps the space the two views take in the layout, unlike GONE.
        getEditText().setVisibility(INVISIBLE);
        getSendTextView().setVisibility(INVISIBLE);
    }


    public void setOnRightViewClickListener(OnRightViewClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.bottom_bar_send){
            if (this.sendClickListener != null)
                this.sendClickListener.onSendClick(view);
        }

        // There is no return after the send branch, so a send click reaches this listener as well.
        if (listener != null) {
            listener.onRightViewClick(view);
        }
    }

    public interface OnRightViewClickListener {
        void onRightViewClick(View v);
    }
}
