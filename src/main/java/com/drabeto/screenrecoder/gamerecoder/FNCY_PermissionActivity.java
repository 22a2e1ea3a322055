/*
 * Shows which of the storage, camera and audio permissions are still denied and lets the user
 * request all of them in one go. Each onResume calls getPermissions, which rebuilds the denied
 * list, shows only the matching rows and stores the permission names in permissionarray.
 * onPermissionAllow passes that array to the system request with code 101. The result callback
 * then checks the three permissions again: it refreshes the rows while any is denied, and opens
 * FNCY_MainActivity and closes this screen once all three are granted. The screen size is stored
 * in FNCY_Help before the views are sized through it.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.screenrecoder.gamerecoder.Models.FNCY_PermissionModel;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;

import java.util.ArrayList;

public class FNCY_PermissionActivity extends AppCompatActivity
{

    private static final String TAG = "PermissionActivity";
    private ImageView mAdsIv;
    private ImageView mAllowAll;
    private ImageView mAudio;
    private ImageView mCamera;
    private ImageView mStorage;
    /**
     * Row models, filled in step with permissionList, one entry per denied permission.
     */
    ArrayList<FNCY_PermissionModel> permission = new ArrayList<>();
    /**
     * Denied permission names from the last getPermissions run, in storage, camera, audio order;
     * this exact array is what the request sends.
     */
    String[] permissionarray = null;
    private boolean flag = true;
    private ArrayList<String> permissionList = new ArrayList<>();
    private LinearLayout mAdsLine;
    RecyclerView mRecyclerview;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The display size goes into FNCY_Help's static width and height before any setSize call
        // below reads it.
        FNCY_Help.width = getResources().getDisplayMetrics().widthPixels;
        FNCY_Help.height = getResources().getDisplayMetrics().heightPixels;
        setContentView(R.layout.fncy_activity_permission);

        // storage
        mStorage = findViewById(R.id.storage_view);
        // Only the size is set here; whether each row is visible is decided later by
        // getPermissions on every resume.
        FNCY_Help.setSize(mStorage, 506, 116, false);

        // camera
        mCamera = findViewById(R.id.camera_view);
        FNCY_Help.setSize(mCamera, 506, 116, false);
        // audio
        mAudio = findViewById(R.id.audio_view);
        FNCY_Help.setSize(mAudio, 506, 116, false);
        // allow
        mAllowAll = findViewById(R.id.permission_allow_btn);
        FNCY_Help.setSize(mAllowAll, 700, 100, false);

        mAdsLine = findViewById(R.id.line);
        FNCY_Help.setSize(mAdsLine, 1080, 3, false);
        mAdsIv = findViewById(R.id.ads_iv);
        FNCY_Help.setSize(mAdsIv, 124, 48, false);
    }

    /**
     * Rebuilds the list from scratch. All rows are hidden first and only the denied ones are shown
     * again. If everything is granted, the array ends up empty.
     */
    private void getPermissions()
    {
        permission.clear();
        permissionList.clear();
        // Both lists are emptied first so that repeated calls from onResume and the result
        // callback never add the same permission twice.
        permissionarray = null;
            // Every row is hidden first, so a permission granted since the last check drops off
            // the screen.
            mCamera.setVisibility(View.GONE);
            mAudio.setVisibility(View.GONE);
            mStorage.setVisibility(View.GONE);
        // Each check adds one model, one name and one visible row. For example, if only CAMERA is
        // denied, permissionList becomes [CAMERA] and only the camera row shows.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
        {
            permission.add(new FNCY_PermissionModel(R.drawable.camera_unpresss, "Storage"));
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                mStorage.setVisibility(View.VISIBLE);
        }

        //camera
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
        {
            permission.add(new FNCY_PermissionModel(R.drawable.camera_unpresss, "Camera"));
            permissionList.add(Manifest.permission.CAMERA);
                mCamera.setVisibility(View.VISIBLE);
        }

        //audio
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
        {
            permission.add(new FNCY_PermissionModel(R.drawable.camera_unpresss, "Audio"));
            permissionList.add(Manifest.permission.RECORD_AUDIO);
                mAudio.setVisibility(View.VISIBLE);
        }

        // The array is presized to the list's size, so toArray fills it in place; with nothing
        // denied the result has length 0.
        permissionarray = new String[permissionList.size()];
        permissionarray = permissionList.toArray(permissionarray);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on each return to the screen, for example after the user changes permissions in
        // system settings, so the rows match the current state.
        getPermissions();
    }

    public void onPermissionAllow(View view)
    {
        // Code 101 has to match the check in onRequestPermissionsResult, or the result is ignored.
        ActivityCompat.requestPermissions(FNCY_PermissionActivity.this, permissionarray, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read; the state is checked again directly. Any permission still
        // denied refreshes the rows and keeps this screen, and the app only moves on once all
        // three are granted.
        if (requestCode == 101)
        {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            {
                getPermissions();
            }
            else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
            {
                getPermissions();
            }
            else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
            {
                getPermissions();
            }
            else
            {
                startActivity(new Intent(getApplicationContext(), FNCY_MainActivity.class));
                // Finishing here keeps Back from returning to the permission screen.
                finish();
            }
        }
    }
}
