/*
 * Stores staff details from the staff-info data stream message: each listed staff is loaded from
 * the staffs repository by company and staff id, or created when absent, has its head, info,
 * nickname and phone overwritten, and the whole batch is saved in one call.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.connect.model.receive.MT689StaffInfoMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.Staff;

import java.util.ArrayList;
import java.util.List;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class StaffInfoMessageHandler extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel clientSessionChannel, Message message) {
        LogUtils.iTag("EChat_CM", "DataStream mt = 689 save in staffs");
        MT689StaffInfoMessage statusMessage = GsonUtils.fromJson(GsonUtils.toJson(message.getDataAsMap()), MT689StaffInfoMessage.class);

        List<MT689StaffInfoMessage.StaffInfo> staffInfoList = statusMessage.getStaffInfoList();
        // A null or empty list saves nothing.
        if (staffInfoList != null && !staffInfoList.isEmpty()) {
            List<Staff> staffList = new ArrayList<>();
            for (MT689StaffInfoMessage.StaffInfo staffInfo : staffInfoList) {
                // Reusing the stored row keeps fields not set below; a new row gets only the
                // company and staff id before the shared updates.
                Staff staff = EChatCore.getInstance().getStaffsRepository().getStaff(statusMessage.getCompanyId(), staffInfo.getStaffId());
                if (staff == null) {
                    staff = new Staff();
                    staff.setCompanyId(statusMessage.getCompanyId());
                    staff.setStaffId(staffInfo.getStaffId());
                }
                staff.setStaffHead(staffInfo.getStaffHead());
                staff.setStaffInfo(staffInfo.getStaffInfo());
                staff.setStaffNickName(staffInfo.getStaffNickName());
                staff.setStaffPhone(staffInfo.getStaffPhone());
                staffList.add(staff);
            }
            // Saved only after the loop, so nothing is written if mapping throws partway.
            EChatCore.getInstance().getStaffsRepository().saveStaffs(staffList);
        }
    }
}
