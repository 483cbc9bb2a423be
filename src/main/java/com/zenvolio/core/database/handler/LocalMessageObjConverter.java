/*
 * Converts chat messages in both directions between the nested in-memory MessageObj (content,
 * sender, body) and the flat LocalMessageObj row used for storage. Plain fields are copied one to
 * one. Attachment beans (feed, article, operate card, card, emoticon) are stored as JSON strings
 * and parsed back into their bean classes. The location is flattened into address, latitude and
 * longitude columns. Both static methods are stateless, and each returns null when given null.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.Emoticon;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.bean.News;
import com.zenvolio.core.bean.OperateCard;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.chat.bean.MessageContent;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.chat.bean.MessageSender;
import com.zenvolio.core.database.bean.LocalMessageObj;
import com.zenvolio.core.network.restful.api.request.chat.GXParams;
import com.zenvolio.core.network.restful.api.request.feed.Feed;

public class LocalMessageObjConverter {

    /**
     * Builds a fresh MessageObj with its own new content, sender and body objects, so the result
     * shares no nested objects with the row.
     */
    public static MessageObj toMessageObj(LocalMessageObj lmo) {
        MessageObj m = null;
        if (lmo != null) {
            m = new MessageObj();
            m.myRoleId = lmo.getMyRoleId();
            m.id = lmo.getId();
            m.date = lmo.getDate();
            m.scope = lmo.getScope();
            m.content = new MessageContent();
            m.content.cid = lmo.getCid();
            m.content.tempID = lmo.getTempID();
            m.content.sender = new MessageSender();
            m.content.sender.uid = lmo.getUid();
            m.content.sender.roleID = lmo.getRoleID();
            m.content.sender.interestID = lmo.getInterestID();
            m.content.sender.interestName = lmo.getInterestName();
            m.content.sender.nick_name = lmo.getNick_name();
            m.content.sender.avatar = lmo.getAvatar();
            m.content.sender.label = lmo.getLabel();
            m.content.body = new MessageBody();
            m.content.body.imageUrl = lmo.getImageUrl();
            m.content.body.text = lmo.getText();
            m.content.body.time = lmo.getTime();
            m.content.body.isShowSendTime = lmo.getIsShowSendTime();
            m.content.body.isShowFailureIcon = lmo.getIsShowFailureIcon();
            m.content.body.isSendingSuccess = lmo.getIsSendingSuccess();
            m.content.body.type = lmo.getType();
            m.content.body.videoImageUrl = lmo.getVideoImageUrl();
            m.content.body.videoLength = lmo.getVideoLength();
            m.content.body.videoUrl = lmo.getVideoUrl();
            m.content.body.voiceLength = lmo.getVoiceLength();
            m.content.body.voiceUrl = lmo.getVoiceUrl();
            m.content.body.rid = lmo.getRid();
            m.content.body.userNickname = lmo.getUserNickname();
            m.content.body.userLevel = lmo.getUserLevel();
            m.content.body.userGender = lmo.getUserGender();
            m.content.body.userAvatar = lmo.getUserAvatar();
            m.content.body.userLabel = lmo.getUserLabel();
            m.content.body.unknownTypeBody = lmo.getUnknownTypeBody();
            m.isUnRead = lmo.getIsUnRead();
            m.autoID = lmo.getAutoID();

            // gxParams has no column of its own: it is parsed from the same unknownTypeBody string
            // that is copied raw just above, so it is rebuilt from that string on every read.
            m.content.body.gxParams = GsonUtil.fromJson(lmo.getUnknownTypeBody(),GXParams.class);
            // Each attachment column holds JSON written by toLocalMessageObj and is parsed back
            // into the same bean class used there, so an attachment added in one direction must
            // also be added in the other.
            m.content.body.feedString = GsonUtil.fromJson(lmo.getFeed(), Feed.class);
            m.content.body.articleString = GsonUtil.gson.fromJson(lmo.getArticleString(), News.class);
            m.content.body.operateCardString = GsonUtil.gson.fromJson(lmo.getOperateCardString(), OperateCard.class);
            m.content.body.cardString = GsonUtil.gson.fromJson(lmo.getCardString(), CommonCard.class);
            m.content.body.emoticon = GsonUtil.gson.fromJson(lmo.getEmoticon(), Emoticon.class);
            // A Location is rebuilt only when the stored address has non-whitespace text; a row
            // with an address of " " and latitude 31.2 comes back with location unset, so
            // coordinates alone do not survive a round trip.
            if (lmo.getAddress() != null && lmo.getAddress().trim().length() > 0) {
                m.content.body.location = new Location();
                m.content.body.location.address = lmo.getAddress();
                m.content.body.location.latitude = lmo.getLatitude();
                m.content.body.location.longitude = lmo.getLongitude();
            }
        }
        return m;
    }

    /**
     * Precondition: a non-null mo must have non-null content, content.sender and content.body,
     * because all three are dereferenced without checks.
     */
    public static LocalMessageObj toLocalMessageObj(MessageObj mo) {
        LocalMessageObj lmo = null;
        if (mo != null) {
            lmo = new LocalMessageObj();
            lmo.setMyRoleId(mo.myRoleId);
            lmo.setId(mo.id);
            lmo.setDate(mo.date);
            lmo.setScope(mo.scope);
            lmo.setCid(mo.content.cid);
            lmo.setTempID(mo.content.tempID);
            lmo.setUid(mo.content.sender.uid);
            lmo.setRoleID(mo.content.sender.roleID);
            lmo.setInterestID(mo.content.sender.interestID);
            lmo.setInterestName(mo.content.sender.interestName);
            lmo.setNick_name(mo.content.sender.nick_name);
            lmo.setAvatar(mo.content.sender.avatar);
            lmo.setImageUrl(mo.content.body.imageUrl);
            lmo.setLabel(mo.content.sender.label);
            lmo.setIsShowSendTime(mo.content.body.isShowSendTime);
            lmo.setIsShowFailureIcon(mo.content.body.isShowFailureIcon);
            lmo.setIsSendingSuccess(mo.content.body.isSendingSuccess);
            lmo.setText(mo.content.body.text);
            lmo.setTime(mo.content.body.time);
            lmo.setType(mo.content.body.type);
            lmo.setVideoImageUrl(mo.content.body.videoImageUrl);
            lmo.setVideoLength(mo.content.body.videoLength);
            lmo.setVideoUrl(mo.content.body.videoUrl);
            lmo.setVoiceLength(mo.content.body.voiceLength);
            lmo.setVoiceUrl(mo.content.body.voiceUrl);
            lmo.setRid(mo.content.body.rid);
            lmo.setUserAvatar(mo.content.body.userAvatar);
            lmo.setUserGender(mo.content.body.userGender);
            lmo.setUserLevel(mo.content.body.userLevel);
            lmo.setUserNickname(mo.content.body.userNickname);
            lmo.setUserLabel(mo.content.body.userLabel);
            lmo.setIsUnRead(mo.isUnRead);
            lmo.setAutoID(mo.autoID);
            // Attachment beans are serialized to JSON strings so that each fits in a single
            // column; toMessageObj reverses this with the matching bean classes.
            lmo.setFeed(GsonUtil.toJson(mo.content.body.feedString));
            lmo.setArticleString(GsonUtil.toJson(mo.content.body.articleString));
            lmo.setOperateCardString(GsonUtil.toJson(mo.content.body.operateCardString));
            lmo.setCardString(GsonUtil.toJson(mo.content.body.cardString));
            lmo.setEmoticon(GsonUtil.toJson(mo.content.body.emoticon));
            // gxParams is not written separately; it survives only inside this raw unknownTypeBody
            // string, from which toMessageObj parses it again.
            lmo.setUnknownTypeBody(mo.content.body.unknownTypeBody);
            // Without a location, the address, latitude and longitude setters are never called, so
            // those columns keep whatever defaults LocalMessageObj has.
            if (mo.content.body.location != null) {
                lmo.setAddress(mo.content.body.location.address);
                lmo.setLatitude(mo.content.body.location.latitude);
                lmo.setLongitude(mo.content.body.location.longitude);
            }
        }

        return lmo;
    }
}
