package app.help.wiring;

import kotlin.Unit;

import md.familyapp.parent.ui.help.HelpActivity;

import kotlin.jvm.functions.Function0;

/**
 * Replays the captured text through handleUserText. Both branches do the same thing, so caseIndex
 * does not change the result.
 */
public final class HelpTextAction implements Function0 {
    public final int caseIndex;
    public final HelpActivity activity;
    public final String text;

    public HelpTextAction(HelpActivity activity, String text, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (caseIndex) {
            case 0:
                this.activity.handleUserText(this.text, true);
                return unit;
            default:
                this.activity.handleUserText(this.text, true);
                return unit;
        }
    }
}
