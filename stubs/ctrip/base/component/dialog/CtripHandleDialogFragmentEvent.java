package ctrip.base.component.dialog;

/** Stand-in for the host app's listener of a two-button dialog's buttons, told the dialog's tag. */
public interface CtripHandleDialogFragmentEvent {
    void onPositiveBtnClick(String tag);

    void onNegtiveBtnClick(String tag);
}
