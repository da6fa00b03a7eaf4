/*
 * Binds the web page layout. inflate loads fragment_web detached and adds it to the parent when
 * asked. bind looks up the PageTitleView title bar and the WebView by id and wraps them with the
 * root LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evlatro.common.view.PageTitleView;
import com.evlatro.syvatra.R;

/**
 * View binding over {@code layout/fragment_web.xml}, written by hand the way the binding
 * generator would.
 */
public final class FragmentWebBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PageTitleView titleView;

    @NonNull
    public final WebView webView;

    private FragmentWebBinding(@NonNull LinearLayout rootView, @NonNull PageTitleView titleView,
                               @NonNull WebView webView) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // With attach set to false, the inflated root itself is returned, which bind needs.
        // addView then attaches it when attachToParent is set.
        View root = inflater.inflate(R.layout.fragment_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWebBinding bind(@NonNull View rootView) {
        // id follows the lookup in progress, so the exception names the title view when that is
        // missing and the web view otherwise.
        int id = R.id.title_view;
        PageTitleView titleView = rootView.findViewById(id);
        if (titleView != null) {
            id = R.id.web_view;
            WebView webView = rootView.findViewById(id);
            if (webView != null) {
                // The root view must be a LinearLayout for this cast to hold.
                return new FragmentWebBinding((LinearLayout) rootView, titleView, webView);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
