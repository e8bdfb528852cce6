/*
 * Applies a chat-start push message received over CometD to local storage. It skips a message
 * whose bin was seen before, or whose companyId is not positive. Otherwise it finds or creates the
 * Chat for the current visitor and company, marks it started with the message's talkId, saves it,
 * and copies the talk to the roaming store when roaming is on. Staff details in the message are
 * stored on every delivery, duplicates included, and the message is then passed to the base
 * handler.
 */
package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import com.landaria.echatsdk.connect.model.receive.MT604ChatStartMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.Staff;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class MT604ChatStartHandler extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        // Round-trips the data map through Gson JSON to map it onto the fields of
        // MT604ChatStartMessage.
        MT604ChatStartMessage chatStartMessage = GsonUtils.fromJson(GsonUtils.toJson(message.getDataAsMap()), MT604ChatStartMessage.class);

        int staffId = chatStartMessage.getStaffId();
        long companyId = chatStartMessage.getCompanyId();
        String talkId = chatStartMessage.getTalkId();

        if (!isMessageDeduplicate(chatStartMessage.getBin()) && companyId > 0) {
            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(EChatCore.getInstance().getVisitorId(), companyId);
            boolean isNewChat = false;

            // A new chat gets its creation time, visitor and company here; both branches call
            // updateTm.
            if (chat == null) {
                isNewChat = true;
                chat = new Chat();
                chat.setCreateTime(System.currentTimeMillis());
                chat.updateTm();
                chat.setVisitorId(EChatCore.getInstance().getVisitorId());
                chat.setCompanyId(companyId);
            } else {
                chat.updateTm();
            }

            // A staffId of 0 keeps whatever staff the stored chat already had.
            if (staffId != 0) {
                chat.setStaffId(staffId);
            }
            chat.setChatStatus(2);
            chat.setTalkId(talkId);
            chat.setTalkType(1);
            chat.setHide(0);

            if (isNewChat) {
                // insert returns the row id as a long, which is narrowed with toInt before being
                // stored as echatId.
                long echatId = EChatCore.getInstance().getChatRepository().insert(chat);
                chat.setEchatId(toInt(echatId));
                Log.i("EChat_CM", "mt = 604 save new chat chatId -> " + echatId + ", companyId -> " + chat.getCompanyId());
            } else {
                EChatCore.getInstance().getChatRepository().updateChat(chat);
            }

            LogUtils.iTag("EChat_CM", "mt = 604 update chat status");
            if (ChatRoamManager.getInstance().isRoamEnabled()) {
                ChatRoamManager.getInstance().saveWebsocketTalk(chat, chatStartMessage.getMid(), chatStartMessage.getTm());
            }
        }

        //保存客服信息
        if (chatStartMessage.getStaffDetailInfo() != null) {
            MT604ChatStartMessage.StaffInfo staffInfo = chatStartMessage.getStaffDetailInfo();
            // The lookup uses the platform company id, while a newly created Staff takes the
            // message's companyId.
            Staff staff = EChatCore.getInstance().getStaffsRepository().getStaff(EChatCore.getInstance().getPlatformCompanyId(), chatStartMessage.getStaffId() + "");

            if (staff == null) {
                staff = new Staff();
                staff.setCompanyId(chatStartMessage.getCompanyId());
                staff.setStaffId(chatStartMessage.getStaffId() + "");
            }

            staff.setStaffHead(staffInfo.getStaffHead());
            staff.setStaffInfo(staffInfo.getStaffInfo());
            staff.setStaffNickName(chatStartMessage.getStaffNickName());
            staff.setStaffPhone(staffInfo.getStaffPhone());

            EChatCore.getInstance().getStaffsRepository().saveStaff(staff);
            LogUtils.iTag("EChat_CM", "mt = 604 update staff info");
        }

        // Runs last, after both database writes, whatever the dedup result was.
        super.onMessage(channel, message);
    }
}
