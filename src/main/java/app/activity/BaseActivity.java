/*
 * Localises each activity's context to the saved language before creation. When that language is
 * "fa", it loads a bundled typeface in onCreate and pushes it onto the text views after every
 * setContentView. fontTypeface is the shared state: onCreate fills it and applyPersianFont reads
 * it, so the font only reaches layouts set after the load succeeded.
 */
package app.activity;

import com.renromex.obd2.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.LanguageAndDtcHelper;

public abstract class BaseActivity extends AppCompatActivity {
    public Typeface fontTypeface;

    /**
     * Walks the tree depth-first. TextViews, including subclasses such as Button and EditText, get
     * the typeface, other ViewGroups are recursed into, and any other view is skipped; a null
     * parent ends the walk at once.
     */
    public static void applyTypeface(ViewGroup parent, Typeface typeface) {
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child, typeface);
            }
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The superclass receives the context the helper returns for the saved language, so the
        // activity is built on it before onCreate runs; final so subclasses cannot skip it.
        super.attachBaseContext(LanguageAndDtcHelper.applyLanguage(base, LanguageAndDtcHelper.getLanguage(base)));
    }

    public final void applyPersianFont() {
        // The language is read again on each call rather than cached, and a null typeface (wrong
        // language or failed load) leaves the default font.
        if ("fa".equals(LanguageAndDtcHelper.getLanguage(this)) && fontTypeface != null) {
            try {
                // android.R.id.content holds the layout just set, so only views inside it are
                // restyled; any failure is logged instead of thrown.
                ViewGroup rootView = findViewById(android.R.id.content);
                applyTypeface(rootView, fontTypeface);
            } catch (Exception e) {
                Log.e("BaseActivity", "Error applying Persian font", e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = LanguageAndDtcHelper.getLanguage(this);

        if ("fa".equals(language)) {
            try {
                // IRANSans font resource
                fontTypeface = ResourcesCompat.getFont(this, R.font.iransans);
                Log.i("BaseActivity", "IRANSans font loaded successfully");
            } catch (Exception e) {
                Log.w("BaseActivity", "IRANSans font not found. Using default font. Place iransans.ttf in app/src/main/res/font/");
                // A failed load leaves the field null, which applyPersianFont treats as keeping
                // the default font.
                fontTypeface = null;
            }
        }
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload re-applies the font once the view tree exists; the
        // View-only overload is not final, so an override must call super to keep this step.
        applyPersianFont();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyPersianFont();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyPersianFont();
    }
}
