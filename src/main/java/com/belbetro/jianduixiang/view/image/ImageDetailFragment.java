/*
 * A single full-screen image page for the image viewer. newInstance stores the URL in the fragment
 * arguments, onCreate reads it back, onCreateView builds a plain ImageView fitted to the center,
 * and onViewCreated loads the URL into it. A tap anywhere on the image finishes the hosting
 * activity.
 */
package com.belbetro.jianduixiang.view.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belbetro.jianduixiang.utils.GlideImageLoader;

/**
 * 大图浏览的一页：整张图片按比例居中显示，点一下关闭浏览界面。
 */
public class ImageDetailFragment extends Fragment {
    private static final String ARG_URL = "url";

    private String imageUrl;

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, imageUrl);
        // Keeping the URL in the arguments rather than a field means it is restored when the
        // system re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without newInstance ends up with a null URL, and onViewCreated then
        // skips the load and leaves the view empty.
        imageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, not inflated, so onViewCreated can cast the root straight to
        // ImageView.
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity can be null if the fragment has been detached when the tap is
                // delivered.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (imageUrl != null) {
            // 相对路径由 GlideImageLoader 补上图片服务器地址
            GlideImageLoader.getInstance().loadImageWithPlaceholder(getActivity(), imageUrl, (ImageView) view);
        }
    }
}
