/*
 * Holds one push payload as a Parcelable: a module name, the message body and a send number.
 * writeToParcel and the private Parcel constructor must handle the three strings in the same order
 * (module, messageObject, sendNumber), or the fields arrive swapped.
 */
package com.zaltatro.dorvatia.push.websocket.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable {

    private String module;
    private String messageObject;
    private String sendNumber;

    /**
     * Leaves module null; writeString and readString carry that null through a Parcel unchanged.
     */
    public PushMessage(String messageObject,String sendNumber){
        this.messageObject = messageObject;
        this.sendNumber = sendNumber;
    }

    public PushMessage(String module,String messageObject,String sendNumber){
        this.module = module;
        this.messageObject = messageObject;
        this.sendNumber = sendNumber;
    }

    /**
     * 推送模块
     */
    public String getModule() {
        return module;
    }

    public String getMessageObject() {
        return messageObject;
    }

    public String getSendNumber() {
        return sendNumber;
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "module='" + module + '\'' +
                ", messageObject='" + messageObject + '\'' +
                ", sendNumber='" + sendNumber + '\'' +
                '}';
    }

    private PushMessage(Parcel parcel){
        module = parcel.readString();
        messageObject = parcel.readString();
        sendNumber = parcel.readString();
    }

    /**
     * Parcel readers use this to rebuild a message through the private constructor, and to size
     * arrays.
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel parcel) {
            return new PushMessage(parcel);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module);
        dest.writeString(messageObject);
        dest.writeString(sendNumber);
    }
}
