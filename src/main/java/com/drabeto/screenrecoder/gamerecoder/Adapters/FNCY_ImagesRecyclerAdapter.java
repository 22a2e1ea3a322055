/*
 * Binds a list of image files to grid cells and reports taps back through the AdapterClick
 * callback. The fragment given to the constructor does two jobs: it owns the Glide loads, and it
 * receives clicks, which compiles because FNCY_ImagesFragment implements AdapterClick. Each
 * ViewHolder sizes its card and attaches its click listener once, when it is created.
 * onBindViewHolder only swaps the thumbnail, so recycled holders keep their size and listener.
 */
package com.drabeto.screenrecoder.gamerecoder.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drabeto.screenrecoder.gamerecoder.Fragments.FNCY_ImagesFragment;
import com.drabeto.screenrecoder.gamerecoder.R;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;

import java.io.File;
import java.util.ArrayList;

public class FNCY_ImagesRecyclerAdapter extends RecyclerView.Adapter<FNCY_ImagesRecyclerAdapter.ViewHolder> {

    FNCY_ImagesFragment FNCYImagesFragment;
    /**
     * A static shared by every instance of this adapter, set back to 1 each time the constructor
     * runs.
     */
    public static int COUNT = 1;
    /**
     * The same list object the fragment passed in, held by reference, so positions here match the
     * fragment's files list.
     */
    public ArrayList<File> details;
    AdapterClick adapterClick;

    public FNCY_ImagesRecyclerAdapter(FNCY_ImagesFragment pFNCYImagesFragment, ArrayList<File> pFiles) {
        FNCYImagesFragment = pFNCYImagesFragment;
        details = pFiles;
        COUNT = 1;
        try {
            adapterClick = pFNCYImagesFragment;
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }


    @NonNull
    @Override
    public FNCY_ImagesRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fncy_images_item_view, parent, false);
        return new FNCY_ImagesRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FNCY_ImagesRecyclerAdapter.ViewHolder holder, int position) {
        // Passing the fragment to Glide.with ties the load to the fragment's lifecycle, and the
        // path comes from the file at this row's position.
        Glide.with(FNCYImagesFragment).load(details.get(position).getAbsolutePath()).into(holder.image_item_thumbnail);
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_item_thumbnail;
        public CardView mMainCard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image_item_thumbnail = itemView.findViewById(R.id.image_thumb);
            mMainCard = itemView.findViewById(R.id.main_card);
            // The card is sized once per holder, not on every bind, so recycled cells keep their
            // dimensions without extra work.
            FNCY_Help.setSize(mMainCard,333,463,false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured when the holder was made,
                    // because one holder is reused for different rows as the grid scrolls.
                    adapterClick.onImageClick(getAdapterPosition());
                }
            });

        }
    }

    /**
     * Implemented by the hosting fragment to receive the index of the tapped cell.
     */
    public interface AdapterClick {
        void onImageClick(int pPosition);
    }

}
