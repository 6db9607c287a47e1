/*
 * Contract for a secondary-screen presentation, created by BaseTopActivity.createPresentation; it
 * covers showing and dismissing the screen and pushing school, notification, lock and selection
 * content to it.
 */
package com.welnoto.gate.base;

import com.welnoto.gate.model.UserInfoModel;

import java.util.List;

/**
 * 副屏
 */
public interface IPresentation {

    void showPresentation();

    void dissmissPresentation();

    void showSchoolInfo(String schoolInfo);

    void showSchoolIcon(String iconUrl);

    void showNotificationInfo(List<UserInfoModel> models);

    void showNotificationInfo(List<UserInfoModel> models, UserInfoModel adminModel);

    void showLockScreen(boolean isShow);

    void showSelectedInfo();
}
