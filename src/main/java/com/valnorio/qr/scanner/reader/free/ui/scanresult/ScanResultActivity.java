/*
 * Shows one decoded code with its content, type name, creation time and image, and offers to open
 * the content in a browser or share the image. It expects a ScannedCode in the "model" extra, plus
 * optional is_history and is_picked_from_gallery flags. Together with isRestored, these flags
 * decide whether a first display copies the content to the clipboard and saves it to history, and
 * whether onDestroy deletes the image file. A banner ad follows connectivity. The connectivity
 * stream and the history insert share one CompositeDisposable, created in onCreate and disposed in
 * onDestroy.
 */
package com.valnorio.qr.scanner.reader.free.ui.scanresult;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;

import com.valnorio.qr.scanner.reader.free.R;
import com.valnorio.qr.scanner.reader.free.ui.settings.SettingsActivity;

import d.ActionBar;
import d.BaseActivity;

import h2.ConnectivityEvent;
import h2.ConnectivityStream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import m2.AdListener;
import m2.AdRequest;

import p5.ScanResultBinding;

import r5.ScannedCode;

import s5.DateFormatter;
import s5.Preferences;

import t5.HistoryRepository;

import java.io.File;
import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "StatementWithEmptyBody"})
public class ScanResultActivity
extends BaseActivity
implements View.OnClickListener {

    // True when the screen is opened from history. It suppresses copy and save in populateResult
    // and keeps the image file in onDestroy.
    private boolean isHistory;
    // Assigned in onCreate rather than at declaration, so it is null until then.
    private CompositeDisposable disposables;
    private ScannedCode model;
    private ScanResultBinding binding;
    private Menu menu;
    // Set from the extra sent by PickedFromGalleryActivity. It keeps the picked image file when
    // this screen finishes.
    private boolean isPickedFromGallery;
    // True when onCreate received saved state, meaning the screen was recreated rather than
    // freshly opened.
    private boolean isRestored;

    // Events are built on io and delivered on main, because the handler changes the ad view's
    // visibility. An error shows a toast and ends the stream.
    private void observeConnectivity() {
        getDisposables().add(
            ConnectivityStream.observe(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                (event)-> updateConnectivity(event),
                (throwable)-> showErrorToast(throwable)
            )
        );
    }

    // Up and home display are enabled only when an action bar exists after setActionBar.
    private void setupToolbar() {
        setActionBar(binding.toolbar);
        ActionBar actionBar = actionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    // Only CONNECTED shows the ad; any other state removes it from the layout with GONE.
    private void updateConnectivity(ConnectivityEvent event) {
        if(event.getState() == NetworkInfo.State.CONNECTED) {
            binding.adView.setVisibility(View.VISIBLE);
        }
        else {
            binding.adView.setVisibility(View.GONE);
        }
    }

    // The throwable is ignored; only the generic message appears.
    private void showErrorToast(Throwable throwable) {
        Toast.makeText(
            this,
            getString(R.string.something_wrong),
            Toast.LENGTH_SHORT
        ).show();
    }

    // Each flag keeps its default of false when its key is missing. Without a model, none of the
    // text, image, copy or save steps below run.
    private void populateResult() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey("model")) {
                setModel(bundle.getParcelable("model"));
            }
            if(bundle != null && bundle.containsKey("is_history")) {
                isHistory = bundle.getBoolean("is_history");
            }
            if(bundle != null && bundle.containsKey("is_picked_from_gallery")) {
                isPickedFromGallery = bundle.getBoolean("is_picked_from_gallery");
            }
        }
        if(getModel() != null) {
            // Locale.ENGLISH makes the number and pattern formatting the same whatever the device
            // locale is.
            binding.textViewContent.setText(
                String.format(
                    Locale.ENGLISH, getString(R.string.content),
                    getModel().getContent()
                )
            );
            // getType() is used directly as an index into the code_types array: type 0 shows the
            // first entry, and type 2 shows the third.
            binding.textViewCodeType.setText(
                String.format(
                    Locale.ENGLISH, getString(R.string.code_type),
                    getResources().getStringArray(R.array.code_types)[getModel().getType()]
                )
            );
            binding.textViewCreatedTime.setText(
                String.format(
                    Locale.ENGLISH, getString(R.string.created_time),
                    DateFormatter.format(getModel().getCreatedTime())
                )
            );
            // The link action is enabled only when URLUtil accepts the whole content as a URL.
            // onClick checks this again before opening it.
            binding.textViewOpenInBrowser.setEnabled(URLUtil.isValidUrl(getModel().getContent()));
            if(!TextUtils.isEmpty(getModel().getImagePath())) {
                Glide.with(this).asBitmap().load(getModel().getImagePath()).into(binding.imageViewCode);
            }
            // Copying and saving are skipped when the screen is opened from history or recreated, so
            // re-viewing an entry neither duplicates it nor overwrites the clipboard.
            if(Preferences.getBoolean("copy_to_clipboard") && !isHistory && !isRestored) {
                // getSystemService can return null; in that case nothing is copied and no toast
                // appears.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboardManager != null) {
                    clipboardManager.setPrimaryClip(
                        ClipData.newPlainText(
                            getString(R.string.scanned_qr_code_content),
                            getModel().getContent()
                        )
                    );
                    Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                }
            }
            // subscribeOn runs the insert on the io scheduler, and observeOn brings the empty
            // callbacks back to main. Neither completion nor failure changes the screen.
            if(Preferences.getBoolean("save_history") && !isHistory && !isRestored) {
                // The insert is held in disposables, which onDestroy disposes.
                getDisposables().add(
                    HistoryRepository.getInstance().insert(getModel())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {

                        }
                        @Override
                        public void onError(Throwable e) {

                        }
                    })
                );
            }
        }
    }

    // The ad request goes out before the listener is attached. A failed load hides the view, but a
    // later CONNECTED event can show it again.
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

    // Only the browser label and the share icon are wired; onClick ignores every other id.
    private void setClickListeners() {
        binding.textViewOpenInBrowser.setOnClickListener(this);
        binding.imageViewShare.setOnClickListener(this);
    }

    private void shareImage(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri uri = FileProvider.getUriForFile(
                this,
                getString(R.string.file_provider_authority),
                file
            );
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        else {
            intent.putExtra(
                Intent.EXTRA_STREAM,
                Uri.fromFile(file)
            );
        }
        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.share_code_using)
            )
        );
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    public ScannedCode getModel() {
        return model;
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void setModel(ScannedCode model) {
        this.model = model;
    }

    public void setOptionsMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Builds a File straight from the model's image path.
            case R.id.image_view_share: {
                if(getModel() != null) {
                    shareImage(
                        new File(
                            getModel().getImagePath()
                        )
                    );
                }
                break;
            }
            case R.id.text_view_open_in_browser: {
                // Rechecks URL validity even though the label is disabled otherwise. ACTION_VIEW
                // with the parsed URI lets the system choose the app that opens it.
                if(getModel() != null && URLUtil.isValidUrl(getModel().getContent())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getModel().getContent()));
                    startActivity(intent);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_scan_result);
        // The CompositeDisposable must exist before populateResult adds the history insert to it.
        // The binding must exist before every step that touches views.
        setDisposables(new CompositeDisposable());
        // Must be set before populateResult, which reads it to skip copy and save when the screen
        // is recreated, for example after a rotation.
        isRestored = savedInstanceState != null;
        loadAd();
        getWindow().setBackgroundDrawable(null);
        setupToolbar();
        populateResult();
        setClickListeners();
        observeConnectivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_toolbar_menu, menu);
        setOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDisposables().dispose();
        // The image file is kept while the screen is only recreated, when history saving is on, or
        // when it belongs to a history entry or a gallery pick. The preference is read at this point,
        // so toggling it in Settings while this screen is open decides whether the file survives.
        if(
            getModel() != null
            && isFinishing()
            && !Preferences.getBoolean("save_history")
            && !isHistory
            && !isPickedFromGallery
        ) {
            // For example, a fresh scan opened with save_history off and neither flag set has its
            // image deleted when the user backs out. The result of delete is not checked.
            new File(getModel().getImagePath()).delete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back and then returns the superclass result; the settings item is consumed by
        // returning true.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_settings: {
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
