/*
 * Inflates the donation layout and captures its root and six price labels in one step; the private
 * constructor is reached only through inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import co.jalvanor.writer.R;

/** View binding of layout/donation. */
public final class DonationBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView coffeePrice;
    public final TextView dinnerPrice;
    public final TextView pizzaPrice;
    public final TextView toastPrice;
    public final TextView beerPrice;
    public final TextView cokePrice;

    private DonationBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById results are stored as returned, so a label missing from the layout leaves
        // its field null without any error.
        this.coffeePrice = rootView.findViewById(R.id.coffee_price);
        this.dinnerPrice = rootView.findViewById(R.id.dinner_price);
        this.pizzaPrice = rootView.findViewById(R.id.pizza_price);
        this.toastPrice = rootView.findViewById(R.id.toast_price);
        this.beerPrice = rootView.findViewById(R.id.beer_price);
        this.cokePrice = rootView.findViewById(R.id.coke_price);
    }

    public static DonationBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's layout_ attributes are not applied, so the container it is
        // later added to decides its size.
        return new DonationBinding((LinearLayout) inflater.inflate(R.layout.donation, null, false));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
