package app.ui.dialog;

import common.BottomSheetHost;

import android.content.Context;

/**
 * Bottom-sheet host with an explicit theme and no behaviour of its own.
 */
public final class ThemedDialog extends BottomSheetHost {


    public ThemedDialog(Context context, int theme) {
        super(context, theme);
    }
}
