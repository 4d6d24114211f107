/*
 * Robolectric tests of LoginActivity running on a plain Application. They cover the phone-number
 * checks behind the SMS button, the region popup that changes the area code and the allowed
 * length, the width of the confirm dialog at hdpi, and how StringUtils.regularizePhoneNumber
 * formats numbers. setUp pauses the choreographer before the activity starts and looks up the
 * phone field and the area-code label that the tests share. pickRegion and maxLength drive the
 * popup and read the field's length limit.
 */
package com.iqiyi.loginui.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.loginui.R;
import com.iqiyi.loginui.ui.dialog.BaseConfirmDialog;
import com.iqiyi.loginui.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the sign-in screens need nothing of the app's own
public class LoginActivityTest {
    private LoginActivity activity;
    private EditText phone;
    private TextView areaCode;

    @Before
    public void setUp() {
        // the screen animates without end; unpaused frames would keep the looper busy for ever
        ShadowChoreographer.setPaused(true);
        // Started after pausing, so the activity is created, started and resumed without running
        // any animation frames.
        activity = Robolectric.setupActivity(LoginActivity.class);
        phone = activity.findViewById(R.id.et_phone_num);
        areaCode = activity.findViewById(R.id.tv_area_code);
    }

    @Test
    public void refusesEmptyAndMalformedNumbers() {
        // Pressing with the field still empty gives the empty-number message.
        activity.findViewById(R.id.btn_obtain_sms).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

        // A five-digit number is not empty but is malformed, so the second message appears.
        phone.setText("12345");
        activity.findViewById(R.id.btn_obtain_sms).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void regionPopupSwitchesAreaCodeAndLength() {
        assertEquals("+86", areaCode.getText().toString());

        // The second popup entry changes both the prefix and the length filter, from 11 digits to
        // 10, and picking the first entry switches both back.
        pickRegion(1);
        assertEquals("+886", areaCode.getText().toString());
        assertEquals(10, maxLength());

        pickRegion(0);
        assertEquals("+86", areaCode.getText().toString());
        assertEquals(11, maxLength());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dialogsAre300dpWideAtADensityOf1point5() {
        BaseConfirmDialog dialog = new BaseConfirmDialog.Builder(activity).setMessage("m").create();
        View root = (View) dialog.findViewById(R.id.dialog_confirm_fl_custom).getParent();
        // 300 dp at hdpi's density of 1.5 is 300 × 1.5 = 450 pixels; the measured view is the
        // parent of the dialog's custom-content frame.
        assertEquals(450, root.getLayoutParams().width);
    }

    @Test
    public void taiwanNumbersComeOutAs886DashNumber() {
        // With the same second argument, a number with a plus and a space, a local number with a
        // leading 0, and a number with a 00 prefix all become 886-912345678.
        assertEquals("886-912345678", StringUtils.regularizePhoneNumber("+886 912345678", 100886));
        assertEquals("886-912345678", StringUtils.regularizePhoneNumber("0912345678", 100886));
        assertEquals("886-912345678", StringUtils.regularizePhoneNumber("00886912345678", 100886));
        // A nine-digit number that contains 886 only gets the 886- prefix; the digits inside it
        // are not read as a country code.
        assertEquals("886-988612345", StringUtils.regularizePhoneNumber("988612345", 100886));
    }

    private void pickRegion(int which) {
        activity.findViewById(R.id.tv_region).performClick();
        // The popup is not part of the activity's view tree, so it is taken from the application
        // shadow as the most recent popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = popup.getContentView().findViewById(R.id.pop_layout);
        items.getChildAt(which).performClick();
    }

    private int maxLength() {
        // Assumes the length filter is the field's first input filter; any other filter in that
        // place throws a ClassCastException here.
        return ((InputFilter.LengthFilter) phone.getFilters()[0]).getMax();
    }
}
