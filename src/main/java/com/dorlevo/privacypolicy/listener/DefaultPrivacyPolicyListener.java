package com.dorlevo.privacypolicy.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * By default a tapped policy link opens its URL, and refusing closes the activity that asked.
 */
public class DefaultPrivacyPolicyListener implements OnPrivacyPolicyListener {
    private final Context context;

    public DefaultPrivacyPolicyListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPolicyAgree() {
    }

    @Override
    public void onPolicyCancel() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onPolicyClick(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
