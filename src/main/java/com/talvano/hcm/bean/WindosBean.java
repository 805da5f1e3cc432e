/*
 * Plain data holder for one page of notices: the outer bean wraps the list, and each ListBean
 * holds one notice with its display texts, link and type, filled by a JSON reader. No field is
 * checked or given a default, so any of them is null when the reply leaves it out. A missing
 * linkType reads 0, which matches neither 1 nor 2.
 */
package com.talvano.hcm.bean;

import java.util.List;

/**
 * Page of notices ("windows") from api/windows/list. linkType 1 opens linkUrl in a web view,
 * 2 shows the detail screen with imgText (HTML).
 */
public class WindosBean {

    /**
     * Null when the reply has no list, so callers must check before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so a JSON reader can create it without an outer instance.
     */
    public static class ListBean {

        private String title;
        private String cover;
        private String content;
        private String linkUrl;
        private int linkType;
        /**
         * Kept as the server's text; nothing here parses it into a date.
         */
        private String createTime;
        private String imgText;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public int getLinkType() {
            return linkType;
        }

        public void setLinkType(int linkType) {
            this.linkType = linkType;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getImgText() {
            return imgText;
        }

        public void setImgText(String imgText) {
            this.imgText = imgText;
        }
    }
}
