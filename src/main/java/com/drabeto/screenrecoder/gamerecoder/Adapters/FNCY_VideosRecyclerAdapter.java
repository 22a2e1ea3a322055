/*
 * Lists recording files as rows, each with a Glide-loaded thumbnail and the file name, and
 * forwards row taps to the owning fragment through AdapterClick. The constructor's fragment is
 * both Glide's lifecycle owner and the click receiver, which compiles because FNCY_VideosFragment
 * implements this AdapterClick. Each ViewHolder sizes its row, thumbnail card and play icon once
 * through FNCY_Help.setSize and attaches its click listener. onBindViewHolder then fills only the
 * name and thumbnail for each position.
 */
package com.drabeto.screenrecoder.gamerecoder.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drabeto.screenrecoder.gamerecoder.Fragments.FNCY_VideosFragment;
import com.drabeto.screenrecoder.gamerecoder.R;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;

import java.io.File;
import java.util.ArrayList;

public class FNCY_VideosRecyclerAdapter extends RecyclerView.Adapter<FNCY_VideosRecyclerAdapter.ViewHolder> {

    FNCY_VideosFragment FNCYVideosFragment;
    /**
     * A static shared by every instance of this adapter, set back to 1 each time the constructor
     * runs.
     */
    public static int COUNT = 1;
    /**
     * The same list object the fragment passed in, so a clicked position indexes the fragment's
     * own files list.
     */
    public ArrayList<File> details;
    AdapterClick adapterClick;

    public FNCY_VideosRecyclerAdapter(FNCY_VideosFragment FNCYVideosFragment, ArrayList<File> files) {
        this.FNCYVideosFragment = FNCYVideosFragment;
        this.details = files;
        COUNT = 1;
        try {
            adapterClick = FNCYVideosFragment;
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    @NonNull
    @Override
    public FNCY_VideosRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fncy_videos_item_view, parent, false);
        return new FNCY_VideosRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FNCY_VideosRecyclerAdapter.ViewHolder holder, int position) {
        // The name is the text after the last slash: for "/a/b/clip.mp4", lastIndexOf gives 4, so
        // the substring starts at index 5 and yields "clip.mp4". A path with no slash gives -1 + 1
        // = 0, so the whole path is kept.
        String name = details.get(position).getAbsolutePath().substring(details.get(position).getAbsolutePath().lastIndexOf("/") + 1);
        holder.item_name.setText(name);
        // The load is tied to the fragment's lifecycle and reads the same file whose name was just
        // shown.
        Glide.with(FNCYVideosFragment).load(details.get(position).getAbsolutePath()).into(holder.image_item_thumbnail);
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_item_thumbnail,item_icon;
        public TextView item_name;
        public LinearLayout mMainLayout;
        public CardView mImageCard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image_item_thumbnail = itemView.findViewById(R.id.video_thumbnail);
            item_name = itemView.findViewById(R.id.video_name);
            mMainLayout = itemView.findViewById(R.id.video_item_main_layout);
            // All three sizes are set when the holder is created, not on bind, so recycled rows
            // keep them without being measured again.
            FNCY_Help.setSize(mMainLayout,1052,270,false);

            mImageCard = itemView.findViewById(R.id.image_card_view);
            FNCY_Help.setSize(mImageCard,229,228,false);

            item_icon = itemView.findViewById(R.id.play_icon);
            FNCY_Help.setSize(item_icon,69,69,false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time because the holder may have been rebound
                    // to a different row since it was created.
                    adapterClick.onImageClick(getAdapterPosition());
                }
            });

        }
    }

    /**
     * A separate type from the images adapter's AdapterClick, though with the same method shape;
     * FNCY_VideosFragment implements this one.
     */
    public interface AdapterClick {
        void onImageClick(int pPosition);
    }

}
