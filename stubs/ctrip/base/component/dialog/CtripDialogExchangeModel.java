package ctrip.base.component.dialog;

/** Stand-in for the host app's dialog description, filled through its builder and shown by CtripDialogManager. */
public class CtripDialogExchangeModel {
    CtripDialogType type;
    String tag;
    boolean backable;
    boolean spaceable;
    String title;
    String text;
    String positiveText;
    String negativeText;
    String singleText;
    int gravity;

    public static class CtripDialogExchangeModelBuilder {
        private final CtripDialogExchangeModel model = new CtripDialogExchangeModel();

        public CtripDialogExchangeModelBuilder(CtripDialogType type, String tag) {
            model.type = type;
            model.tag = tag;
        }

        public CtripDialogExchangeModelBuilder setBackable(boolean backable) {
            model.backable = backable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSpaceable(boolean spaceable) {
            model.spaceable = spaceable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogTitle(String title) {
            model.title = title;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogContext(String text) {
            model.text = text;
            return this;
        }

        public CtripDialogExchangeModelBuilder setPostiveText(String positiveText) {
            model.positiveText = positiveText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setNegativeText(String negativeText) {
            model.negativeText = negativeText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSingleText(String singleText) {
            model.singleText = singleText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setGravity(int gravity) {
            model.gravity = gravity;
            return this;
        }

        public CtripDialogExchangeModel creat() {
            return model;
        }
    }
}
