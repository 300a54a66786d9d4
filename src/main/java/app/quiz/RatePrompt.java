/*
 * Asks the user to rate the app once a stored due time has passed, offering three answers: rate
 * now, never, or later. The due time and the rated flag live in Settings, and constructing the
 * class checks both and shows the dialog at once when it is due. Rating or refusing sets the flag
 * so the prompt stops, while postponing moves the due time one day ahead.
 */
package app.quiz;

import dordelin.alldict.com.base.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class RatePrompt {

	private Context context;

	public RatePrompt(Context context) {
		this.context = context;
		// On a fresh install the first getInterval call stores a due time ten days ahead, so the
		// prompt appears no earlier than that.
		if (!Settings.getInstance(context).isRated()) {
			if (isRatePromptDue()) {
				show();
			}
		}
	}

	private Boolean isRatePromptDue() {
		// Both sides are seconds since the epoch; for example, a due time of 1000 against a
		// current 1001 shows the prompt.
		return Settings.getInstance(context).getInterval() < System.currentTimeMillis() / 1000;
	}

	private void openStore() {
		// The flag is set before the store is opened, so the prompt stops even if starting the
		// activity fails.
		Settings.getInstance(context).setRated(true);
		String appPackageName = context.getPackageName();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + appPackageName));
			intent.setPackage("com.android.vending");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(
			        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
			webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webIntent);
		}
	}

	private void postponeRate() {
		// 3600 * 24 = 86400 seconds, so the prompt returns one day from now.
		long interval = System.currentTimeMillis() / 1000 + (3600 * 24);
		Settings.getInstance(context).setInterval(interval);
	}

	public void show() {
		// Converts 8 dp to pixels for this screen, for example 16 px at density 2.
		int paddingInt = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
		                                                  context.getResources()
		                                                          .getDisplayMetrics()));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		TextView textView = new TextView(context);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
		String message = "\n" + context.getString(
		        R.string.rate_title) + "\n★★★★★\n";
		textView.setText(message);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(textView);
		builder.setTitle(context.getString(R.string.rate_info));
		builder.setPositiveButton(context.getString(R.string.rate_positive),
		                          new DialogInterface.OnClickListener() {
			                          @Override
			                          public void onClick(DialogInterface dialog, int id) {
				                          openStore();
			                          }
		                          });
		builder.setNegativeButton(context.getString(R.string.rate_negative),
		                          new DialogInterface.OnClickListener() {
			                          @Override
			                          public void onClick(DialogInterface dialog, int id) {
				                          // Refusing is stored the same way as rating, so the
				                          // prompt never shows again.
				                          Settings.getInstance(context).setRated(true);
			                          }
		                          });
		builder.setNeutralButton(context.getString(R.string.rate_neutral),
		                         new DialogInterface.OnClickListener() {
			                         public void onClick(DialogInterface dialog, int which) {
				                         postponeRate();
			                         }
		                         });
		final AlertDialog dialog = builder.create();
		// getButton returns the buttons only once the dialog is shown, so their colors are set in
		// this listener.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				int color = ColorResolver.resolve(context, R.color.colorPrimary);
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
				dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(color);
			}
		});

		dialog.show();
	}
}
