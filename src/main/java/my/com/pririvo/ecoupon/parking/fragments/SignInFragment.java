/*
 * Inflates the layout id passed to create and wires its buttons and keyboard action to the hosting
 * SignInActivity, which does the sign-in, sign-up and forgotten-password work. The same fragment
 * serves both the sign-in and sign-up layouts. Which views exist decides which scroll view gets
 * padding and whether the keyboard's Done key signs up or signs in.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.SignInActivity;
import my.com.pririvo.ecoupon.parking.util.DimenUtil;

public class SignInFragment extends Fragment {
    public static final String ARG_LAYOUT_ID = "layout_id";
    private int layoutId;

    public static Fragment create(int layoutId) {
        Fragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are only set when the fragment is built through create, so constructing it any
        // other way fails here.
        layoutId = getArguments().getInt(ARG_LAYOUT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a SignInActivity; any other activity makes this cast throw.
        final SignInActivity activity = (SignInActivity) getActivity();
        LinearLayout layout = activity
                .findViewById(R.id.view_scroll_sign_up);
        // The sign-up scroll view is tried first and the sign-in one second, so whichever the
        // inflated layout holds gets 30dp of padding, converted to pixels.
        if (layout == null) {
            layout = activity
                    .findViewById(R.id.view_scroll_sign_in);
        }
        activity.applyContentPadding(layout, DimenUtil.pxFromDp(activity, 30.0F));

        final EditText passwordSignIn = activity
                .findViewById(R.id.txt_password_sign_in);
        final EditText password2 = activity
                .findViewById(R.id.txt_password_2);

        // Both layouts must contain the sign-in button and the forgot-password label, because
        // listeners are attached to them with no null check.
        Button signInButton = activity.findViewById(R.id.btn_sign_in);
        TextView forgotPassword = activity.findViewById(R.id.lbl_forgot_password);

        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.signIn();
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.forgotPassword();
            }
        });

        // The second password field exists only in the sign-up layout, so its presence selects
        // sign-up; the sign-in password field is used only when it is missing.
        if (password2 != null) {
            // Sign up page
            password2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the Done action is consumed; other editor actions return false and keep
                    // their default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        activity.signUp();
                        handled = true;
                    }
                    return handled;
                }
            });
        } else if (passwordSignIn != null) {
            // Sign in page.

            passwordSignIn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        activity.signIn();
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }
}
