/*
 * Static helpers that forward straight to the Android drawable and typed-array APIs. Each method
 * adds no logic of its own: it passes its arguments unchanged and returns the platform's result.
 */
package drawable.xml;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DrawableInflater {
    public static Drawable createFromXml(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Any IOException or XmlPullParserException from the platform propagates to the caller.
        return Drawable.createFromXmlInner(resources, parser, attrs, theme);
    }

    public static int changingConfigurationsOf(TypedArray attrs) {
        // Returns the bitmask of configuration changes that can affect the attribute values.
        return attrs.getChangingConfigurations();
    }

    public static void inflateInto(Drawable target, Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Inflates into the existing target in place instead of creating a new drawable.
        target.inflate(resources, parser, attrs, theme);
    }
}
