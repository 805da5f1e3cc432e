package com.talvano.hcm.bean;

/**
 * Reply of the Shuzi upload server for a PDF: the same {code,msg,data} as for an image; the caller
 * sets the file size in MB and the local file name on data.
 */
public class ShuZiUploadPdfRest extends ShuZiUploadRest {
}
