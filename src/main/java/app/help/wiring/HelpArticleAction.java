package app.help.wiring;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;

import md.familyapp.parent.data.model.HelpArticle;
import md.familyapp.parent.ui.help.HelpActivity;

import kotlin.jvm.functions.Function0;

/**
 * Click action for one help article. caseIndex 0 and 1 open the article, 2 sends positive
 * feedback, and every other value sends negative feedback.
 */
public final class HelpArticleAction implements Function0 {
    public final int caseIndex;
    public final HelpActivity activity;
    public final HelpArticle article;

    public HelpArticleAction(HelpActivity activity, HelpArticle article, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.article = article;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (caseIndex) {
            case 0:
                this.activity.showArticle(this.article);
                return unit;
            case 1:
                this.activity.showArticle(this.article);
                return unit;
            case 2: {
                String articleId = this.article.getId();
                // Sends the "helpful" feedback in the background
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> SendFeedbackCoroutineKt.sendFeedback(this.activity, articleId, true, cont));
                this.activity.addUserMessage("👍 Да");
                this.activity.addBotMessage("Отлично! Если появятся вопросы — я здесь.");
                this.activity.showMainMenu();
                return unit;
            }
            default: {
                String articleId = this.article.getId();
                // Sends the "not helpful" feedback in the background
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> SendFeedbackCoroutineKt.sendFeedback(this.activity, articleId, false, cont));
                this.activity.addUserMessage("👎 Не помогло");
                // The article id is passed so the support options refer to this article.
                this.activity.showSupportOptions(this.article.getId());
                return unit;
            }
        }
    }
}
