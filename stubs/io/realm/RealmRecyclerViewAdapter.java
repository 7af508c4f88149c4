// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over stored objects. With autoUpdate, while attached to a RecyclerView it
 * redraws (notifyDataSetChanged) after each commit that changes its results.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmObject, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    private final OrderedRealmCollection<T> adapterData;
    private final boolean autoUpdate;
    /**
     * Redraws all rows on each change; Realm's adapter notifies only the changed item ranges.
     */
    private final Runnable listener = this::notifyDataSetChanged;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && adapterData instanceof RealmResults) {
            ((RealmResults<T>) adapterData).addListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (autoUpdate && adapterData instanceof RealmResults) {
            ((RealmResults<T>) adapterData).removeListener(listener);
        }
    }

    /** Null for a position past the end of the data (such as a footer row). */
    public T getItem(int index) {
        // A negative index reaches the data's get, where Realm's adapter throws
        // IllegalArgumentException.
        return adapterData != null && index < adapterData.size() ? adapterData.get(index) : null;
    }
}
