/*
 * Holds one chat message as a mutable record that Android can pass between components as a
 * Parcelable. Most fields are package-private strings and ints reached through plain getters and
 * setters. A second set of alias accessors reads and writes the same fields under other names, so
 * one field can back several meanings. Equality and hashing rest on the toUid and msgId pair.
 * writeToParcel fixes a field order that ChatItemCreator must read back in the same order.
 */
package com.cyvaza.date.service.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatItem implements Parcelable{
    String mimeType;
    String photoUrl;
    String content;
    String senderName;
    String filePath;
    String msgId;
    String toUid;
    String fromUid;
    String extraInfo;
    String sessionId;
    String preview;
    String voiceUrl;
    String displayText;
    String avatarUrl;
    int chatType;
    int sortOrder;
    int sendStatus;
    int status;
    int localId;
    int sequence;
    int uploadProgress;
    boolean selfSent;
    long audioLength;
    /**
     * writeToParcel does not write this field, so it is not carried across a parcel; setShowTime
     * also writes it.
     */
    private boolean loaded = false;
    int retryTimes;
    int readCount;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Builds instances from a parcel, so it must read the fields in exactly the order
     * writeToParcel writes them.
     */
    public static final Creator<ChatItem> CREATOR = new ChatItemCreator();
    public ChatItem()
    {
        sortOrder = 0;
        uploadProgress = 0;
        retryTimes = 0;
        readCount =0;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
    public int getReadCount() {
        return readCount;
    }

    public void setVoiceUrl(String audioUrl) {
        this.voiceUrl = audioUrl;
    }
    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
    public String getPreview() {
        return preview;
    }


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public String getSessionId() {
        return sessionId;
    }

    public String getMimeType() {
        return mimeType;
    }



    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getToUid() {
        return toUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getLocalId(){
        return localId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getChatType() {
        return chatType;
    }

    public long getAudioLength() {
        return audioLength;
    }

    /**
     * Two items are equal when both toUid and msgId match by String.equals; the other item's two
     * fields are dereferenced, so they must be set before items are compared.
     */
    public boolean equals(Object object)
    {
        boolean result = false;

        if(object == this)
            result = true;
        else if(object instanceof ChatItem)
        {
            ChatItem other = (ChatItem)object;
            if(other.toUid.equals(toUid)&&other.msgId.equals(msgId))
                result = true;
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields equals uses, so equal items hash alike; for example a toUid
        // hash of 7 and an msgId hash of 3 give 31*7+3 = 220. Changing msgId or toUid, including
        // through setTime or setUid, changes the hash, so an item must not be altered while it
        // sits in a hash-based collection.
        return 31 * toUid.hashCode() + msgId.hashCode();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * sendStatus is also written by setDealId.
     */
    public void setSendStatus(int status)
    {
        sendStatus = status;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }
    public int getRetryTimes() {
        return retryTimes;
    }
    public boolean getLoaded(){
        return loaded;
    }
    public void setLoaded(boolean val)
    {
        loaded = val;
    }


    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }


    // The names the chat screen, NotificationHelper and AppDataAccess use for the fields above,
    // matched by the chat_log column each field is stored in (see ChatDatabase).
    public int getId() { return localId; }
    public void setId(int id) { localId = id; }
    public void setUid(String uid) { toUid = uid; }
    /**
     * msgId is the second half of the equals/hashCode key, so setTime changes the item's identity.
     */
    public String getTime() { return msgId; }
    public void setTime(String time) { msgId = time; }
    /**
     * getMsgFrom and getMsgType both read content, and setMsgFrom, setMsgType and setContent all
     * overwrite it, so only the last value set survives.
     */
    public String getMsgFrom() { return content; }
    public void setMsgFrom(String msgFrom) { content = msgFrom; }
    public String getMsgType() { return content; }
    public void setMsgType(String msgType) { content = msgType; }
    /**
     * setChatMsg stores into filePath, the path ChatManager.sendMessage opens for audio uploads.
     */
    public void setChatMsg(String chatMsg) { filePath = chatMsg; }
    public void setDistance(String distance) { photoUrl = distance; }
    /**
     * setRawImgUrl, setImageUrl and setAvatarUrl all write avatarUrl, so the raw image url and the
     * avatar share one slot.
     */
    public void setRawImgUrl(String url) { avatarUrl = url; }
    public String getImageUrl() { return avatarUrl; }
    public void setImageUrl(String url) { avatarUrl = url; }
    /**
     * setMosaicImgUrl shares voiceUrl with setVoiceUrl.
     */
    public void setMosaicImgUrl(String url) { voiceUrl = url; }
    public String getFsk() { return sessionId; }
    public void setFsk(String fsk) { sessionId = fsk; }
    public String getFid() { return displayText; }
    public void setFid(String fid) { displayText = fid; }
    /**
     * setContentType, setImageType and setUploadProgress share uploadProgress; getImageType
     * returns whichever of them was set last.
     */
    public void setContentType(int contentType) { uploadProgress = contentType; }
    public int getImageType() { return uploadProgress; }
    public void setImageType(int imageType) { uploadProgress = imageType; }
    public String getLocalPath() { return preview; }
    public void setLocalPath(String path) { preview = path; }
    /**
     * Routes through loaded, which writeToParcel skips, so the show-time flag does not survive
     * parceling.
     */
    public void setShowTime(boolean show) { setLoaded(show); }
    /**
     * retryTimes backs getLoadState and setOpenState as well as the retry counter.
     */
    public int getLoadState() { return retryTimes; }
    public void setOpenState(int state) { retryTimes = state; }
    /**
     * setReadState writes sequence; setClassId and setDealId write chatType and sendStatus, shared
     * with their plain setters.
     */
    public void setReadState(int state) { sequence = state; }
    public void setClassId(int classId) { chatType = classId; }
    public void setDealId(int dealId) { sendStatus = dealId; }

    public int describeContents() {
        return 0;
    }

    /**
     * Every field but loaded is written. Any change to this order must be mirrored in
     * ChatItemCreator.
     */
    public void writeToParcel(Parcel out, int flags) {
        // Strings go through writeString, which accepts null; the boolean selfSent is written as
        // one byte, 1 for true and 0 for false.
        out.writeInt(localId);
        out.writeString(fromUid);
        out.writeString(toUid);
        out.writeString(senderName);
        out.writeString(filePath);
        out.writeString(extraInfo);
        out.writeString(mimeType);
        out.writeString(content);
        out.writeInt(status);
        out.writeInt(sequence);
        out.writeInt(sendStatus);
        out.writeInt(chatType);
        out.writeByte((byte)(selfSent ? 1 : 0));
        out.writeString(msgId);
        out.writeLong(audioLength);
        out.writeInt(sortOrder);
        out.writeInt(retryTimes);
        out.writeInt(readCount);
        out.writeInt(uploadProgress);
        out.writeString(avatarUrl);
        out.writeString(voiceUrl);
        out.writeString(displayText);
        out.writeString(sessionId);
        out.writeString(preview);
        out.writeString(photoUrl);
    }
}
