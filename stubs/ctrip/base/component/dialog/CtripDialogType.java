package ctrip.base.component.dialog;

/** Stand-in for the host app's dialog kinds: SINGLE has one button, EXCUTE has positive and negative buttons. */
public enum CtripDialogType {
    SINGLE,
    EXCUTE
}
