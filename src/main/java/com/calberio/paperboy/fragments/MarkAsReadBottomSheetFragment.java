/*
 * Shows a bottom sheet with four buttons that mark stored articles read by age, then confirms with
 * a toast and closes the sheet.
 */
package com.calberio.paperboy.fragments;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calberio.paperboy.R;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.realm.RealmDataStore;

import io.realm.Realm;

/**
 * Bottom sheet for marking articles read by age.
 */
public class MarkAsReadBottomSheetFragment extends BottomSheetDialogFragment {

	@Override
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		View contentView = View.inflate(getContext(), R.layout.home_mark_as_read_bottomsheet, null);
		dialog.setContentView(contentView);
		// All four buttons share one handler, which branches on the view id.
		contentView.findViewById(R.id.mark_all).setOnClickListener(createClickListener());
		contentView.findViewById(R.id.mark_1day).setOnClickListener(createClickListener());
		contentView.findViewById(R.id.mark_2day).setOnClickListener(createClickListener());
		contentView.findViewById(R.id.mark_3day).setOnClickListener(createClickListener());
	}

	private View.OnClickListener createClickListener() {
		return v -> markRead(v);
	}

	private void markRead(View v) {
		// A new store on the default instance is opened for each tap and closed before the toast
		// is shown.
		RealmDataStore dataStore = new RealmDataStore(Realm.getDefaultInstance());
		String message = "";
		switch (v.getId()) {
			case R.id.mark_1day:
				dataStore.markOldArticlesRead(1);
				message = "Marked all articles older than 1 day .";
				break;
			case R.id.mark_2day:
				dataStore.markOldArticlesRead(2);
				message = "Marked all articles older than 2 day .";
				break;
			case R.id.mark_3day:
				dataStore.markOldArticlesRead(3);
				message = "Marked all articles older than 3 day .";
				break;
			case R.id.mark_all:
				// Mark all passes an age of 0. The day buttons pass 1, 2 or 3.
				dataStore.markOldArticlesRead(0);
				message = "Marked all articles ";
				break;
		}
		dataStore.close();
		// message stays empty only for an id that matches no case. In that case no toast appears,
		// but the sheet still closes.
		if (!TextUtils.isEmpty(message)) {
			PaperToast.showTextToast(getContext(), message, Toast.LENGTH_SHORT);
		}
		dismiss();
	}
}
