package com.km.photos.facebookcover.touch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.km.photos.cutcollage.k.TextSticker;

/**
 * A line of text on the cover: a TextSticker set up from a font file, a size and a colour, whose
 * shadow can be carried to a replacement item as a ShapeItem.Style.
 */
public class TextItem extends TextSticker {

    public TextItem(String fontPath, String text, int size, int color, String hexColor, Resources resources, Context context) {
        super(0, 0, resources, new TextPaint());
        getTextPaint().setTextSize(size);
        getTextPaint().setColor(color);
        if (fontPath != null) {
            try {
                setFont(Typeface.createFromFile(fontPath), fontPath);
            } catch (RuntimeException e) {
                setFontName(fontPath);
            }
        }
        setText(text);
        Rect bounds = new Rect();
        getTextPaint().getTextBounds(text, 0, text.length(), bounds);
        setSize(bounds.width() + 1, bounds.height() + 1);
    }

    public ShapeItem.Style getStyle() {
        return new ShapeItem.Style(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
    }

    public void setStyle(ShapeItem.Style style) {
        setShadowRadius(style.radius);
        setShadowDx(style.dx);
        setShadowDy(style.dy);
        setShadowColor(style.color);
    }
}
