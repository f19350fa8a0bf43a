/*
 * Builds the sheet's dialog in code. onCreateDialog reads the theme attrs once, stacks a Button
 * for each other title and then the cancel button in a vertical LinearLayout, and shows it in a
 * full-width window anchored to the bottom. Builder writes titles, listener and the touch-outside
 * flag straight into one ActionSheet before show() adds it under the tag "actionSheet". onClick
 * records in isCancel whether an other button was tapped, and onDismiss passes that flag on
 * however the dialog closed.
 */
package com.quarebex.jinmi.ui.view.actionSheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quarebex.jinmi.R;

/**
 * Sheet of buttons at the bottom of the screen: the "other" buttons stacked, and a cancel button
 * under them. Its look (backgrounds, text colours, padding, spacing, text size) comes from the
 * activity's theme, through the ActionSheet attrs (e.g. style ActionSheetStyleIOS7 set with
 * setTheme). Tapping a button closes the sheet.
 */
public class ActionSheet extends DialogFragment implements View.OnClickListener {

	public interface ActionSheetListener {
		/** isCancel is false only when an "other" button closed the sheet. */
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/** index 0 is the first of the other button titles. */
		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private String cancelTitle;
	private String[] otherTitles = new String[0];
	private boolean cancelableOnTouchOutside;
	private ActionSheetListener listener;
	/**
	 * Starts true and is cleared only by an other-button tap, so back, the cancel button and a
	 * touch outside all report a cancel.
	 */
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		// Attributes come from the theme's actionSheetStyle; the size and colour attrs it leaves
		// out fall back to the defaults passed to each getter below.
		TypedArray a = activity.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet,
				R.attr.actionSheetStyle, 0);
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, dp(10));
		int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundDrawable(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		panel.setPadding(padding, padding, padding, padding);
		for (int i = 0; i < otherTitles.length; i++) {
			// The background is chosen by place: a lone title uses the single background, and with
			// three titles index 0 gets top, 1 middle and 2 bottom.
			int background = R.styleable.ActionSheet_otherButtonMiddleBackground;
			if (otherTitles.length == 1) {
				background = R.styleable.ActionSheet_otherButtonSingleBackground;
			} else if (i == 0) {
				background = R.styleable.ActionSheet_otherButtonTopBackground;
			} else if (i == otherTitles.length - 1) {
				background = R.styleable.ActionSheet_otherButtonBottomBackground;
			}
			// Spacing goes above every other button but the first, which sits directly at the
			// panel padding.
			Button button = addButton(panel, a, otherTitles[i], background,
					R.styleable.ActionSheet_otherButtonTextColor, i == 0 ? 0 : spacing);
			button.setTag(i);
		}
		// Added last so it sits at the bottom, untagged, with its gap taken from
		// cancelButtonMarginTop or 10 dp.
		addButton(panel, a, cancelTitle, R.styleable.ActionSheet_cancelButtonBackground,
				R.styleable.ActionSheet_cancelButtonTextColor,
				a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, dp(10)));
		// Recycled only after every addButton call, since those read drawables and colours from
		// it.
		a.recycle();

		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(panel);
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		Window window = dialog.getWindow();
		// A transparent window background leaves only the panel's themed background visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	private Button addButton(LinearLayout panel, TypedArray a, String title, int background,
			int textColor, int marginTop) {
		Button button = new Button(getActivity());
		button.setText(title);
		button.setBackgroundDrawable(a.getDrawable(background));
		button.setTextColor(a.getColor(textColor, Color.BLACK));
		// getDimensionPixelSize already returns pixels, so the size is applied in px, not sp; the
		// default is 16 dp converted by dp().
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, dp(16)));
		button.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = marginTop;
		panel.addView(button, params);
		return button;
	}

	private int dp(int value) {
		// Scales by screen density and truncates, e.g. 10 at density 1.5 gives 15, and 16 at 1.33
		// gives 21.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/** An "other" button carries its index as tag; the cancel button has none. */
	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			isCancel = false;
			if (listener != null) {
				listener.onOtherButtonClick(this, (Integer) v.getTag());
			}
		}
		// isCancel is set before dismiss, so onDismiss reports the right value.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		private FragmentManager fragmentManager;
		/**
		 * Each setter writes into this one sheet before it is shown.
		 */
		private ActionSheet sheet = new ActionSheet();

		Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			sheet.cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			sheet.otherTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			sheet.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			sheet.listener = listener;
			return this;
		}

		public ActionSheet show() {
			sheet.show(fragmentManager, "actionSheet");
			return sheet;
		}
	}
}
