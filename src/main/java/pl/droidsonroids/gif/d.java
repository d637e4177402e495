/*
 * Applies GIF drawables named in layout attributes to ImageViews. For an ImageView, a_2 reads the
 * android src and background resource ids, and d.a tries to decode each one as a GifDrawable and
 * set it on the view. A field ends up nonzero only when the resource is of an allowed type but
 * could not be applied as a GIF. b_2 reads one boolean and one int from the
 * ActivityState.gifAttributes styleable.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.res.ActivityState;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class d {
    /**
     * Resource type names that are accepted as GIF sources; any other type is skipped.
     */
    public static final List<String> a = Arrays.asList("raw", "drawable", "mipmap");

    public static final class a_2 extends b_2 {
        public final int c;
        public final int d_3;

        public a_2() {
            this.c = 0;
            this.d_3 = 0;
        }

        public a_2(ImageView imageView, AttributeSet attributeSet) {
            super(imageView, attributeSet);
            this.c = a(imageView, attributeSet, true);
            this.d_3 = a(imageView, attributeSet, false);
        }

        /**
         * Returns 0 when the attribute is absent, names a type not in the list, or was applied as
         * a GIF; it returns the id only when applying failed.
         */
        public static int a(ImageView imageView, AttributeSet attributeSet, boolean isSrc) {
            // A default of 0 means the attribute is missing or is not a resource reference, which
            // the check below rejects.
            int resId = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", isSrc ? "src" : "background", 0);
            if (resId > 0) {
                String resourceType = imageView.getResources().getResourceTypeName(resId);
                // Calling d.a here has a side effect: on success the drawable is already set on
                // the view before 0 is returned.
                if (d.a.contains(resourceType) && !d.a(imageView, isSrc, resId)) {
                    return resId;
                }
            }
            return 0;
        }
    }

    /**
     * Returns true only after a GifDrawable is built and set; a null Resources, a disallowed type,
     * an IOException or a NotFoundException all give false.
     */
    public static boolean a(ImageView imageView, boolean isSrcAttr, int resId) {
        Resources resources = imageView.getResources();
        if (resources == null) {
            return false;
        }
        try {
            String resourceType = resources.getResourceTypeName(resId);
            boolean isAllowedResourceId = a.contains(resourceType);
            if (!isAllowedResourceId) {
                return false;
            }
            // Throws IOException when the resource cannot be decoded as a GIF, which is caught
            // below as false.
            GifDrawable gifDrawable = new GifDrawable(resources, resId);
            if (isSrcAttr) {
                imageView.setImageDrawable(gifDrawable);
            } else {
                imageView.setBackground(gifDrawable);
            }
            return true;
        } catch (IOException e) {
            return false;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    public static class b_2 {
        public boolean a;
        public final int b;

        public b_2() {
            this.a = false;
            this.b = -1;
        }

        public b_2(View view, AttributeSet attributeSet) {
            // Index 0 is read as a boolean defaulting to false and index 1 as an int defaulting to
            // -1. Recycling after the reads returns the array to the framework's pool.
            TypedArray array = view.getContext().obtainStyledAttributes(attributeSet, ActivityState.gifAttributes, 0, 0);
            this.a = array.getBoolean(0, false);
            this.b = array.getInt(1, -1);
            array.recycle();
        }
    }
}
