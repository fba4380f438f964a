package app.help.wiring;

import app.coroutine2.c_2;

import md.familyapp.parent.ui.help.HelpActivity;

/**
 * Continuation state for loadTickets. savedActivity keeps the activity across a suspension, and
 * label records the resume point.
 */
public final class HelpStateContinuation extends c_2 {
    public HelpActivity savedActivity;
    public Object result;
    public final HelpActivity outerActivity;
    public int label;

    public HelpStateContinuation(HelpActivity activity, c_2 continuation) {
        super(continuation);
        this.outerActivity = activity;
    }

    @Override
    public final Object i(Object result) {
        this.result = result;
        // Marks the call as a resumption of the suspended function
        label |= Integer.MIN_VALUE;
        return HelpActivity.loadTickets(this.outerActivity, this);
    }
}
