/*
 * Shows the files from the ScreenShots folder returned by FNCY_Help.createDirs as a three-column
 * grid, and opens FNCY_SliderActivity when a cell is tapped. Each onStart re-reads the folder and
 * either shows the empty-state text or builds a fresh adapter over the new list. As a result,
 * files added while the fragment was stopped appear when it starts again. A tap sends the whole
 * list, serialized to JSON, together with the tapped position.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.screenrecoder.gamerecoder.Adapters.FNCY_ImagesRecyclerAdapter;
import com.drabeto.screenrecoder.gamerecoder.FNCY_SliderActivity;
import com.drabeto.screenrecoder.gamerecoder.R;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class FNCY_ImagesFragment extends Fragment implements FNCY_ImagesRecyclerAdapter.AdapterClick {

    private RecyclerView mRecyclerView;
    private TextView mTextView;
    /**
     * Starts empty and is replaced on each onStart; the adapter and onImageClick both use this
     * same list, so a clicked position always indexes the files that were shown.
     */
    private ArrayList<File> files = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fncy_fragment_images, container, false);
        mRecyclerView = view.findViewById(R.id.image_rv);
        mTextView = view.findViewById(R.id.no_images_tv);
        // Hidden until showSS has checked whether the folder holds any files.
        mTextView.setVisibility(View.GONE);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Loading here, and not in onCreateView, refreshes the grid every time the fragment is
        // started again.
        showSS();
    }


    private void showSS() {
        // The folder is read on the calling thread, so a large folder delays this onStart.
        files = FNCY_Help.getFiles(FNCY_Help.createDirs(getContext(),"ScreenRecoder","ScreenShots"));
        Log.d(TAG, "onCreate: size: "+files.size());
        if (files.isEmpty()){

            mRecyclerView.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);

        }else {

            mRecyclerView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);

            mRecyclerView.setHasFixedSize(true);
            // Three columns: with 7 files, the rows hold 3, 3 and 1 cells.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
            FNCY_ImagesRecyclerAdapter ssAdapter = new FNCY_ImagesRecyclerAdapter(this, files);
            mRecyclerView.setAdapter(ssAdapter);
            ssAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onImageClick(int pPosition) {
        // Gson turns the File list into JSON text so it fits in an Intent extra; the slider
        // receives the same order, so pPosition points at the same file there.
        String jsonList = new Gson().toJson(files);
        startActivity(new Intent(getContext(), FNCY_SliderActivity.class).putExtra("list", jsonList).putExtra("position", pPosition));
    }

}
