/*
 * Realm row holding one subscription product ID as its primary key, so storing the same ID twice
 * keeps one row.
 */
package app.telveDor.update.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A subscription product name, mirrored from Firestore into Realm. */
public class SkuName extends RealmObject {
    @PrimaryKey
    private String ProductID;

    public SkuName() {
    }

    public SkuName(String productID) {
        this.ProductID = productID;
    }

    public String getProductID() { return ProductID; }

    public void setProductID(String productID) { ProductID = productID; }
}
