package app.help.wiring;

import android.widget.TextView;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import md.familyapp.parent.data.model.ChildInfoResponse;
import md.familyapp.parent.ui.help.HelpActivity;

/**
 * Continuation state for diagnosePhone. childInfo and statusView keep the values needed after
 * resuming.
 */
public final class HelpChildInfoContinuation extends ContinuationImpl {
    public HelpActivity savedActivity;
    public ChildInfoResponse childInfo;
    public TextView statusView;
    public Object result;
    public int label;
    public final HelpActivity outerActivity;

    public HelpChildInfoContinuation(HelpActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.outerActivity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption of the suspended function
        label |= Integer.MIN_VALUE;
        // The resumed call works from the state stored here, so both value arguments are passed as
        // null.
        return HelpActivity.diagnosePhone(this.outerActivity, null, null, this);
    }
}
