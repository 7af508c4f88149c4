/*
 * A bottom sheet with a single button: setupDialog builds its content and wires the click to open
 * SourceActivity.
 */
package com.calberio.paperboy.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.SourceActivity;

/**
 * Bottom sheet for adding feeds: opens feed discovery.
 */
public class AddFeedBottomSheetFragment extends BottomSheetDialogFragment {

	@Override
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		View contentView = View.inflate(getContext(), R.layout.home_add_feed_bottomsheet, null);
		dialog.setContentView(contentView);
		contentView.findViewById(R.id.find_feeds).setOnClickListener(v -> openSources());
	}

	/**
	 * The activity starts before dismiss, so the sheet's context is still attached when the intent
	 * is built.
	 */
	private void openSources() {
		startActivity(new Intent(getContext(), SourceActivity.class));
		dismiss();
	}
}
