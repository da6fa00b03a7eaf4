package com.evlatro.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.evlatro.common.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * View binding of {@code layout/base_refresh_lay.xml}, written by hand in the form of a generated one.
 */
public final class BaseRefreshLayBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout baseRefreshFloatBottom;

    @NonNull
    public final ViewStub baseRefreshFloatTop;

    @NonNull
    public final FrameLayout baseRefreshHeader;

    @NonNull
    public final RecyclerView baseRefreshRecycler;

    @NonNull
    public final SmartRefreshLayout baseRefreshSwipe;

    private BaseRefreshLayBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout baseRefreshFloatBottom,
                                  @NonNull ViewStub baseRefreshFloatTop, @NonNull FrameLayout baseRefreshHeader,
                                  @NonNull RecyclerView baseRefreshRecycler,
                                  @NonNull SmartRefreshLayout baseRefreshSwipe) {
        this.rootView = rootView;
        this.baseRefreshFloatBottom = baseRefreshFloatBottom;
        this.baseRefreshFloatTop = baseRefreshFloatTop;
        this.baseRefreshHeader = baseRefreshHeader;
        this.baseRefreshRecycler = baseRefreshRecycler;
        this.baseRefreshSwipe = baseRefreshSwipe;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseRefreshLayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseRefreshLayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        View root = inflater.inflate(R.layout.base_refresh_lay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseRefreshLayBinding bind(@NonNull View rootView) {
        int id = R.id.base_refresh_float_bottom;
        FrameLayout baseRefreshFloatBottom = rootView.findViewById(id);
        if (baseRefreshFloatBottom != null) {
            id = R.id.base_refresh_float_top;
            ViewStub baseRefreshFloatTop = rootView.findViewById(id);
            if (baseRefreshFloatTop != null) {
                id = R.id.base_refresh_header;
                FrameLayout baseRefreshHeader = rootView.findViewById(id);
                if (baseRefreshHeader != null) {
                    id = R.id.base_refresh_recycler;
                    RecyclerView baseRefreshRecycler = rootView.findViewById(id);
                    if (baseRefreshRecycler != null) {
                        id = R.id.base_refresh_swipe;
                        SmartRefreshLayout baseRefreshSwipe = rootView.findViewById(id);
                        if (baseRefreshSwipe != null) {
                            return new BaseRefreshLayBinding((LinearLayout) rootView, baseRefreshFloatBottom,
                                    baseRefreshFloatTop, baseRefreshHeader, baseRefreshRecycler, baseRefreshSwipe);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
