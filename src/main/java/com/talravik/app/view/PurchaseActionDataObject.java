package com.talravik.app.view;

/**
 * A credits-list row that opens a purchase screen for one type of product.
 */
public class PurchaseActionDataObject extends EarnActionDataObject {

    private String type;

    public PurchaseActionDataObject(int actionIconId, String actionText, String actionTextDescription, String type, Class<?> actionIntentClass) {
        super(actionIconId, actionText, actionTextDescription, actionIntentClass);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
