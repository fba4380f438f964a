package app.help.wiring;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import md.familyapp.parent.ui.help.HelpActivity;

/**
 * Continuation state for loadInitialData. The saved fields hold values across a suspension, and
 * label records where to resume.
 */
public final class HelpActivityContinuation extends ContinuationImpl {
    public HelpActivity savedActivity;
    public HelpActivity currentActivity;
    public Object result;
    public int label;
    public final HelpActivity outerActivity;

    public HelpActivityContinuation(HelpActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.outerActivity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption of the suspended function
        label |= Integer.MIN_VALUE;
        return HelpActivity.loadInitialData(this.outerActivity, this);
    }
}
