/*
 * Keeps at most one indeterminate progress dialog in a static field. show builds and displays it
 * only when none is held, and dismiss closes it and clears the field so the next show builds a
 * fresh one. The dialog's content is a horizontal row of a spinner and black message text, built
 * in code.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public abstract class LoadingDialog {

    /**
     * Shared by all callers; while it is non-null, further show calls are ignored, so a new
     * message is not displayed until dismiss runs.
     */
    private static AlertDialog dialog;

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void show(Context context, String message) {

        if (dialog == null) {

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(30, 30, 30, 30);
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER;
            linearLayout.setLayoutParams(llParam);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            // A right padding of 30 spaces the spinner from the text; these values are raw pixels,
            // not dp.
            progressBar.setPadding(0, 0, 30, 0);
            progressBar.setLayoutParams(llParam);

            llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER;
            TextView tvText = new TextView(context);
            tvText.setText(message);
            tvText.setTextColor(Color.parseColor("#000000"));
            tvText.setTextSize(20);
            tvText.setLayoutParams(llParam);

            linearLayout.addView(progressBar);
            linearLayout.addView(tvText);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setView(linearLayout);

            dialog = builder.create();
            dialog.show();

            // Width and height are set to WRAP_CONTENT after show so the window shrinks to the
            // row's size; getWindow can return null, hence the check.
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        }
    }

}
