/*
 * Shows the options from the echat_video_options string array in an AlertDialog and passes the
 * tapped index to an optional listener.
 */
package com.landaria.echatsdk.core.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.landaria.echatsdk.R;

/**
 * A list of options (cancel, save video); a tap closes the dialog and hands the tapped position
 * to the listener.
 */
public class ListFragmentDialog extends DialogFragment {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public final OnItemClickListener listener;

    /**
     * Leaves the listener null. The fragment framework uses a public no-argument constructor when
     * it recreates a dialog, so a recreated dialog has no listener and a tap only closes it.
     */
    public ListFragmentDialog() {
        this(null);
    }

    public ListFragmentDialog(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setItems(R.array.echat_video_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(which);
                        }
                    }
                })
                .create();
    }
}
