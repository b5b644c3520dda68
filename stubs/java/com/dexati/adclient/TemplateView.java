/* Stand-in for the ad client's banner slot view: an empty frame, as no ad loads into it. */
package com.dexati.adclient;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
