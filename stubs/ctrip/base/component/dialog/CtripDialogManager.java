package ctrip.base.component.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Stand-in for the host app's dialog manager: shows a model as an AlertDialog in a DialogFragment. */
public class CtripDialogManager {

    public static void showDialogFragment(FragmentManager fragmentManager, CtripDialogExchangeModel model,
                                          Fragment callbackFragment, FragmentActivity activity) {
        if (fragmentManager == null || model == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("single", model.type == CtripDialogType.SINGLE);
        args.putString("tag", model.tag);
        args.putBoolean("spaceable", model.spaceable);
        args.putString("title", model.title);
        args.putString("text", model.text);
        args.putString("positive", model.positiveText);
        args.putString("negative", model.negativeText);
        args.putString("singleText", model.singleText);
        args.putInt("gravity", model.gravity);
        args.putString("callbackTag", callbackFragment == null ? null : callbackFragment.getTag());
        ExchangeDialogFragment dialog = new ExchangeDialogFragment();
        dialog.setArguments(args);
        dialog.setCancelable(model.backable);
        dialog.callbackFragment = callbackFragment;
        fragmentManager.beginTransaction().add(dialog, model.tag).commitAllowingStateLoss();
    }

    public static class ExchangeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        Fragment callbackFragment;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            if (!TextUtils.isEmpty(args.getString("title"))) {
                builder.setTitle(args.getString("title"));
            }
            builder.setMessage(args.getString("text"));
            if (args.getBoolean("single")) {
                builder.setPositiveButton(args.getString("singleText"), this);
            } else {
                builder.setPositiveButton(args.getString("positive"), this);
                builder.setNegativeButton(args.getString("negative"), this);
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(isCancelable() && args.getBoolean("spaceable"));
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            int gravity = requireArguments().getInt("gravity");
            TextView message = getDialog() == null ? null : (TextView) getDialog().findViewById(android.R.id.message);
            if (gravity != 0 && message != null) {
                message.setGravity(gravity);
            }
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Bundle args = requireArguments();
            String tag = args.getString("tag");
            // After re-creation the callback fragment is found again by its tag.
            if (callbackFragment == null) {
                callbackFragment = getParentFragmentManager().findFragmentByTag(args.getString("callbackTag"));
            }
            if (args.getBoolean("single")) {
                if (callbackFragment instanceof CtripSingleDialogFragmentCallBack) {
                    ((CtripSingleDialogFragmentCallBack) callbackFragment).onSingleBtnClick(tag);
                }
            } else if (callbackFragment instanceof CtripHandleDialogFragmentEvent) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ((CtripHandleDialogFragmentEvent) callbackFragment).onPositiveBtnClick(tag);
                } else {
                    ((CtripHandleDialogFragmentEvent) callbackFragment).onNegtiveBtnClick(tag);
                }
            }
            dismissAllowingStateLoss();
        }
    }

    private CtripDialogManager() {
    }
}
