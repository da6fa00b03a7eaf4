/*
 * Wraps the base layout's four children as typed fields after finding each by id: the content
 * frame, the empty text, the error ViewStub and the loading view. It uses the same
 * inflate-then-attach and fail-at-first-missing-view steps as the error binding. The lookups are
 * chained in the order content, empty, error, loading.
 */
package com.evlatro.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.evlatro.common.R;
import com.evlatro.common.base.view.BaseLoadingView;

/**
 * View binding of {@code layout/base_lay.xml}, written by hand in the form of a generated one.
 */
public final class BaseLayBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout baseCommonContent;

    @NonNull
    public final TextView baseCommonEmpty;

    /**
     * A ViewStub: the error layout exists only after the stub is inflated, and the stub then
     * leaves the hierarchy, so this field no longer points at a view in the tree.
     */
    @NonNull
    public final ViewStub baseCommonError;

    /**
     * If the view with this id is of another type, the assignment in bind throws
     * ClassCastException.
     */
    @NonNull
    public final BaseLoadingView baseCommonLoading;

    private BaseLayBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout baseCommonContent,
                           @NonNull TextView baseCommonEmpty, @NonNull ViewStub baseCommonError,
                           @NonNull BaseLoadingView baseCommonLoading) {
        this.rootView = rootView;
        this.baseCommonContent = baseCommonContent;
        this.baseCommonEmpty = baseCommonEmpty;
        this.baseCommonError = baseCommonError;
        this.baseCommonLoading = baseCommonLoading;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseLayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseLayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                         boolean attachToParent) {
        // Passing the parent with attach set to false still gives the root layout params from the
        // parent.
        View root = inflater.inflate(R.layout.base_lay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseLayBinding bind(@NonNull View rootView) {
        int id = R.id.base_common_content;
        FrameLayout baseCommonContent = rootView.findViewById(id);
        if (baseCommonContent != null) {
            id = R.id.base_common_empty;
            TextView baseCommonEmpty = rootView.findViewById(id);
            if (baseCommonEmpty != null) {
                id = R.id.base_common_error;
                ViewStub baseCommonError = rootView.findViewById(id);
                if (baseCommonError != null) {
                    id = R.id.base_common_loading;
                    BaseLoadingView baseCommonLoading = rootView.findViewById(id);
                    if (baseCommonLoading != null) {
                        return new BaseLayBinding((FrameLayout) rootView, baseCommonContent, baseCommonEmpty,
                                baseCommonError, baseCommonLoading);
                    }
                }
            }
        }
        // Reached when any lookup returns null; id holds that lookup's id, e.g. base_common_error
        // when only the stub is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
