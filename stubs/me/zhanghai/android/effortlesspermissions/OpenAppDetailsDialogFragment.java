package me.zhanghai.android.effortlesspermissions;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for EffortlessPermissions' OpenAppDetailsDialogFragment: a dialog with a message whose
 * positive button opens this app's details in the system settings.
 */
public class OpenAppDetailsDialogFragment extends DialogFragment {
    private static final String MESSAGE = "message";
    private static final String POSITIVE_BUTTON_TEXT = "positive_button_text";

    public static void show(int messageRes, int positiveButtonTextRes, Fragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putInt(MESSAGE, messageRes);
        arguments.putInt(POSITIVE_BUTTON_TEXT, positiveButtonTextRes);
        OpenAppDetailsDialogFragment dialogFragment = new OpenAppDetailsDialogFragment();
        dialogFragment.setArguments(arguments);
        dialogFragment.show(fragment.getChildFragmentManager(), null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(getArguments().getInt(MESSAGE))
                .setPositiveButton(getArguments().getInt(POSITIVE_BUTTON_TEXT), (dialog, which) -> startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", requireContext().getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
