/*
 * Hosts the app's three bottom-bar tabs (generate, scan and history) and a banner ad that follows
 * network state. Each tab tap restyles the bar and swaps the fragment returned by that tab's
 * newInstance into one container. onCreate wires clicks and the toolbar, opens the scan tab,
 * starts the connectivity stream and loads the ad. The scan tab depends on camera and storage
 * permissions: without them a request is made, and onRequestPermissionsResult re-enters
 * showScanTab only when every requested permission is granted. The connectivity subscription lives
 * in a CompositeDisposable that onDestroy disposes.
 */
package com.valnorio.qr.scanner.reader.free.ui.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.scan.ScanFragment;

import com.valnorio.qr.scanner.reader.free.R;
import com.valnorio.qr.scanner.reader.free.ui.settings.SettingsActivity;

import d.BaseActivity;

import h2.ConnectivityEvent;
import h2.ConnectivityStream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import m2.AdListener;
import m2.AdRequest;

import p5.HomeBinding;

import s5.PermissionHelper;

import w5.GenerateFragment;

import y5.HistoryFragment;

@SuppressWarnings({"FieldCanBeLocal", "StatementWithEmptyBody"})
public class HomeActivity
extends BaseActivity
implements View.OnClickListener {

    // Ids to identify permission requests
    private static final int PERMISSION_REQUEST_CAMERA_AND_WRITE_EXTERNAL_STORAGE = 1;

    // Holds the connectivity subscription so that onDestroy can end it with one dispose call. It
    // is final and created with the activity, so it already exists when onCreate subscribes.
    private final CompositeDisposable disposables = new CompositeDisposable();
    private HomeBinding binding;
    private Menu menu;

    // Events are produced on the io scheduler but delivered on the main thread, because the
    // handler changes view visibility. A stream error shows a generic toast and, under RxJava
    // rules, ends the subscription, so the ad view keeps its last visibility.
    private void observeConnectivity() {
        disposables.add(

            ConnectivityStream.observe(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(

                (event)-> updateConnectivity(event),
                (throwable)-> showErrorToast(throwable)

            )

        );
    }

    // Every tab method sets the same three labels and six icons. The chosen tab gets the selected
    // colour and its selected icon, and the other two get the normal colour and their plain icons.
    // The three methods must stay in step, or two tabs could look selected at once.
    private void showGenerateTab() {
        binding.textViewGenerate.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));
        binding.textViewScan.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal));
        binding.textViewHistory.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal));

        binding.imageViewGenerate.setVisibility(View.INVISIBLE);
        binding.imageViewGenerateSelected.setVisibility(View.VISIBLE);

        binding.imageViewScan.setVisibility(View.VISIBLE);
        binding.imageViewScanSelected.setVisibility(View.INVISIBLE);

        binding.imageViewHistory.setVisibility(View.VISIBLE);
        binding.imageViewHistorySelected.setVisibility(View.INVISIBLE);

        setToolbarTitle(getString(R.string.toolbar_title_generate));

        showFragment(GenerateFragment.newInstance());
    }

    // Follows the same pattern as showGenerateTab, with history as the selected tab and the
    // history fragment placed in the container.
    private void showHistoryTab() {
        binding.textViewGenerate.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal));
        binding.textViewScan.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal));
        binding.textViewHistory.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));

        binding.imageViewGenerate.setVisibility(View.VISIBLE);
        binding.imageViewGenerateSelected.setVisibility(View.INVISIBLE);

        binding.imageViewScan.setVisibility(View.VISIBLE);
        binding.imageViewScanSelected.setVisibility(View.INVISIBLE);

        binding.imageViewHistory.setVisibility(View.INVISIBLE);
        binding.imageViewHistorySelected.setVisibility(View.VISIBLE);

        setToolbarTitle(getString(R.string.toolbar_title_history));

        showFragment(HistoryFragment.newInstance());
    }

    // Unless storage and camera are both granted, this asks for both and leaves the bar and the
    // previous tab as they are; onRequestPermissionsResult calls it again once both are granted.
    private void showScanTab() {
        if(
            PermissionHelper.getInstance().hasPermissions(
                HomeActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {

            binding.textViewGenerate.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal));
            binding.textViewScan.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));
            binding.textViewHistory.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal));

            binding.imageViewGenerate.setVisibility(View.VISIBLE);
            binding.imageViewGenerateSelected.setVisibility(View.INVISIBLE);

            binding.imageViewScan.setVisibility(View.INVISIBLE);
            binding.imageViewScanSelected.setVisibility(View.VISIBLE);

            binding.imageViewHistory.setVisibility(View.VISIBLE);
            binding.imageViewHistorySelected.setVisibility(View.INVISIBLE);

            setToolbarTitle(getString(R.string.toolbar_title_scan));

            showFragment(ScanFragment.newInstance());

        }
        else {
            // The request code is the value that onRequestPermissionsResult switches on. An answer
            // carrying any other code is ignored there.
            ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                PERMISSION_REQUEST_CAMERA_AND_WRITE_EXTERNAL_STORAGE
            );
        }
    }

    // The app opens on the scan tab, so a first launch without permissions shows the permission
    // request before code has styled any tab in the bar.
    private void showDefaultTab() {
        showScanTab();
    }

    private void setupToolbar() {
        setActionBar(binding.toolbar);
    }

    // The ad is visible only while the event reports CONNECTED. Every other state hides it with
    // GONE, so it takes no layout space. A later CONNECTED event shows it again, even after
    // onAdFailedToLoad has hidden it.
    private void updateConnectivity(ConnectivityEvent event) {
        if(event.getState() == NetworkInfo.State.CONNECTED) {
            binding.adView.setVisibility(View.VISIBLE);
        }
        else {
            binding.adView.setVisibility(View.GONE);
        }
    }

    // The throwable is not shown; the user sees only the generic message.
    private void showErrorToast(Throwable throwable) {
        Toast.makeText(
            this,
            getString(R.string.something_wrong),
            Toast.LENGTH_SHORT
        ).show();
    }

    // The request is sent before the listener is attached. A failed load hides the view, and the
    // other callbacks do nothing.
    private void loadAd() {
        binding.adView.loadAd(new AdRequest.Builder().build());
        binding.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                binding.adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // The label, icon and surrounding container of each tab all point to this activity, so a tap
    // on any of them reaches onClick. The selected-state icons get no listener of their own.
    private void setClickListeners() {
        binding.textViewGenerate.setOnClickListener(this);
        binding.textViewScan.setOnClickListener(this);
        binding.textViewHistory.setOnClickListener(this);

        binding.imageViewGenerate.setOnClickListener(this);

        binding.imageViewScan.setOnClickListener(this);

        binding.imageViewHistory.setOnClickListener(this);

        binding.constraintLayoutGenerateContainer.setOnClickListener(this);
        binding.constraintLayoutScanContainer.setOnClickListener(this);
        binding.constraintLayoutHistoryContainer.setOnClickListener(this);
    }

    // actionBar() may return null; in that case the title is simply not set.
    private void setToolbarTitle(String title) {
        if(actionBar() != null) {
            actionBar().setTitle(title);
        }
    }

    // replace removes whatever fragment is in the container and adds this one, tagged with its
    // simple class name, for example "HistoryFragment". Tapping the tab that is already selected
    // still replaces its fragment. commit schedules the change rather than running it at once.
    private void showFragment(Fragment fragment) {

        FragmentTransaction fragmentTransaction = supportFragmentManager().beginTransaction();
        fragmentTransaction.replace(

            R.id.coordinator_layout_fragment_container,
            fragment,
            fragment.getClass().getSimpleName()

        );
        fragmentTransaction.commit();

    }

    public void setOptionsMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        // The three views of each tab lead to a single tab method. Any id not listed falls into
        // the empty default.
        switch (view.getId()) {

            case R.id.constraint_layout_generate_container:
            case R.id.image_view_generate:
            case R.id.text_view_generate: {
                showGenerateTab();
                break;
            }
            case R.id.constraint_layout_history_container:
            case R.id.text_view_history:
            case R.id.image_view_history: {
                showHistoryTab();
                break;
            }
            case R.id.constraint_layout_scan_container:
            case R.id.image_view_scan:
            case R.id.text_view_scan: {
                showScanTab();
                break;
            }
            default: {

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);
        // Clears the window background, leaving the inflated layout to draw behind the content.
        getWindow().setBackgroundDrawable(null);
        setClickListeners();
        setupToolbar();
        // Must come after setupToolbar, because the scan tab sets the toolbar title through the
        // action bar that setupToolbar installs.
        showDefaultTab();
        observeConnectivity();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the connectivity subscription so that no event reaches the destroyed views.
        disposables.dispose();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_toolbar_menu, menu);
        setOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item goes to the superclass.
        if(item.getItemId() != R.id.action_settings) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(
            new Intent(
                this,
                SettingsActivity.class
            )
        );
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flag starts true, and any result not equal to PERMISSION_GRANTED clears it. For
        // example, grantResults {GRANTED, DENIED} yields false, so the scan tab is not shown and
        // the bar keeps its previous state.
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA_AND_WRITE_EXTERNAL_STORAGE: {
                boolean hasAllPermissions = true;
                for(int i = 0; i < permissions.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        hasAllPermissions = false;
                    }
                }
                if(hasAllPermissions) {
                    showScanTab();
                }
                break;
            }
        }
    }
}
