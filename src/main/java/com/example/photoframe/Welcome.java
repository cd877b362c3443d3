/*
 * Shows a privacy-policy dialog, read as HTML from the raw resource policy, until the user accepts
 * it. "I Agree" stores agree_checked in the private "pref" preferences, after which init shows
 * nothing. "Exit" closes the given activity.
 */
package com.example.photoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Welcome {
	public static void init(final Activity context) {
		if (!context.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("agree_checked", false)) {
			showAlert(context);
		}
	}


	private static void showAlert(final Activity context) {
		// The flag is checked again, so the dialog is never built once agreement is stored.
		if (!context.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("agree_checked", false)) {
			final AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
			alBuilder.setTitle("Privacy Policy");
			// Each line is read and followed by "\n" before the text is parsed as HTML. If reading
			// fails, the dialog still shows its buttons, only without a body.
			try (InputStream inputStream = context.getResources().openRawResource(R.raw.policy);
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					builder.append(line).append("\n");
				}
				ScrollView scrollView = new ScrollView(context);
				TextView ct = new TextView(context);
				ct.setPadding(32, 10, 32, 10);
				// LinkMovementMethod makes links in the policy text clickable inside the scroll
				// view.
				ct.setMovementMethod(LinkMovementMethod.getInstance());
				ct.setText(Html.fromHtml(builder.toString()));
				scrollView.addView(ct);
				alBuilder.setView(scrollView);
			} catch (Exception e) {
			}
			alBuilder.setPositiveButton("I Agree",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("agree_checked", true).commit();
							dialog.dismiss();
						}
					});
			alBuilder.setNegativeButton("Exit",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Exit finishes the caller's activity, which for the home screen
							// closes that screen.
							context.finish();
						}
					});
			// Posts the show step to the UI thread, so the dialog is always shown from there.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alBuilder.create().show();
				}
			});
		}
	}
}
