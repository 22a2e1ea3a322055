/*
 * Fills a RecyclerView with permission rows, each showing an icon and a name taken from the
 * FNCY_PermissionModel at the same position. onCreateViewHolder inflates a row and looks up its
 * two views once. onBindViewHolder only sets the icon resource and the text, so a recycled row
 * simply shows whichever model was bound to it last. The adapter adds no click handling of its
 * own.
 */
package com.drabeto.screenrecoder.gamerecoder.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.screenrecoder.gamerecoder.FNCY_PermissionActivity;
import com.drabeto.screenrecoder.gamerecoder.Models.FNCY_PermissionModel;
import com.drabeto.screenrecoder.gamerecoder.R;

import java.util.ArrayList;

public class FNCY_PermissionRecyclerAdapter extends RecyclerView.Adapter<FNCY_PermissionRecyclerAdapter.ViewHolder> {

    FNCY_PermissionActivity FNCYPermissionActivity;
    /**
     * Held by reference and read in list order; changes to the list appear only after the adapter
     * is notified.
     */
    ArrayList<FNCY_PermissionModel> detail;

    public FNCY_PermissionRecyclerAdapter(FNCY_PermissionActivity pFNCYPermissionActivity, ArrayList<FNCY_PermissionModel> pDetail) {
        FNCYPermissionActivity = pFNCYPermissionActivity;
        this.detail = pDetail;
    }

    @NonNull
    @Override
    public FNCY_PermissionRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fncy_permission_list_view, parent, false);
        return new FNCY_PermissionRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FNCY_PermissionRecyclerAdapter.ViewHolder holder, int position) {
        // getIcon_id goes straight to setImageResource, so it must hold a drawable resource id and
        // not a path or URL.
        holder.item_thumbnail.setImageResource(detail.get(position).getIcon_id());
        // The model is looked up by position a second time for the name, so both the icon and the
        // name come from the same list entry.
        holder.item_name.setText(detail.get(position).getItem_name());
    }

    @Override
    public int getItemCount() {
        return detail.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_thumbnail;
        public TextView item_name;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The view lookups run once per holder, so binding a recycled row costs only two
            // setter calls.
            item_thumbnail = itemView.findViewById(R.id.permission_icon);
            item_name = itemView.findViewById(R.id.permission_name);
        }
    }
}
