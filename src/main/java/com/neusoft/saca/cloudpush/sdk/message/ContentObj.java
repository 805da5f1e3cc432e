package com.neusoft.saca.cloudpush.sdk.message;

import com.google.gson.annotations.SerializedName;
import com.neusoft.saca.cloudpush.sdk.util.JsonUtil;

import java.util.LinkedList;

/**
 * 消息内容
 */
public class ContentObj {
    /**
     * 对应的发送消息的组
     */
    @SerializedName("GP")
    private String group;

    /**
     * 消息内容
     */
    @SerializedName("DTL")
    private LinkedList<DataObj> dataList;

    /**
     * @return the group
     */
    public String getGroup() {
        return group;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * @return the dataList
     */
    public LinkedList<DataObj> getDataList() {
        return dataList;
    }

    /**
     * @param dataList the dataList to set
     */
    public void setDataList(LinkedList<DataObj> dataList) {
        this.dataList = dataList;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * @param data data
     * @return ContentObj
     */
    public static ContentObj fromString(String data) {
        return JsonUtil.fromJson(data, ContentObj.class);
    }

    /**
    * 消息数据项
    */
   public class DataObj {

        /**
         * 缩略图URL
         */
        @SerializedName("THN")
        private String thumbnailUrl;

        /**
         * 内容Url
         */
        @SerializedName("LNK")
        private String mainUrl;

        /**
         * 描述文字
         */
        @SerializedName("TXT")
        private String text;

        /**
         * @return the thumbnailUrl
         */
        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        /**
         * @param thumbnailUrl the thumbnailUrl to set
         */
        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        /**
         * @return the mainUrl
         */
        public String getMainUrl() {
            return mainUrl;
        }

        /**
         * @param mainUrl the mainUrl to set
         */
        public void setMainUrl(String mainUrl) {
            this.mainUrl = mainUrl;
        }

        /**
         * @return the text
         */
        public String getText() {
            return text;
        }

        /**
         * @param text the text to set
         */
        public void setText(String text) {
            this.text = text;
        }

    }

}
