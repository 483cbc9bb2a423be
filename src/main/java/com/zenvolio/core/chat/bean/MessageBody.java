/*
 * Holds the content of one chat message: a type code with per-kind payload fields (image, video,
 * voice, location, feed, cards, article, emoticon), sender details, mentioned ids, and client-side
 * display and sending flags. The boxed Boolean and Integer fields can be null, unlike the
 * primitive type and time.
 */
package com.zenvolio.core.chat.bean;

import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.Emoticon;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.bean.News;
import com.zenvolio.core.bean.OperateCard;
import com.zenvolio.core.network.restful.api.request.chat.GXParams;
import com.zenvolio.core.network.restful.api.request.feed.Feed;

import java.util.List;

public class MessageBody {
    public int type;
    public Long rid;
    public Emoticon emoticon;
    public News articleString;
    public String imageUrl;
    public String videoImageUrl;
    public Integer videoLength;
    public String videoUrl;
    public Location location;
    public Feed feedString;
    public CommonCard cardString;
    public OperateCard operateCardString;
    public String voiceUrl;
    public Integer voiceLength;
    public String text;
    public List<Long> atList;
    public String userNickname;
    public String unknownTypeBody;
    public String userLabel;
    public Integer userLevel;
    public Integer userGender;
    public GXParams gxParams;
    public long time;
    public String userAvatar;
    public Boolean isShowSendTime;
    public Boolean isSendingSuccess;
    public Boolean isFileUploadSuccess;
    public Boolean isShowFailureIcon;
    public Boolean isChecked;
}
