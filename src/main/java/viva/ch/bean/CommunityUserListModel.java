/*
 * Builds a list of followed-user entries from a server JSON response inside the constructor: it
 * walks data.communityUserList, turns each item's user object and its goods array into a
 * ContactsInfo, and wraps that with the friends count and followTime in a CommunityUserModel. All
 * parsing happens in this one pass, after which the getter hands out the built list.
 */
package viva.ch.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.meta.community.Goods;

/**
 * Description  : 用户详情页，下方的，关注TA的人。
 **/
public class CommunityUserListModel {

    private List<CommunityUserModel> communityUserList;

    public CommunityUserListModel(JSONObject json) {
        // A null json leaves communityUserList null, while a non-null json without usable data
        // yields an empty list, so callers must handle both.
        if (json != null) {
            communityUserList = new ArrayList<CommunityUserModel>(10);
            if (json.has("data")) {
                JSONObject dataJson;
                // A JSONException anywhere stops the rest of the loop but keeps entries already
                // added; the error is only printed, never passed to the caller.
                try {
                    dataJson = json.getJSONObject("data");
                    if (dataJson.has("communityUserList")) {
                        JSONArray listArray = dataJson
                                .getJSONArray("communityUserList");
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject listJson = listArray.getJSONObject(i);
                            // A model is added for every array item, even one with no "user" key,
                            // in which case its user stays null.
                            CommunityUserModel c = new CommunityUserModel();
                            if (listJson.has("user")) {
                                JSONObject userJson = listJson
                                        .getJSONObject("user");
                                if (userJson != null) {
                                    ContactsInfo communityUser = new ContactsInfo();
                                    // Each attribute is copied only if its key exists, but getInt
                                    // and getString still throw when the value cannot be
                                    // converted, ending the whole parse at the catch below.
                                    if (userJson.has("uid")) {
                                        communityUser.setUid(userJson
                                                .getInt("uid"));
                                    }
                                    if (userJson.has("nickName")) {
                                        communityUser.setNickName(userJson
                                                .getString("nickName"));
                                    }
                                    if (userJson.has("lvl")) {
                                        communityUser.setLvl(userJson
                                                .getInt("lvl"));
                                    }
                                    if (userJson.has("headIcon")) {
                                        communityUser.setHeadIcon(userJson
                                                .getString("headIcon"));
                                    }
                                    if (userJson.has("title")) {
                                        communityUser.setTitle(userJson
                                                .getString("title"));
                                    }
                                    if (userJson.has("status")) {
                                        communityUser.setStatus(userJson
                                                .getInt("status"));
                                    }

                                    if (userJson.has("goods")) {
                                        JSONArray goodsArray = userJson
                                                .getJSONArray("goods");
                                        List<Goods> goodsList = new ArrayList<Goods>();
                                        // Goods fields use opt getters, so a missing img gives an
                                        // empty string and a missing id, type or status gives 0;
                                        // an empty goods array still sets an empty list.
                                        for (int g = 0; g < goodsArray.length(); g++) {
                                            Goods goods = new Goods();
                                            goods.setImg(goodsArray
                                                    .optJSONObject(g).optString(
                                                            "img"));
                                            goods.setId(goodsArray
                                                    .optJSONObject(g).optInt(
                                                            "id"));
                                            goods.setType(goodsArray
                                                    .optJSONObject(g).optInt(
                                                            "type"));
                                            goods.setStatus(goodsArray
                                                    .optJSONObject(g).optInt(
                                                            "status"));
                                            goodsList.add(goods);
                                        }
                                        communityUser.setGoods(goodsList);
                                    }

                                    // If anything above throws, control jumps to the catch before
                                    // add, so a partly built entry is never kept in the list.
                                    c.setUser(communityUser);
                                }
                            }
                            if (listJson.has("friends")) {
                                c.setFriends(listJson.getInt("friends"));
                            }
                            if (listJson.has("followTime")) {
                                c.setFollowTime(listJson.getLong("followTime"));
                            }
                            communityUserList.add(c);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Stores the given list reference as is, and the getter returns that same reference, so
     * changes through either side are shared.
     */
    public void setCommunityUserList(
            List<CommunityUserModel> communityUserList) {
        this.communityUserList = communityUserList;
    }

    public List<CommunityUserModel> getCommunityUserList() {
        return communityUserList;
    }

}
