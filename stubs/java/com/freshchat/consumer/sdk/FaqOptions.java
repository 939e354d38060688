// Stand-in for the Freshchat SDK's FAQ screen options (com.freshchat.consumer.sdk), which is not served anywhere here.
package com.freshchat.consumer.sdk;

public class FaqOptions {
    private boolean categoriesAsGrid, contactUsOnAppBar, contactUsOnFaqScreens, contactUsOnFaqNotHelpful;

    public FaqOptions showFaqCategoriesAsGrid(boolean show) {
        categoriesAsGrid = show;
        return this;
    }

    public FaqOptions showContactUsOnAppBar(boolean show) {
        contactUsOnAppBar = show;
        return this;
    }

    public FaqOptions showContactUsOnFaqScreens(boolean show) {
        contactUsOnFaqScreens = show;
        return this;
    }

    public FaqOptions showContactUsOnFaqNotHelpful(boolean show) {
        contactUsOnFaqNotHelpful = show;
        return this;
    }
}
