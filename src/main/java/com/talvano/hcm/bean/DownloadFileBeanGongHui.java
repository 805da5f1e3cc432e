package com.talvano.hcm.bean;

/**
 * Only url is mapped. file_size, id and file_mime in the sample have no field here.
 */
public class DownloadFileBeanGongHui {

    /**
     * file_size : 431729
     * id : 1000552
     * file_mime : application/octet-stream
     */

    public String url;

}
