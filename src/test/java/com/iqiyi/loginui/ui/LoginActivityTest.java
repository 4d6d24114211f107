package com.iqiyi.loginui.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.loginui.R;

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
        activity = Robolectric.setupActivity(LoginActivity.class);
        phone = activity.findViewById(R.id.et_phone_num);
        areaCode = activity.findViewById(R.id.tv_area_code);
    }

    @Test
    public void refusesEmptyAndMalformedNumbers() {
        activity.findViewById(R.id.btn_obtain_sms).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

        phone.setText("12345");
        activity.findViewById(R.id.btn_obtain_sms).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void regionPopupSwitchesAreaCodeAndLength() {
        assertEquals("+86", areaCode.getText().toString());

        pickRegion(1);
        assertEquals("+886", areaCode.getText().toString());
        assertEquals(10, maxLength());

        pickRegion(0);
        assertEquals("+86", areaCode.getText().toString());
        assertEquals(11, maxLength());
    }

    private void pickRegion(int which) {
        activity.findViewById(R.id.tv_region).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = popup.getContentView().findViewById(R.id.pop_layout);
        items.getChildAt(which).performClick();
    }

    private int maxLength() {
        return ((InputFilter.LengthFilter) phone.getFilters()[0]).getMax();
    }
}
