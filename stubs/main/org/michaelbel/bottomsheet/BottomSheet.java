// Stand-in for the org.michaelbel:bottomsheet library, which no registry serves; written from the app's calls.
package org.michaelbel.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that sits at the bottom of the screen, full width, and shows one view.
 */
public class BottomSheet extends Dialog {

    public BottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {

        private final BottomSheet bottomSheet;

        public Builder(Context context) {
            bottomSheet = new BottomSheet(context);
        }

        public Builder setView(View view) {
            bottomSheet.setContentView(view);
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            bottomSheet.setOnShowListener(listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            bottomSheet.setOnDismissListener(listener);
            return this;
        }

        public BottomSheet show() {
            bottomSheet.show();
            return bottomSheet;
        }
    }
}
