// Stand-in for the ad SDK's missing com.vm5.adplay.ui.AutoResizeTextView: a TextView that shrinks
// its text size until the text fits on one line inside the view.
package com.vm5.adplay.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    public AutoResizeTextView(Context context) {
        super(context);
        setSingleLine();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    private void fitText(int width, int height) {
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (textWidth <= 0 || textHeight <= 0) {
            return;
        }
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        paint.setTextSize(size);
        while (size > 1 && (paint.measureText(text) > textWidth || paint.getFontSpacing() > textHeight)) {
            size--;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
