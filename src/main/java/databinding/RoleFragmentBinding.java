/*
 * Gives typed access to the views of the role_fragment layout. The two inflate overloads inflate
 * the layout without attaching it, optionally add it to the parent, and then pass the root to
 * bind. bind looks up each required child by id, stops at the first missing one, and casts the
 * results into the final fields. The root must itself be a LinearLayout, because bind casts it
 * without a check.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evlatro.syvatra.R;
import com.evlatro.syvatra.login.bean.RoleConfigBean;
import com.evlatro.syvatra.ui.view.RandomNickNameView;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.IndicatorView;

/** View binding of layout/role_fragment.xml. */
public final class RoleFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final BannerViewPager<RoleConfigBean> rolePager;
    @NonNull
    public final IndicatorView indicatorView;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final RandomNickNameView nicknameView;
    @NonNull
    public final TextView tipText;
    @NonNull
    public final Button submitButton;

    private RoleFragmentBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
            @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull BannerViewPager<RoleConfigBean> rolePager, @NonNull IndicatorView indicatorView,
            @NonNull TextView labelText, @NonNull RandomNickNameView nicknameView, @NonNull TextView tipText,
            @NonNull Button submitButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.rolePager = rolePager;
        this.indicatorView = indicatorView;
        this.labelText = labelText;
        this.nicknameView = nicknameView;
        this.tipText = tipText;
        this.submitButton = submitButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RoleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RoleFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated with attach set to false and added by hand afterwards. Inflating
        // with attach set to true would return the parent instead of the layout's root, and bind
        // would then cast the wrong view.
        View root = inflater.inflate(R.layout.role_fragment, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or this line throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static RoleFragmentBinding bind(@NonNull View rootView) {
        // The order of these ids must match the indices read in the constructor call below. For
        // example, views[3] is cast to the pager, so reordering one list without the other gives
        // wrong fields or a ClassCastException.
        int[] ids = {R.id.back_button, R.id.title_text, R.id.subtitle_text, R.id.role_pager,
                R.id.indicator_view, R.id.label_text, R.id.nickname_view, R.id.tip_text, R.id.submit_button};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = rootView.findViewById(ids[i]);
            if (views[i] == null) {
                // The message carries the resource name of the first id that was not found, and
                // binding stops there.
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // If a view with the right id has the wrong class in the layout, these casts throw a
        // ClassCastException. The pager's generic type is not checked at runtime.
        return new RoleFragmentBinding((LinearLayout) rootView, (ImageView) views[0], (TextView) views[1],
                (TextView) views[2], (BannerViewPager<RoleConfigBean>) views[3], (IndicatorView) views[4],
                (TextView) views[5], (RandomNickNameView) views[6], (TextView) views[7], (Button) views[8]);
    }
}
