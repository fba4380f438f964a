package app.help.wiring;

import g2.x_2;

import md.familyapp.parent.ui.help.HelpActivity;

import t2.a_2;

/**
 * Replays the captured text through handleUserText. Both branches do the same thing, so caseIndex
 * does not change the result.
 */
public final class HelpTextAction implements a_2 {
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
        x_2 unit = x_2.a;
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
