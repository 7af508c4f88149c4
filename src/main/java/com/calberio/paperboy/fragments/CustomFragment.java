/*
 * A base fragment that owns a RealmDataStore for its whole lifetime; subclasses use dataSource
 * between onCreate and onDestroy and override markAllAsRead for the floating button.
 */
package com.calberio.paperboy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calberio.paperboy.realm.RealmDataStore;

import io.realm.Realm;

/**
 * Base of the app's fragments. Each fragment opens its own store in onCreate and closes it in
 * onDestroy.
 */
public class CustomFragment extends Fragment {

    protected RealmDataStore dataSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened in onCreate so it is ready before any subclass reads from it in onCreateView.
        dataSource = new RealmDataStore(Realm.getDefaultInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataSource.close();
    }

    /**
     * Marks the fragment's articles read. Fragments with nothing to mark leave it empty.
     */
    public void markAllAsRead() {
    }

    // The floating action button marks all as read, on the home screen and on the article list.
    public void onFabClicked() {
        markAllAsRead();
    }

    /**
     * Does the same as onFabClicked; both names lead to markAllAsRead.
     */
    public void onFabClick() {
        markAllAsRead();
    }
}
