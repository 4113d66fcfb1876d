/*
 * Bottom-sheet dialog that passes the context and theme id straight to BottomSheetDialog; a theme
 * of 0 falls back to the context's bottom-sheet theme.
 */
package app.ui.dialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import android.content.Context;

public final class ThemedDialog extends BottomSheetDialog {


    public ThemedDialog(Context context, int theme) {
        super(context, theme);
    }
}
