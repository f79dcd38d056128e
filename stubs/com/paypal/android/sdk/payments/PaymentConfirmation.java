/*
 * Stand-in for the PayPal SDK's PaymentConfirmation: the id and state of a completed payment,
 * given by toJSONObject() as {"response":{"id":..,"state":..}}.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final String mId;
    private final String mState;

    public PaymentConfirmation(String id, String state) {
        mId = id;
        mState = state;
    }

    /**
     * Only id and state are given; the real SDK's JSON also has client and response_type entries,
     * and response fields such as create_time and intent.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject response = new JSONObject();
            response.put("id", mId);
            response.put("state", mState);
            JSONObject json = new JSONObject();
            json.put("response", response);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mState);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString(), in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
