// Stands in for the WeChat SDK's message: a media object plus title, description and thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    /** What a message carries; it writes its own fields into the intent extras for WeChat. */
    public interface IMediaObject {
        void toBundle(Bundle extras);
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
