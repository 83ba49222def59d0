/*
 * Shows an image picked from the gallery and passes its decoded code on to the result screen.
 * onCreate sets an up-enabled toolbar, reads the ScannedCode parcel from the "model" extra, loads
 * its image path with Glide and then wires the get-value label. Tapping that label forwards the
 * same model to ScanResultActivity with is_picked_from_gallery set, which stops that screen from
 * deleting the image when it finishes.
 */
package com.valnorio.qr.scanner.reader.free.ui.pickedfromgallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;

import com.valnorio.qr.scanner.reader.free.R;
import com.valnorio.qr.scanner.reader.free.ui.scanresult.ScanResultActivity;
import com.valnorio.qr.scanner.reader.free.ui.settings.SettingsActivity;

import d.ActionBar;
import d.BaseActivity;

import p5.PickedFromGalleryBinding;

import r5.ScannedCode;

@SuppressWarnings({"FieldCanBeLocal", "StatementWithEmptyBody"})
public class PickedFromGalleryActivity
extends BaseActivity
implements View.OnClickListener {

    private PickedFromGalleryBinding binding;
    private ScannedCode model;
    private Menu menu;

    private void setupToolbar() {
        setActionBar(binding.toolbar);

        ActionBar actionBar = actionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    // With no intent, no extras or no "model" key, the model stays null and no image is loaded. A
    // null or empty image path also skips Glide, leaving the image view blank.
    private void loadPickedImage() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey("model")) {
                setModel(bundle.getParcelable("model"));
            }
        }
        if(getModel() != null && !TextUtils.isEmpty(getModel().getImagePath())) {
            Glide.with(this).asBitmap().load(getModel().getImagePath()).into(binding.imageViewPicked);
        }
    }

    private void setClickListeners() {
        binding.textViewGetValue.setOnClickListener(this);
    }

    public ScannedCode getModel() {
        return this.model;
    }

    public void setModel(ScannedCode model) {
        this.model = model;
    }

    public void setOptionsMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens when no model arrived in the extras.
        if(view.getId() == R.id.text_view_get_value && getModel() != null) {
            Intent intent = new Intent(this, ScanResultActivity.class);
            intent.putExtra("model", getModel());
            intent.putExtra("is_picked_from_gallery", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_picked_from_gallery);
        setupToolbar();
        loadPickedImage();
        setClickListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_toolbar_menu, menu);
        setOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation acts like back; after the break, the method still returns the superclass
        // result. The settings item opens SettingsActivity and is consumed by returning true.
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
