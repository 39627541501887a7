/*
 * Feeds an endlessly scrolling image carousel. getCount reports Integer.MAX_VALUE, and
 * instantiateItem wraps each position back onto at most the first nine images. Each page loads its
 * image by appending the image path to a fixed host. If setPlaceholder has not been called, it
 * uses the loader's default placeholder; otherwise it loads a rounded image with the given
 * placeholder. Taps are forwarded, with the tapped image, to the registered OnImageClickListener.
 */
package com.belbetro.jianduixiang.view.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.FindImage;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;

import java.util.List;

public class BannerPagerAdapter_LunBo extends PagerAdapter {
    private List<FindImage> images;
    /**
     * The value -1 means no placeholder has been set, and it selects the plain loading path in
     * instantiateItem.
     */
    private int placeholder = -1;
    private OnImageClickListener listener;
    private int realCount;


    private Activity activity;

    public BannerPagerAdapter_LunBo(List<FindImage> images, Activity activity) {
        this.activity = activity;
        if (this.images == null) {
            this.images = images;
        }
        // Caps the cycle at nine images; an empty list leaves realCount at 0, and the modulo in
        // instantiateItem then throws ArithmeticException.
        if (images.size() > 9) {
            realCount = 9;
        }else{
            realCount =images.size();
        }
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }


    public void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtil.logDebug("destroyItem","position="+position+"  object:"+object);
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(R.layout.banner_img_layout1, container, false);
        final ImageView imageView = (ImageView)convertView.findViewById(R.id.img);
        // Maps the huge virtual position onto the capped list; with 12 images realCount is 9, so
        // position 10 shows image 1.
        int realPosition = position%realCount;
        final FindImage findImage = images.get(realPosition);
        LogUtil.logDebug("item0","findImage="+findImage.toString());
        if(placeholder == -1){
            GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, "https://img.example"+findImage.getImg(), imageView);
        }else{
            GlideImageLoader.getInstance().loadRoundedUrl(activity, "https://img.example"+findImage.getImg(), imageView, placeholder);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setListener must run before any
                // image can be tapped.
                listener.onImageClick(findImage);
            }
        });

        container.addView(convertView);

        return convertView;
    }

    public interface OnImageClickListener{
        void onImageClick(FindImage image);
    }
}
