/*
 * Builds its layout in code. The button signs in an id made from the trimmed phone number, or
 * "guest" when the field is empty, then returns RESULT_OK and finishes.
 */
package com.ixdelin.mobile.stubs;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.AccountHelper;

/**
 * Stand-in for the sign-in service, which can't be had here: a plain screen that signs the member
 * of the given phone number in, so AccountHelper.needLogin turns false.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("登录（替身）");
        final EditText phone = new EditText(this);
        phone.setHint("手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button signIn = new Button(this);
        signIn.setText("登录");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().trim();
                AccountHelper.getInstance().signIn(SignInActivity.this, "member-" + (TextUtils.isEmpty(number) ? "guest" : number));
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(title);
        layout.addView(phone);
        layout.addView(signIn);
        setContentView(layout);
    }
}
