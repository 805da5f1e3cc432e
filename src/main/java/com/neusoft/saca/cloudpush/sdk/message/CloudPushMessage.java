package com.neusoft.saca.cloudpush.sdk.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.neusoft.saca.cloudpush.sdk.util.JsonUtil;
import com.neusoft.saca.cloudpush.sdk.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 推送消息
 */
public class CloudPushMessage extends BaseMessage {

    
    /**
     * 消息ID
     */
    @SerializedName("MsgId")
    private String messageId;

    /**
     * 应用标识
     */
    @SerializedName("AID")
    private String appKey;

    /**
     * 消息类型
     */
    @SerializedName("TP")
    private int type;

    /**
     * 通知标题
     */
    @SerializedName("TI")
    private String title;

    /**
     * 消息内容
     */
    @SerializedName("CNTT")
    private String content;

    /**
     * 消息数据
     */
    @SerializedName("EXT")
    private String extras;

    /**
     * 安卓消息数据
     */
    @SerializedName("AND")
    private String androidExtras;

    /**
     * 消息是否加密
     */
    @SerializedName("ENC")
    private int encrypt;

    /**
     * 消息到达确认
     */
    @SerializedName("ACK")
    private int ack;

    /**
     * 动作标记
     */
    @SerializedName("FLG")
    private int actionFlg;
    
    /**
     * 状态码
     */
    @SerializedName("COD")
    private int code;
    
    /**
     * extrasArray
     */
    private JsonArray extrasArray;
    
    /**
     * 安卓extrasArray
     */
    private JsonArray androidExtrasArray;

    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId the messageId to set
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return the appKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * @param appKey the appKey to set
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the ack
     */
    public int getAck() {
        return ack;
    }

    /**
     * @param ack the ack to set
     */
    public void setAck(int ack) {
        this.ack = ack;
    }

    /**
     * @return the actionFlg
     */
    public int getActionFlg() {
        return actionFlg;
    }

    /**
     * @param actionFlg the actionFlg to set
     */
    public void setActionFlg(int actionFlg) {
        this.actionFlg = actionFlg;
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(int code) {
        this.code = code;
    }

    /** 
     * @return the extras
     */
    public String getExtras() {
        return extras;
    }

    /** 
     * @param extras the extras to set
     */
    public void setExtras(String extras) {
        this.extras = extras;
    }

    /** 
     * @return the androidExtrasArray
     */
    public JsonArray getAndroidExtrasArray() {
        if (StringUtil.isEmpty(androidExtras)) {
            return null;
        }
        if (androidExtrasArray == null) {
            JsonParser parser = new JsonParser();
            // allow illegal format
            try {
                JsonElement element = parser.parse(this.androidExtras);
                if (element.isJsonArray()) {
                    this.androidExtrasArray = element.getAsJsonArray();
                }
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
        return androidExtrasArray;
    }
    
    /** 
     * @return the androidExtras
     */
    public String getAndroidExtras() {
        return androidExtras;
    }

    /** 
     * @param androidExtras the androidExtras to set
     */
    public void setAndroidExtras(String androidExtras) {
        this.androidExtras = androidExtras;
    }
    
    /**
     * @return the contentObj
     */
    public ContentObj getContentObj() {
        if (type >= MessageType.WEBLINK.value()) {
            return JsonUtil.fromJson(this.content, ContentObj.class);
        }

        return null;
    }

    /**
     * @return the contentData
     */
    public ContentObj.DataObj getContentData() {
        ContentObj cObj = getContentObj();
        if (cObj != null) {
            List<ContentObj.DataObj> dataObjs = cObj.getDataList();
            if (dataObjs != null && dataObjs.size() > 0) {
                return dataObjs.get(0);
            }
        }
        return null;
    }

    /**
     * @return the encrypt
     */
    public int getEncrypt() {
        return encrypt;
    }

    /**
     * @param encrypt the encrypt to set
     */
    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    
    
    /**
     * get send date
     * 
     * @return the send date, or null if no timestamp is set
     */
    public Date getSendDate() {
        Calendar cal = Calendar.getInstance();
        if (timeStamp > 0) {
            cal.setTimeInMillis(timeStamp);
            return cal.getTime();
        }
        return null;
    }
    
    /**
     * get badge num
     * @return badge number from android extras array, or -1 if not found.
     */
    public int getBadge() {
        JsonArray array = getAndroidExtrasArray();
        if (array != null) {
            Iterator<JsonElement> objs = array.iterator();
            while (objs.hasNext()) {
                JsonObject o = (JsonObject) objs.next();
                JsonElement je = o.get("badge");
                if (je != null) {
                    return je.getAsInt();
                }
            }
        }
        return -1;
    }

}
