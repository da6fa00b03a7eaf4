/*
 * Binds the main activity layout. inflate loads activity_main without attaching it and adds it to
 * the parent when asked. bind then looks up the fragment container, the floating button and the
 * splash image by id and wraps them with the root FrameLayout. A binding exists only when every
 * one of these views was found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.evlatro.syvatra.R;

import appsdk.FloatButton;

/**
 * View binding over {@code layout/activity_main.xml}, written by hand the way the binding
 * generator would.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FragmentContainerView containerView;

    @NonNull
    public final FloatButton floatButton;

    @NonNull
    public final ImageView splashImage;

    private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FragmentContainerView containerView,
                                @NonNull FloatButton floatButton, @NonNull ImageView splashImage) {
        this.rootView = rootView;
        this.containerView = containerView;
        this.floatButton = floatButton;
        this.splashImage = splashImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than the parent,
        // so bind always gets the FrameLayout. Attaching is then done by addView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so after a failed lookup it names the first
        // missing view. For example, if the container is found but the float button is not, the
        // message names float_button.
        int id = R.id.container_view;
        FragmentContainerView containerView = rootView.findViewById(id);
        if (containerView != null) {
            id = R.id.float_button;
            FloatButton floatButton = rootView.findViewById(id);
            if (floatButton != null) {
                id = R.id.splash_image;
                ImageView splashImage = rootView.findViewById(id);
                if (splashImage != null) {
                    // The root is cast to FrameLayout, so the layout's root element must be one.
                    return new ActivityMainBinding((FrameLayout) rootView, containerView, floatButton, splashImage);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
