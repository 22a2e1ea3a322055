/*
 * Lists the files from the ScreenRecordings folder returned by FNCY_Help.createDirs in a
 * single-column list, and opens FNCY_PlayerActivity when a row is tapped. Each onStart re-reads
 * the folder and either shows the empty-state text or sets a fresh adapter, so recordings saved
 * while the fragment was stopped appear on return. A tap passes the whole list as JSON together
 * with the tapped index, so the player can locate the chosen file within it.
 */
package com.drabeto.screenrecoder.gamerecoder.Fragments;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.screenrecoder.gamerecoder.Adapters.FNCY_VideosRecyclerAdapter;
import com.drabeto.screenrecoder.gamerecoder.FNCY_PlayerActivity;
import com.drabeto.screenrecoder.gamerecoder.R;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class FNCY_VideosFragment extends Fragment implements FNCY_VideosRecyclerAdapter.AdapterClick {
    private RecyclerView mRecyclerView;
    private TextView mTextView;
    /**
     * Replaced on each load and shared with the adapter, so the positions the adapter reports
     * index straight into this list.
     */
    private ArrayList<File> files = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fncy_fragment_videos, container, false);
        mRecyclerView = view.findViewById(R.id.video_rv);
        mTextView = view.findViewById(R.id.no_videos_tv);
        // Kept hidden until showRecordings finds the folder empty.
        mTextView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading in onStart makes the list current every time the fragment is started again,
        // not only when its view is first built.
        showRecordings();
    }

    private void showRecordings() {
        files = FNCY_Help.getFiles(FNCY_Help.createDirs(getContext(),"ScreenRecoder","ScreenRecordings"));
        Log.d(TAG, "onCreate: size: "+files.size());
        // An empty folder shows the message instead of the list; the adapter is then never
        // created, so no row can be clicked.
        if (files.isEmpty()){

            mRecyclerView.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);

        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);

            mRecyclerView.setHasFixedSize(true);
            // A LinearLayoutManager with no orientation set stacks one row per file.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            FNCY_VideosRecyclerAdapter videosAdapter = new FNCY_VideosRecyclerAdapter(this, files);
            mRecyclerView.setAdapter(videosAdapter);
            videosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onImageClick(int pPosition) {
        // The list is serialized at tap time, so it reflects the folder as read in the most recent
        // onStart.
        String jsonList = new Gson().toJson(files);
        // The player receives three extras: a fixed type string, the JSON file list and the tapped
        // position.
        startActivity(new Intent(getContext(), FNCY_PlayerActivity.class).putExtra("type", "jvjv").putExtra("list", jsonList).putExtra("position", pPosition));

    }
}
