/*
 * Shows a list of image files as swipeable ViewPager pages, one inflated layout per file with the
 * image loaded by Glide from the file's absolute path. The pager calls getCount for the page
 * total, instantiateItem to build and attach a page, and destroyItem to detach it. The inflater is
 * fetched once in the constructor and reused for every page.
 */
package com.drabeto.screenrecoder.gamerecoder.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drabeto.screenrecoder.gamerecoder.R;

import java.io.File;
import java.util.ArrayList;

public class FNCY_ImageSliderAdapter extends PagerAdapter {

    Context context;
    ArrayList<File> mImages;
    LayoutInflater mLayoutInflater;

    public FNCY_ImageSliderAdapter(Context context, ArrayList<File> images) {
        this.context = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view itself as the key, so a page matches only itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // attachToRoot is false because the page is added to the container explicitly a few lines
        // below, so it is attached exactly once.
        View itemView = mLayoutInflater.inflate(R.layout.fncy_slider_view_images, container, false);

        ImageView imageView = itemView.findViewById(R.id.slider_image_view);
        // fitCenter scales the whole image to fit inside the view while keeping its proportions.
        Glide.with(context).load(mImages.get(position).getAbsolutePath()).apply(new RequestOptions().fitCenter()).into(imageView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object passed back is the page view that instantiateItem returned, so removing it
        // detaches exactly that page.
        container.removeView((LinearLayout) object);
    }
}
