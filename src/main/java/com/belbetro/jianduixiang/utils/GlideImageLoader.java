/*
 * Wraps Glide requests that put network, Uri or resource images into ImageViews, exposed as a
 * lazily created singleton. Activity-based URL methods first skip null or destroyed activities,
 * then prepend a fixed host to any string not starting with http: or https:. Rounded variants
 * decode to a Bitmap, let the base target set it, then swap in a RoundedBitmapDrawable whose
 * corner radius comes from DensityUtils.dip2px. Each method wraps its work in a try that catches
 * Exception and discards it, so exceptions thrown inside a call do not reach the caller.
 */
package com.belbetro.jianduixiang.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.aliyun.svideo.common.utils.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belbetro.jianduixiang.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class GlideImageLoader {
    /**
     * Tag for the Log.i messages written when a load is skipped.
     */
    private String logTag = "ImageLoader";

    /**
     * Holder idiom: INSTANCE is built when this nested class is first loaded, which happens on the
     * first getInstance call, and class initialization makes that creation happen once across
     * threads.
     */
    private static class SingletonHolder {
        private static final GlideImageLoader INSTANCE = new GlideImageLoader();
        static GlideImageLoader INSTANCE() {
            return INSTANCE;
        }
    }
    public static GlideImageLoader getInstance() {
        return SingletonHolder.INSTANCE();
    }

    /**
     * Loads a drawable resource as a Bitmap with center crop and no disk cache, then shows it with
     * rounded corners. The radius given to setCornerRadius is DensityUtils.dip2px(context, px), so
     * px is the input to that call, not used directly.
     */
    public void loadRoundedResource(Activity context, int drawableId, ImageView imageView, int px) {
        try{
            if(context != null){
                RequestOptions myOptions = new RequestOptions().transform(new CenterCrop());
                Glide.with(context).asBitmap().load(drawableId)
                        .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).apply(myOptions).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // super stores the plain bitmap first; the next lines replace it with a
                        // rounded drawable built from the same bitmap, so the view ends up showing
                        // the rounded version.
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(DensityUtils.dip2px(context, px));
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }else{
                Log.i(logTag,"Picture loading failed,context is null");
            }
        }catch (Exception e){

        }
    }

    /**
     * Same rounded-corner pipeline as loadRoundedResource, with the source given as a Uri and no
     * URL prefixing.
     */
    public void loadRoundedUri(Activity context, Uri uri, ImageView imageView, int px) {
        try{
            if(context != null){
                RequestOptions myOptions = new RequestOptions().transform(new CenterCrop());
                Glide.with(context).asBitmap().load(uri)
                        .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).apply(myOptions).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(DensityUtils.dip2px(context, px));
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }else{
                Log.i(logTag,"Picture loading failed,context is null");
            }
        }catch (Exception e){

        }
    }

    /**
     * Activity.isDestroyed exists from API 17, which this annotation declares.
     */
    @TargetApi(17)
    public void loadImageWithPlaceholder(Activity context, String imageUrl, final ImageView imageView) {
        try{
            // Finishing or destroyed activities are skipped, since Glide.with rejects a destroyed
            // Activity.
            if(context == null || context.isDestroyed() ||  context.isFinishing()){
                Log.i(logTag,"Picture loading failed,activity is Destroyed");
            }else{
                String imageUrlLocal = imageUrl;
                // A relative path such as "/a.jpg" gets the fixed host prepended, while a value
                // beginning with http: or https: is loaded unchanged. A null imageUrl throws here
                // and is swallowed by the catch.
                if(!imageUrlLocal.startsWith("http:") && !imageUrlLocal.startsWith("https:")){
                    imageUrlLocal = "https://images.example" + imageUrlLocal;
                }
                // On a failed load Glide shows R.mipmap.icon_image_default; only this error
                // drawable is set, with no placeholder during loading.
                Glide.with(context).load(imageUrlLocal)
                        .error(R.mipmap.icon_image_default).centerCrop().into(imageView);
            }
        }catch (Exception e){

        }
    }

    // ================== 资源加载方法 ==================
    public void loadResourceImage(Context context, int resId, ImageView imageView) {
        try{
            if(context != null){
                // Accepts any Context and only checks it for null, so no lifecycle check is made;
                // a failed load shows the default error image.
                Glide.with(context).load(resId)
                        .error(R.mipmap.icon_image_default)
                        .centerCrop()
                        .into(imageView);
            }else{
                Log.i(logTag,"Picture loading failed,context is null");
            }
        }catch (Exception e){

        }

    }

    /**
     * Loads a URL, prefixed like the other methods, and crops it to a circle with CircleCrop; disk
     * caching is off, so a repeat call fetches again unless Glide's memory cache still holds the
     * image.
     */
    public void loadImageCropped(Activity context, String imageUrl, ImageView imageView) {
        try{
            if(context == null || context.isDestroyed() ||  context.isFinishing()){
                Log.i(logTag,"Picture loading failed,activity is Destroyed");
            }else{
                String imageUrlLocal = imageUrl;
                if(!imageUrlLocal.startsWith("http:") && !imageUrlLocal.startsWith("https:")){
                    imageUrlLocal = "https://images.example" + imageUrlLocal;
                }
                Glide.with(context)
                        .load(imageUrlLocal).centerCrop()
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            }
        }catch (Exception e){

        }
    }

    /**
     * Rounded-corner version for string URLs, with the same Activity checks and host prefixing as
     * loadImageWithPlaceholder.
     */
    public void loadRoundedUrl(Activity context, String imageUrl, ImageView imageView, int px) {
        try{
            if(context == null || context.isDestroyed() ||  context.isFinishing()){
                Log.i(logTag,"Picture loading failed,activity is Destroyed");
            }else {
                String imageUrlLocal = imageUrl;
                if(!imageUrlLocal.startsWith("http:") && !imageUrlLocal.startsWith("https:")){
                    imageUrlLocal = "https://images.example" + imageUrlLocal;
                }
                RequestOptions myOptions = new RequestOptions().transform(new CenterCrop());
                Glide.with(context).asBitmap().load(imageUrlLocal)
                        .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).apply(myOptions).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(DensityUtils.dip2px(context, px));
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        }catch (Exception e){

        }
    }
    /**
     * Takes a plain Context, so only null is rejected; a destroyed Activity passed here reaches
     * Glide.with inside the try, and the resulting exception is swallowed.
     */
    public void loadRoundedUrlWithContext(Context context, String imageUrl, ImageView imageView, int px) {
        try{
            if(context == null){
                Log.i(logTag,"Picture loading failed,activity is Destroyed");
            }else{
                String imageUrlLocal = imageUrl;
                if(!imageUrlLocal.startsWith("http:") && !imageUrlLocal.startsWith("https:")){
                    imageUrlLocal = "https://images.example" + imageUrlLocal;
                }
                RequestOptions myOptions = new RequestOptions().transform(new CenterCrop());
                Glide.with(context).asBitmap().load(imageUrlLocal).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(myOptions).centerCrop()
                        .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(DensityUtils.dip2px(context, px));
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        }catch (Exception e){

        }
    }
    /**
     * Same as loadRoundedUrlWithContext except that the URL goes to Glide as given, with no host
     * prefix, so callers must pass a complete loadable address.
     */
    public void loadRoundedRawUrl(Context context, String imageUrl, ImageView imageView, int px) {
        try{
            if(context == null){
                Log.i(logTag,"Picture loading failed,activity is Destroyed");
            }else{
                String imageUrlLocal = imageUrl;
                RequestOptions myOptions = new RequestOptions().transform(new CenterCrop());
                Glide.with(context).asBitmap().load(imageUrlLocal).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(myOptions).centerCrop()
                        .into(new BitmapImageViewTarget(imageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCornerRadius(DensityUtils.dip2px(context, px));
                                imageView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        }catch (Exception e){

        }
    }

    public void loadBlurredImage(Activity context, String imageUrl, ImageView imageView, String purpose) {
        try{
            // Returns early on a null or empty URL or a destroyed Activity; a finishing Activity
            // is still loaded.
            if (context == null || context.isDestroyed() || imageUrl == null || imageUrl.equals("")) {
                return;
            }

            if(!imageUrl.startsWith("http:") && !imageUrl.startsWith("https:")){
                imageUrl = "https://images.example" + imageUrl;
            }

            // Second argument to BlurTransformation, chosen by purpose: "详情背景", "精选" and "新人" give
            // 3, "详情视频" gives 2, and any other string gives 1. A null purpose makes the switch
            // throw, the catch swallows it, and nothing loads.
            int mode;
            switch (purpose) {
                case "详情背景":
                    mode = 3;
                    break;
                case "详情视频":
                    mode = 2;
                    break;
                case "精选":
                case "新人":
                    mode = 3;
                    break;
                default:
                    mode = 1;
                    break;
            }

            // The blur radius stays at 25 for every purpose; only the second argument varies.
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .centerCrop()
                    .transform(new BlurTransformation(25, mode))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }catch (Exception e){

        }
    }

    /**
     * px goes to placeholder(int), which Glide takes as a drawable resource id shown while
     * resourceId loads; it plays no part in sizing.
     */
    public void loadResourceWithSize(Activity context, int resourceId, int px, ImageView imageView) {
        try{
            if(context == null || context.isDestroyed()){
                return;
            }
            Glide.with(context).load(resourceId)
                    .placeholder(px).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        }catch (Exception e){

        }
    }
}
