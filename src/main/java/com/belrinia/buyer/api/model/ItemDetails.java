package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.ItemAttribute;
import com.belrinia.buyer.model.CartItem;
import com.belrinia.buyer.model.ProductAttribute;
import com.belrinia.buyer.model.ProductAttributeOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply for one item: the buyer's current cart entry, the meat item's attributes and their
 * options.
 */
public class ItemDetails {

    CartItemHolder item;
    MeatItemHolder meatItem;
    List<ProductAttributeOption> attributeOptions;

    /**
     * Never returns null. Absent options give a new empty list, and changes to that list are not
     * kept.
     */
    public List<ProductAttributeOption> getAttributeOptions() {
        return attributeOptions !=null ? attributeOptions : new ArrayList<ProductAttributeOption>();
    }

    public List<ProductAttribute> getMeatItemAttributesList(){
        return meatItem !=null ? meatItem.ma : new ArrayList<ProductAttribute>();
    }

    /**
     * Returns null unless the cart entry has at least one selected attribute. Otherwise it returns
     * a CartItem carrying only those attributes.
     */
    public CartItem getPreviouesCartItemDetails(){

        if(item !=null && item.a !=null && item.a.size()>0) {
            CartItem cartItem = new CartItem();
            cartItem.setSelectedAttributes(item.a);
            return cartItem;
        }
        return null;
    }

    // Field names are the keys of the server's JSON
    class CartItemHolder{
        List<ItemAttribute> a;
    }

    class MeatItemHolder{
        List<ProductAttribute> ma      ;
    }

}
