/*
 * Public-field holder for a share's title, description, cover image and link, with a readable
 * toString.
 */
package com.talvano.hcm.bean;

public class ShareBean {
    public String title;   // 标题
    public String content;   // 描述
    public String cover;    // 图片
    public String url;    // 链接

    @Override
    public String toString() {
        // A null field prints as the word null inside the quotes, e.g. content='null'.
        return "ShareBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
