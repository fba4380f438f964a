package app.help.wiring;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import md.familyapp.parent.ui.help.HelpActivity;

/**
 * Continuation state for loadTickets. savedActivity keeps the activity across a suspension, and
 * label records the resume point.
 */
public final class HelpStateContinuation extends ContinuationImpl {
    public HelpActivity savedActivity;
    public Object result;
    public final HelpActivity outerActivity;
    public int label;

    public HelpStateContinuation(HelpActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.outerActivity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption of the suspended function
        label |= Integer.MIN_VALUE;
        return HelpActivity.loadTickets(this.outerActivity, this);
    }
}
