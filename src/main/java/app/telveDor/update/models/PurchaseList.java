package app.telveDor.update.models;

/** A plan in the plans list. */
public class PurchaseList {
}
