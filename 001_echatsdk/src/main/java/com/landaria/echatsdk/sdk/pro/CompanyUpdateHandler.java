/*
 * Handles company-update pushes from a CometD channel and stores them for the current visitor. A
 * payload map is read for companyId, companyName and companyLogo. Inside one Room transaction, the
 * payload is merged into the stored config message of type "649" for that visitor and company, or
 * a new one is created. The visitor's Chat row then gets the new title and icon. Each config
 * message is posted to the UI with isForward 0 before it is saved with isForward 1.
 */
package com.landaria.echatsdk.sdk.pro;

import android.text.TextUtils;
import android.util.Log;

import androidx.room.RoomDatabase;

import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;

import java.util.List;
import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * 公司数据更新
 */
@SuppressWarnings("unchecked")
public class CompanyUpdateHandler extends DataStreamHandler {


    @Override
    public void onMessage(final ClientSessionChannel channel, final Message message) {

        // Drops a push with no payload, or one whose payload cannot be viewed as a map, so the map
        // overload below is only reached with a map from here.
        if (message.getData() == null || message.getDataAsMap() == null) {
            return;
        }

        onMessage(channel, message.getDataAsMap());
    }

    @Override
    public void onMessage(final ClientSessionChannel channel, final Map<String, Object> data) {
        handleDataUpdate(channel, data);
    }


    public final void handleDataUpdate(final ClientSessionChannel channel, final Map<String, Object> data) {
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag("EChat_CM", "[DEBUG] mt = 649 数据更新", GsonUtils.toJson(data));
        }

        // Records the name and id of the thread that received the push, so the log inside the
        // transaction can be matched to it.
        final String threadTag = Thread.currentThread().getName() + "-" + Thread.currentThread().getId();
        ((RoomDatabase) EChatCore.getInstance().getDatabase()).runInTransaction(
            new Runnable() {
                @Override
                public void run() {
                    // Both updates run inside one Room transaction, so an exception in either
                    // rolls back the writes of both.
                    final Long companyId = toLong(getMapValue(data, "companyId"));
                    final String companyName = toText(getMapValue(data, "companyName"));
                    final String companyLogo = toText(getMapValue(data, "companyLogo"));

                    Log.i("EChat_CM", String.format("[%s] mt = 649 数据更新 companyId: %d", threadTag, companyId));
                    updateConfigMessage(data, companyId);

                    updateCompanyInfo(companyId, companyName, companyLogo);
                }
            }
        );
    }

    /**
     * Keeps at most one stored config message per visitor, company and type "649": it merges into
     * the first match, or inserts a new one when there is none.
     */
    public final void updateConfigMessage(Map<String, Object> data, Long companyId) {
        final List<ConfigMessage> messages = EChatCore.getInstance().getSessionRepository().findMessagesByType(
            EChatCore.getInstance().getVisitorId(),
            companyId,
            "649"
        );

        // Merging with putAll lets pushed keys overwrite stored ones and keeps stored keys the
        // push lacks. For example, stored {companyName:A, x:1} plus pushed {companyName:B} gives
        // {companyName:B, x:1}.
        if (messages.size() > 0) {
            ConfigMessage message = messages.get(0);

            // onlyForward, receive config, then update ui
            ConfigMessage tempMes = message;
            Map<String, Object> xData = message.getData();
            xData.putAll(data);
            message.setData(xData);
            message.setIsForward(0);
            message.updateTm();
            // tempMes is the same object as message, so the UI receives the merged data with
            // isForward 0, and the same object is then flipped to 1 before it is saved.
            UiMessageUtils.getInstance().send(EChatConstants.HANDLE_CONFIG_MESSAGE_ONLY_FORWARD, tempMes);


            // 其实头部的消息就一个，后面大概率不会存在
            message.setIsForward(1);

            EChatCore.getInstance().getSessionRepository().updateMessage(tempMes);

            // Any further matches after the first are deleted, so the next lookup finds a single
            // message.
            if (messages.size() > 1) {
                for (int i = 1; i < messages.size(); i++) {
                    EChatCore.getInstance().getSessionRepository().deleteMessage(messages.get(i));
                }
            }

        } else {
            Log.i("EChat_CM", "[DEBUG] mt = 649 本地没有 创建一个");
            // onlyForward, not receive config, then update ui
            ConfigMessage message = new ConfigMessage(
                EChatCore.getInstance().getVisitorId(),
                companyId,
                data,
                "649"
            );

            // With no stored message, the pushed map itself becomes the message data, and it
            // follows the same send-then-save order as the branch above.
            ConfigMessage tempMes = message;
            message.setIsForward(0);
            message.updateTm();
            UiMessageUtils.getInstance().send(EChatConstants.HANDLE_CONFIG_MESSAGE_ONLY_FORWARD, tempMes);


            message.setIsForward(1);
            EChatCore.getInstance().getSessionRepository().insertMessage(tempMes);
        }
    }

    /**
     * A missing Chat is created hidden (hide 1) with the current time as its creation time. An
     * empty name or logo leaves the existing title or icon unchanged. Both found and new chats are
     * written back through insert.
     */
    public final void updateCompanyInfo(Long companyId, String companyName, String companyLogo) {
        final ValidatingChatDataSource chatRepository = EChatCore.getInstance().getChatRepository();
        Chat chat = chatRepository.findByVisitorAndCompany(EChatCore.getInstance().getVisitorId(), companyId);
        if (chat == null) {
            chat = new Chat();
            chat.setVisitorId(EChatCore.getInstance().getVisitorId());
            chat.setCompanyId(companyId);
            chat.setCreateTime(System.currentTimeMillis());
            chat.setHide(1);
        }

        if (!TextUtils.isEmpty(companyName)) {
            chat.setTitle(companyName);
        }

        if (!TextUtils.isEmpty(companyLogo)) {
            chat.setIcon(companyLogo);
        }

        chatRepository.insert(chat);
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag("EChat_CM", "[DEBUG] mt = 649 更新公司信息");
        }
    }

}
