/*
 * Styles a run of clickable text in the app's blue with no underline or shadow, and on tap passes
 * its URL to an optional listener rather than opening it itself.
 */
package com.dorlevo.privacypolicy;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorlevo.privacypolicy.listener.OnPrivacyPolicyListener;

public class TextClickableSpan extends ClickableSpan {

    private String url;
    private Context context;
    OnPrivacyPolicyListener listener;

    public TextClickableSpan(Context context, String url){
        this.url = url;
        this.context = context;
    }

    public TextClickableSpan(Context context, String url, OnPrivacyPolicyListener listener){
        this.url = url;
        this.context = context;
        this.listener = listener;
    }

    /**
     * With the two-argument constructor the listener stays null, so a tap does nothing.
     */
    @Override
    public void onClick(View widget) {
        if(this.listener != null){
            this.listener.onPolicyClick(url);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies the link color and an underline first, and the lines after it
        // override both; the color is looked up from context on every draw, so context must not be
        // null.
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(context, R.color.blue));
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }

}
