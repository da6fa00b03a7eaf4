/*
 * Inflates the error layout or wraps an existing view, finds its button and text view by id, and
 * exposes them as typed fields. inflate never attaches during inflation; it adds the root to the
 * parent itself when asked. bind fails at the first missing view.
 */
package com.evlatro.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.evlatro.common.R;

/**
 * View binding of {@code layout/base_error_view.xml}, written by hand in the form of a generated one.
 */
public final class BaseErrorViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button baseCommonBtn;

    @NonNull
    public final TextView baseCommonTv;

    private BaseErrorViewBinding(@NonNull LinearLayout rootView, @NonNull Button baseCommonBtn,
                                 @NonNull TextView baseCommonTv) {
        this.rootView = rootView;
        this.baseCommonBtn = baseCommonBtn;
        this.baseCommonTv = baseCommonTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseErrorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        View root = inflater.inflate(R.layout.base_error_view, parent, false);
        if (attachToParent) {
            // attachToParent with a null parent fails here, so callers must pass a parent whenever
            // they ask to attach.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseErrorViewBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so the error below names the first view not found,
        // e.g. base_common_tv when only the button exists.
        int id = R.id.base_common_btn;
        Button baseCommonBtn = rootView.findViewById(id);
        if (baseCommonBtn != null) {
            id = R.id.base_common_tv;
            TextView baseCommonTv = rootView.findViewById(id);
            if (baseCommonTv != null) {
                // The cast requires the layout's root to be a LinearLayout.
                return new BaseErrorViewBinding((LinearLayout) rootView, baseCommonBtn, baseCommonTv);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
