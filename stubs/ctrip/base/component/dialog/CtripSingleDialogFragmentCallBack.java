package ctrip.base.component.dialog;

/** Stand-in for the host app's listener of a one-button dialog's button, told the dialog's tag. */
public interface CtripSingleDialogFragmentCallBack {
    void onSingleBtnClick(String tag);
}
