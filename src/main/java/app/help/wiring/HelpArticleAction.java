package app.help.wiring;

import D2.z_2;

import androidx.lifecycle.S_2;

import g2.x_2;

import md.familyapp.parent.data.model.HelpArticle;
import md.familyapp.parent.ui.help.HelpActivity;

import t2.a_2;

/**
 * Click action for one help article. caseIndex 0 and 1 open the article, 2 sends positive
 * feedback, and every other value sends negative feedback.
 */
public final class HelpArticleAction implements a_2 {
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
        x_2 unit = x_2.a;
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
                z_2.k(S_2.f(this.activity), null, null, new ArticleFeedbackLambda(this.activity, articleId, true, null), 3);
                this.activity.addUserMessage("👍 Да");
                this.activity.addBotMessage("Отлично! Если появятся вопросы — я здесь.");
                this.activity.showMainMenu();
                return unit;
            }
            default: {
                String articleId = this.article.getId();
                // Sends the "not helpful" feedback in the background
                z_2.k(S_2.f(this.activity), null, null, new ArticleFeedbackLambda(this.activity, articleId, false, null), 3);
                this.activity.addUserMessage("👎 Не помогло");
                // The article id is passed so the support options refer to this article.
                this.activity.showSupportOptions(this.article.getId());
                return unit;
            }
        }
    }
}
