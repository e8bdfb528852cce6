package com.landaria.echatsdk.sdk.pro;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.base.rv.BaseItem;
import com.landaria.echatsdk.core.base.rv.BaseItemAdapter;
import com.landaria.echatsdk.datalib.entity.Chat;

/**
 * One row of the message box: a chat and its position in the list. The row shows the company
 * title, the last message and the unread count; a tap opens the chat with that company.
 */
public class BoxItem extends BaseItem {
    public final Chat chat;
    public int index;

    public BoxItem(Chat chat) {
        this.chat = chat;
    }

    @Override
    public int bindLayout() {
        return R.layout.echat_item_box;
    }

    @Override
    public long getItemId() {
        return chat.getCompanyId();
    }

    @Override
    public void bind(@NonNull BaseItemAdapter.ItemViewHolder holder, int position) {
        TextView title = holder.findViewById(R.id.item_title);
        TextView lastMessage = holder.findViewById(R.id.item_message);
        TextView unread = holder.findViewById(R.id.item_unread);
        title.setText(chat.getTitle());
        lastMessage.setText(chat.getLastMessage());
        unread.setText(String.valueOf(chat.getUnreadCount()));
        unread.setVisibility(chat.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EChatCore.getInstance().openChat(v.getContext(), chat.getCompanyId(), null, null);
            }
        });
    }
}
