/*
 * Fragment page that inflates its layout once, reuses that view across later onCreateView calls,
 * and keeps the tag string passed through newInstance.
 */
package com.mivara.homemerchant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseFragment;

public class CaseLiveFragment extends BaseFragment {
    private View rootView;
    private String tag;
    private LayoutInflater inflater;

    public CaseLiveFragment() {
    }

    /**
     * onCreate reads the tag back from these arguments; a fragment built with the bare constructor
     * has null arguments, and onCreate would then throw.
     */
    public static CaseLiveFragment newInstance(String tag) {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        CaseLiveFragment fragment = new CaseLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = getArguments().getString("tag");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        if (rootView == null) {//避免重复调用初始化
            rootView = inflater.inflate(R.layout.item_caselive_pager, null);
            this.inflater = inflater;
            initView();
        }

        // The reused view may still be attached to an earlier container, and a view that has a
        // parent cannot be added again, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
    }
}
