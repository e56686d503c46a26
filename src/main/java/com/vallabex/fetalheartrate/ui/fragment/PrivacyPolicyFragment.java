/*
 * Shows the privacy consent view: agree and disagree buttons plus two clickable stretches of the
 * consent text, each forwarded to a PrivacyPolicyDelegate supplied by the host. The host must
 * assign delegate before the user can tap, because every listener here calls it without a null
 * check.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallabex.fetalheartrate.R;

public class PrivacyPolicyFragment extends Fragment {
    private static final String TAG= "隐私弹窗";

    protected View mView;
    public PrivacyPolicyDelegate delegate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        setPrivacyPolicyText();     // 使隐私政策文本可点击
        return mView;
    }

    private void setPrivacyPolicyText(){
        TextView textView = mView.findViewById(R.id.privacyPolicyMainView);
        Button agreeButton = mView.findViewById(R.id.alert_agree_button);
        Button disagreeButton = mView.findViewById(R.id.alert_disagree_button);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.agreePrivacyPolicy();
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.disagreePrivacyPolicy();
            }
        });
        // The text comes from the layout and the spans sit on fixed character offsets, so the
        // wording must keep the links at those positions and be at least 60 characters long, or
        // setSpan throws.
        String mainString = textView.getText().toString();
        SpannableString spannableString = new SpannableString(mainString);
        // Covers characters 48 to 52, with 53 as the exclusive end; SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // the span from growing when text is inserted at its edges.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "点击了用户协议");
                delegate.showUserServices();
            }
        }, 48, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers characters 55 to 59, with 60 as the exclusive end.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "点击了隐私政策");
                delegate.showPrivacyPolicy();
            }
        }, 55, 60, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface PrivacyPolicyDelegate {
        void showUserServices();
        void showPrivacyPolicy();
        void agreePrivacyPolicy();
        void disagreePrivacyPolicy();
    }
}
