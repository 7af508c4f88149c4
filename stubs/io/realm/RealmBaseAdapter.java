// Stand-in for Realm Java 4.x (io.realm), which ships only Android native code and needs a Gradle
// bytecode transformer, so it cannot run on this JVM. This package keeps the data in memory.
package io.realm;

import android.widget.BaseAdapter;

/** A ListView adapter over stored objects; it redraws after each commit that changes its results. */
public abstract class RealmBaseAdapter<T extends RealmObject> extends BaseAdapter {

    private final OrderedRealmCollection<T> adapterData;

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        this.adapterData = data;
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addListener(this::notifyDataSetChanged);
        }
    }

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Override
    public T getItem(int position) {
        return adapterData == null ? null : adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
