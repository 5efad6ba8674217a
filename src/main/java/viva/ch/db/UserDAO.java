/*
 * Declares user-record access: updating one named field, fetching a user or the visitor, updating
 * collect and subscription values, three operations on a MeUserInfo, storing protocol read status
 * and a share id, inserting or updating a user, listing user ids and looking up a nickname.
 */
package viva.ch.db;

import java.util.ArrayList;

import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.meta.me.UserInfoModel;

public interface UserDAO {

    int updateUserInfo(int userId, String filedName, String value);

    UserInfoModel getUser(int userId);

    UserInfoModel getVistor();

    boolean updateUserCollect(boolean updateSub, int userId);

    void updateUserSub(int userId, int sub);

    void getUpperPropertyItem(MeUserInfo meUserInfo);

    void getPersonInfo(MeUserInfo meUserInfo);

    void getDbUserInfo(MeUserInfo meUserInfo);

    void updateDocsProtocolReadStatus(int userId, int readStatus);

    void updateLoginShareId(int userId, String shareId);

    boolean addOrUpdateUser(UserInfoModel m);

    ArrayList<Integer> getAllUserId();

    String getNickName(String dbUserId);
}
