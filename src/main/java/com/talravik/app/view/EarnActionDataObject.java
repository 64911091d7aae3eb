package com.talravik.app.view;

/**
 * One row of the credits list: an action with its icon, text, description and the screen it
 * opens, or, with no screen, a section header showing its text.
 */
public class EarnActionDataObject {

    public int actionIconId;
    public String actionText;
    public String actionTextDescription;
    public Class<?> actionIntentClass;

    /**
     * A section header.
     */
    public EarnActionDataObject(String headerText) {
        this.actionText = headerText;
    }

    public EarnActionDataObject(int actionIconId, String actionText, String actionTextDescription, Class<?> actionIntentClass) {
        this.actionIconId = actionIconId;
        this.actionText = actionText;
        this.actionTextDescription = actionTextDescription;
        this.actionIntentClass = actionIntentClass;
    }
}
