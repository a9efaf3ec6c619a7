/*
 * Video screen that gives the base class a product's image: the drawable named after the product's
 * assets plus _normal, resolved in the application's package.
 */
package br.com.belvizo.superbebe;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;

public class VideoActivity extends ZUVideoActivity {

    @Override
    public int getImageResouce(ZUProduct product) {
        return getResources().getIdentifier(product.getAssets() + "_normal", "drawable", ZUApplication.getContext().getPackageName());
    }

}
