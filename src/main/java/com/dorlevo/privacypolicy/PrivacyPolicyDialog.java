/*
 * Collects the texts, policy names, URLs and listener through chained setters, then show() builds
 * and displays a new dialog in one pass. It turns every occurrence of each policy name in the
 * message into a TextClickableSpan carrying the URL of the same index. It then fills the title,
 * message and two buttons of the privacy_policy_dialog layout, and wires each button to dismiss
 * the dialog before calling the listener.
 */
package com.dorlevo.privacypolicy;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorlevo.privacypolicy.listener.OnPrivacyPolicyListener;

/**
 * A dialog that cannot be dismissed but by its two buttons. Each policy name in the message is a
 * link (TextClickableSpan) to the URL at the same position.
 */
public class PrivacyPolicyDialog {

    public static class Builder {
        private final Context context;
        private String title = "";
        private String message = "";
        /**
         * Names and URLs are paired by index; the empty defaults give a message with no links.
         */
        private String[] policySpans = new String[0];
        private String[] policyUrls = new String[0];
        private String affirmText = "";
        private String cancelText = "";
        private OnPrivacyPolicyListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPolicySpan(String... policySpans) {
            this.policySpans = policySpans;
            return this;
        }

        public Builder setPolicyUrl(String... policyUrls) {
            this.policyUrls = policyUrls;
            return this;
        }

        public Builder setAffirmText(String affirmText) {
            this.affirmText = affirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setListener(OnPrivacyPolicyListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog show() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.privacy_policy_dialog);
            dialog.setCancelable(false);

            SpannableString text = new SpannableString(message);
            // Only indices present in both arrays are used, so three names with two URLs link only
            // the first two names.
            for (int i = 0; i < policySpans.length && i < policyUrls.length; i++) {
                // Searching again from at + 1 finds every occurrence, overlapping ones included;
                // in "Read Terms and Privacy. Terms apply" the name "Terms" gets links over 5 to
                // 10 and 24 to 29.
                for (int at = message.indexOf(policySpans[i]); at >= 0; at = message.indexOf(policySpans[i], at + 1)) {
                    text.setSpan(new TextClickableSpan(context, policyUrls[i], listener), at,
                            at + policySpans[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            ((TextView) dialog.findViewById(R.id.privacy_title)).setText(title);
            TextView messageView = dialog.findViewById(R.id.privacy_message);
            messageView.setText(text);
            // Without LinkMovementMethod the TextView does not pass taps on to the clickable
            // spans.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            Button affirm = dialog.findViewById(R.id.privacy_affirm);
            affirm.setText(affirmText);
            affirm.setOnClickListener(v -> {
                // Dismissing first means a listener that finishes the activity, as the default
                // cancel does, runs with the dialog already gone.
                dialog.dismiss();
                listener.onPolicyAgree();
            });
            Button cancel = dialog.findViewById(R.id.privacy_cancel);
            cancel.setText(cancelText);
            cancel.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onPolicyCancel();
            });
            dialog.show();
            return dialog;
        }
    }
}
