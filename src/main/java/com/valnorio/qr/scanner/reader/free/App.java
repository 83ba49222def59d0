package com.valnorio.qr.scanner.reader.free;

import android.app.Application;

import s5.Preferences;

import t5.HistoryRepository;

/** Sets up what the app reaches without a Context. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.init(this);
        HistoryRepository.init(this);
    }
}
