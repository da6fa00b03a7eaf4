/*
 * Binds the shop layout. inflate loads fragment_shop detached and adds it to the parent when
 * asked. bind then finds the back button, the balance text and the product list and wraps them
 * with the root LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.evlatro.syvatra.R;

/** View binding of layout/fragment_shop.xml. */
public final class FragmentShopBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView balanceText;
    @NonNull
    public final RecyclerView productList;

    private FragmentShopBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
            @NonNull TextView balanceText, @NonNull RecyclerView productList) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.balanceText = balanceText;
        this.productList = productList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view the layout root.
        View root = inflater.inflate(R.layout.fragment_shop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShopBinding bind(@NonNull View rootView) {
        // The ids and the views array share one order, so views[0], [1] and [2] are cast to
        // ImageView, TextView and RecyclerView in the constructor call. Reordering the ids without
        // the casts breaks the binding.
        int[] ids = {R.id.back_button, R.id.balance_text, R.id.product_list};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = rootView.findViewById(ids[i]);
            // The loop stops at the first missing view, so the message names only that id. For
            // example, a layout without balance_text fails with that name even if product_list is
            // also absent.
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        return new FragmentShopBinding((LinearLayout) rootView, (ImageView) views[0], (TextView) views[1],
                (RecyclerView) views[2]);
    }
}
