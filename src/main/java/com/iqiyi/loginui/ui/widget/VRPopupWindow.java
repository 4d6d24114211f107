/*
 * Builds a full-width popup menu from an inflated layout: an optional title, one button per item
 * string and a cancel button are added in that order to the pop_layout column. Tapping an item
 * reports its index through OnClickListener together with the stored context and then dismisses.
 * Cancel, or a touch released above the column, just dismisses. The popup is focusable, wraps its
 * content height and uses a colour background.
 */
package com.iqiyi.loginui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.loginui.R;

public class VRPopupWindow extends PopupWindow{
    
    private Context mContext;
    private View mMenuView;
    private LinearLayout mButtonsView;
    private OnClickListener mListener;
    
    /**
     * which is the zero-based index into the items array passed to the constructor; the title and
     * the cancel button never report.
     */
    public interface OnClickListener {
        public void onClick(Context context, int which);
    }
    
    public VRPopupWindow(Context context, @Nullable String title, String[] items, OnClickListener listener) {
        super(context);
        this.mContext   = context;
        this.mListener  = listener;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMenuView  = inflater.inflate(R.layout.dialog_popup_window, null);
        this.mButtonsView = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        
        initButtons(title, items);

        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.pop_transparent_102));
        this.setBackgroundDrawable(dw);
        // Returning true consumes touches that reach the menu view itself; an ACTION_UP whose y
        // lies above the top of pop_layout, the area outside the buttons, dismisses the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
    
    /**
     * Adds views in display order, which the position-based backgrounds in initButton rely on.
     * Item rows get only side margins and so sit flush against each other, while the cancel button
     * also gets top and bottom margins (gap10, gap15) that set it apart. A null or empty title
     * adds no title row, an empty items array leaves only title and cancel, and items must not be
     * null.
     */
    private void initButtons(@Nullable String title, String[] items) {
        int gap10 = (int) mContext.getResources().getDimension(R.dimen.vr_dimen_dp_10);
        int gap15 = (int) mContext.getResources().getDimension(R.dimen.vr_dimen_dp_15);
        int height40 = (int) mContext.getResources().getDimension(R.dimen.vr_dimen_dp_40);
        int height50 = (int) mContext.getResources().getDimension(R.dimen.vr_dimen_dp_50);
        
        LinearLayout.LayoutParams itemsLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemsLayout.setMargins(gap10, 0, gap10, 0);
        LinearLayout.LayoutParams cancelLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cancelLayout.setMargins(gap10, gap10 , gap10, gap15);
        
        boolean hasTitle = false;
        if (!TextUtils.isEmpty(title)) {
            hasTitle = true;
            TextView textTitle = new TextView(mContext);
            textTitle.setWidth(LayoutParams.MATCH_PARENT);
            textTitle.setHeight(height40);
            textTitle.setBackgroundResource(R.drawable.bg_popup_window_top);
            textTitle.setGravity(Gravity.CENTER);
            textTitle.setText(title);
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textTitle.setTextColor(mContext.getResources().getColor(R.color.hint_white));
            mButtonsView.addView(textTitle, itemsLayout);
        }
     
        int length = items.length;
        for (int i=0; i<length; i++) {
            Button button = initButton(i, hasTitle, items[i], length);
            mButtonsView.addView(button, itemsLayout);
        }
        
        Button btnCancel = new Button(mContext);
        btnCancel.setWidth(LayoutParams.MATCH_PARENT);
        btnCancel.setHeight(height50);
        btnCancel.setBackgroundResource(R.drawable.bg_popup_window_btn);
        btnCancel.setText(mContext.getResources().getString(R.string.hint_cancel));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        btnCancel.setTextColor(mContext.getResources().getColor(R.color.hint_grey_66));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mButtonsView.addView(btnCancel, cancelLayout);
    }
    
    /**
     * Picks a background piece by position so the stacked rows read as one group. With a title
     * above, the title is the top piece, so every item is middle except the last, which is bottom.
     * Without a title a lone item uses the standalone button background; otherwise the first is
     * top, the last bottom and the rest middle, e.g. three items give top, middle, bottom.
     */
    private Button initButton(int which, boolean hasTitle, String value, int length) {
        int height50 = (int) mContext.getResources().getDimension(R.dimen.vr_dimen_dp_50);
        Button item = new Button(mContext);
        item.setWidth(LayoutParams.MATCH_PARENT);
        item.setHeight(height50);
        item.setText(value);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        item.setTextColor(mContext.getResources().getColor(R.color.hint_white));
        if (hasTitle) {
            if (which < length-1) {
                item.setBackgroundResource(R.drawable.bg_popup_window_middle);
            } else {
                item.setBackgroundResource(R.drawable.bg_popup_window_bottom);
            }
        } else {
            if (length == 1) {
                item.setBackgroundResource(R.drawable.bg_popup_window_btn);
            } else {
                if (which == 0) {
                    item.setBackgroundResource(R.drawable.bg_popup_window_top);
                } else if (which == length-1) {
                    item.setBackgroundResource(R.drawable.bg_popup_window_bottom);
                } else {
                    item.setBackgroundResource(R.drawable.bg_popup_window_middle);
                }
            }
        }
        
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener was given, a tap neither reports nor dismisses, since dismissal
                // happens only inside this check.
                if (mListener != null) {
                    mListener.onClick(mContext, which);
                    dismiss();
                }
            }
        });
        
        return item;
    }
    
}
