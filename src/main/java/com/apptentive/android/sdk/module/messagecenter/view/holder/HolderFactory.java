package com.apptentive.android.sdk.module.messagecenter.view.holder;

import com.apptentive.android.sdk.module.messagecenter.view.AutomatedMessageView;
import com.apptentive.android.sdk.module.messagecenter.view.CompoundMessageView;
import com.apptentive.android.sdk.module.messagecenter.view.MessageCenterListItemView;
import com.apptentive.android.sdk.module.messagecenter.view.MessageCenterStatusView;

/**
 * provides a helper function for creating a {@link MessageCenterListItemHolder}
 * base on the given {@link MessageCenterListItemView}.
 */
public class HolderFactory {

    /**
     * return a {@link MessageCenterListItemHolder} for the supplied {@link MessageCenterListItemView}.
     * @param itemView item to render to a Cell
     * @return the holder for the item, or null if the item type is not supported
     */
    public static MessageCenterListItemHolder createHolder(MessageCenterListItemView itemView) {
        // Stays null when no branch matches, which is how unsupported item types reach the caller.
        MessageCenterListItemHolder holder = null;
        // The checks run in order, so a view that is an instance of more than one listed type gets
        // the first matching holder.
        if (itemView instanceof CompoundMessageView) {
            CompoundMessageView compoundMessageView = ((CompoundMessageView) itemView);
            // The view's own direction flag picks between the two compound holder classes.
            holder = compoundMessageView.isViewShowingOutgoingMessage() ? new OutgoingCompoundMessageHolder(compoundMessageView) : new IncomingCompoundMessageHolder(compoundMessageView);
        } else if (itemView instanceof AutomatedMessageView) {
            holder = new AutomatedMessageHolder((AutomatedMessageView) itemView);
        } else if (itemView instanceof MessageCenterStatusView) {
            holder = new StatusHolder((MessageCenterStatusView) itemView);
        }
        return holder;
    }
}
