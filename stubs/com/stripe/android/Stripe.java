// Stand-in for the Stripe Android card library's Stripe client: turns a card into a token
// locally, without network; the charge itself is made by the app's own server.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    // The key names the merchant account; a token made here needs nothing from it.
    public Stripe(Context context, String publishableKey) {
    }

    /** Answers later on the main thread, as the real library does, with a locally made token id. */
    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
            }
        });
    }
}
