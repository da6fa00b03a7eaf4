/*
 * Binds the login page layout for LoginFragment. inflate loads fragment_login detached and adds it
 * to the parent when asked. bind looks up the Google button, the Facebook button, the policy text
 * and the error text by id, in that order, and wraps them with the root LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evlatro.syvatra.R;

/** View binding of layout/fragment_login.xml. */
public final class FragmentLoginBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button googleButton;
    @NonNull
    public final Button facebookButton;
    @NonNull
    public final TextView policyText;
    @NonNull
    public final TextView errorText;

    private FragmentLoginBinding(@NonNull LinearLayout rootView, @NonNull Button googleButton,
            @NonNull Button facebookButton, @NonNull TextView policyText, @NonNull TextView errorText) {
        this.rootView = rootView;
        this.googleButton = googleButton;
        this.facebookButton = facebookButton;
        this.policyText = policyText;
        this.errorText = errorText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // The single-argument form inflates without a parent and never attaches.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps inflate from attaching, so the returned view is the layout root and
        // not the parent.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoginBinding bind(@NonNull View rootView) {
        // Each lookup sets id before it runs, so the exception after the nested checks names the
        // first missing view. With both buttons present but no policy text, it names
        // login_policy_text.
        int id = R.id.login_google_button;
        Button googleButton = rootView.findViewById(id);
        if (googleButton != null) {
            id = R.id.login_facebook_button;
            Button facebookButton = rootView.findViewById(id);
            if (facebookButton != null) {
                id = R.id.login_policy_text;
                TextView policyText = rootView.findViewById(id);
                if (policyText != null) {
                    id = R.id.login_error_text;
                    TextView errorText = rootView.findViewById(id);
                    if (errorText != null) {
                        // The cast requires the layout's root element to be a LinearLayout.
                        return new FragmentLoginBinding((LinearLayout) rootView, googleButton, facebookButton,
                                policyText, errorText);
                    }
                }
            }
        }
        // getResourceName gives the id in its full package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
