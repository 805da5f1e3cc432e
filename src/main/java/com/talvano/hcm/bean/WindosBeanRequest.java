package com.talvano.hcm.bean;

/**
 * Body of api/windows/list: {"formData":{"type":"2"},"pageData":{"pageNum":"1","pageSize":"20",
 * "orderBy":"","order":""}}. The inner names are this app's choice: the callers only fix the
 * order of the values (a filter value; page number, page size and two sort strings).
 */
public class WindosBeanRequest {

    private FormDataBean formData;
    private PageDataBean pageData;

    public FormDataBean getFormData() {
        return formData;
    }

    public void setFormData(FormDataBean formData) {
        this.formData = formData;
    }

    public PageDataBean getPageData() {
        return pageData;
    }

    public void setPageData(PageDataBean pageData) {
        this.pageData = pageData;
    }

    public static class FormDataBean {

        private String type;

        public FormDataBean(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public static class PageDataBean {

        private String pageNum;
        private String pageSize;
        private String orderBy;
        private String order;

        public PageDataBean(String pageNum, String pageSize, String orderBy, String order) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
            this.orderBy = orderBy;
            this.order = order;
        }

        public String getPageNum() {
            return pageNum;
        }

        public String getPageSize() {
            return pageSize;
        }

        public String getOrderBy() {
            return orderBy;
        }

        public String getOrder() {
            return order;
        }
    }
}
