package com.landaria.echatsdk.core.interfaces;

import com.landaria.echatsdk.core.model.UserInfo;

/**
 * Keeps the member's user info for the encrypted V2 metaData.
 */
public interface IUserInfoManager {

    IUserInfoManager setUserInfo(UserInfo userInfo);

    UserInfo getUserInfo();

    IUserInfoManager clearUserInfo();
}
