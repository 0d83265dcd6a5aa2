/*
 * Shows a dialog that asks the user to sign in. It inflates login_popup over a transparent window,
 * and a click on the sign-in button is handed to the given CommunityFragment's signIn method. The
 * dialog is set not to cancel, so a back press or an outside touch does not close it, and back
 * presses are forwarded to the host activity.
 */
package loginpopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonor.crafts.fragment.community.CommunityFragment;

import learn.japanese.language.speak.R;

public class LoginDialog extends Dialog {
    CommunityFragment fragment;
    Activity activity;
    int width;

    public LoginDialog(Context context, Activity activity, int width, CommunityFragment fragment) {
        super(context);
        this.activity=activity;
        this.width=width;
        this.fragment=fragment;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the base handling does not close it, and only the
        // activity's back press takes effect.
        super.onBackPressed();
        activity.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }catch (Exception e){
            e.printStackTrace();
        }
        // The window spans the full screen width and wraps its content height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.login_popup);
        try {
            ((LinearLayout) findViewById(R.id.mainLayoutDialog)).setMinimumWidth(width-120);
        }catch (Exception e){
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.signInButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.signIn();
            }
        });

    }
}
