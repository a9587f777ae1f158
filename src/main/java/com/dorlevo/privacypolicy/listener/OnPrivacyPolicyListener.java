package com.dorlevo.privacypolicy.listener;

/**
 * Answers of the privacy dialog: its two buttons and a tap on a policy link.
 */
public interface OnPrivacyPolicyListener {
    void onPolicyAgree();

    void onPolicyCancel();

    void onPolicyClick(String url);
}
