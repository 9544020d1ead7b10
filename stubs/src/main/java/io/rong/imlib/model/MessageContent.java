// Stand-in for the missing IM client SDK: the base of a message's content. A content is a Parcelable that
// encodes itself to bytes (the subclasses decide the format, usually UTF-8 JSON).
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public MessageContent() {}

    public abstract byte[] encode();
}
