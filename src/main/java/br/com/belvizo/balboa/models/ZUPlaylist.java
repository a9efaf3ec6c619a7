/*
 * Holds products in order for the video screen and passes between components as a Parcelable. Each
 * product is written only as its collection and product IDs, so unparcelling rebuilds the list
 * from the catalog's own instances.
 */
package br.com.belvizo.balboa.models;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.util.ArrayList;

/**
 * Ordered list of products handed to the video screen.
 */
public class ZUPlaylist implements Parcelable {

    private ArrayList<ZUProduct> mItens;

    // --------------------------------
    // Constructors
    // --------------------------------
    public ZUPlaylist() {
        mItens = new ArrayList<>();
    }

    public ZUPlaylist(ArrayList<ZUProduct> itens) {
        // The given list is copied, so later changes to it don't reach the playlist.
        mItens = new ArrayList<>(itens);
    }

    // --------------------------------
    // Items
    // --------------------------------
    public void addItem(ZUProduct product) {
        mItens.add(product);
    }

    public ArrayList<ZUProduct> getItens() {
        // Returns the live list, so changes made through it change the playlist.
        return mItens;
    }

    // --------------------------------
    // Parcelable
    // --------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mItens);
    }

    public static final Parcelable.Creator<ZUPlaylist> CREATOR = new Parcelable.Creator<ZUPlaylist>() {
        @Override
        public ZUPlaylist createFromParcel(Parcel in) {
            // Reads the products back in the order writeToParcel wrote them.
            return new ZUPlaylist(in.createTypedArrayList(ZUProduct.CREATOR));
        }

        @Override
        public ZUPlaylist[] newArray(int size) {
            return new ZUPlaylist[size];
        }
    };
}
