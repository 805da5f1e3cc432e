// Small stand-in for ShareSDK OnekeyShare (cn.sharesdk.onekeyshare), written from this app's calls; not the library's code.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Collects what to share and hands it to the system share sheet (ACTION_SEND with a chooser).
 * The social platforms' own sign-in and share services are not part of this stand-in: the
 * platform name only titles the chooser, and image data is not attached (only an image URL
 * can go along, as text).
 */
public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imageUrl;
    private Bitmap imageData;
    private String platform;

    /**
     * The real library then signs in through a web page instead of a platform app. The system
     * share sheet signs in nowhere, so there is nothing to turn off here.
     */
    public void disableSSOWhenAuthorize() {
        // nothing to do: see above
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Kept for the call; a Bitmap cannot go through ACTION_SEND without a FileProvider. */
    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** Opens the system share sheet with the title, text and links. */
    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        appendLine(body, text != null ? text : title);
        appendLine(body, url != null ? url : titleUrl);
        if (imageUrl != null) {
            appendLine(body, imageUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        String chooserTitle = platform != null && !platform.isEmpty() ? platform : title;
        Intent chooser = Intent.createChooser(send, chooserTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static void appendLine(StringBuilder body, String line) {
        if (line == null || line.isEmpty() || body.indexOf(line) >= 0) {
            return;
        }
        if (body.length() > 0) {
            body.append('\n');
        }
        body.append(line);
    }
}
