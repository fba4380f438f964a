package app.help.wiring;

import app.coroutine2.c_2;

import md.familyapp.parent.ui.help.HelpActivity;

/**
 * Continuation state for loadInitialData. The saved fields hold values across a suspension, and
 * label records where to resume.
 */
public final class HelpActivityContinuation extends c_2 {
    public HelpActivity savedActivity;
    public HelpActivity currentActivity;
    public Object result;
    public int label;
    public final HelpActivity outerActivity;

    public HelpActivityContinuation(HelpActivity activity, c_2 continuation) {
        super(continuation);
        this.outerActivity = activity;
    }

    @Override
    public final Object i(Object result) {
        this.result = result;
        // Marks the call as a resumption of the suspended function
        label |= Integer.MIN_VALUE;
        return HelpActivity.loadInitialData(this.outerActivity, this);
    }
}
